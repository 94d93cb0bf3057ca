/*
 * Shows a list of departments for the director and opens the detail screen for the one tapped.
 * onCreate builds the request URL, shows the progress bar and starts a worker thread that fetches
 * the response and posts it to handler. handler parses the "List" object, orders its rows by key,
 * binds them to MAdapter and hides the progress bar. A tap passes the row map to JZZTNextActivity
 * and resets that row's "rednum" to "0".
 */
package com.galdeto.directorclient.jzzt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.CompareUtil;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 11_1 --> 家长嘱托一级页面接口 param: operid; xjflag=2
 */
public class JZZTMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set once in onCreate before the worker thread starts, and read only by that thread.
	 */
	private String url;
	private ListView mListView;
	private MAdapter madapter;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jzzt_main);
		setTitle("家长嘱托");
		madapter = new MAdapter(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		mListView = (ListView) findViewById(R.id.mListView);
		// operid is the "yzid" string from the "info" preferences, or an empty string when it is
		// absent; xjflag is always "2".
		url = URLList.parse("yz_11_1.aspx", "operid", getSharedPreferences("info", MODE_PRIVATE).getString("yzid", ""), "xjflag",
				"2");
		progress.setVisibility(View.VISIBLE);
		// The network call runs off the main thread. Its result, which may be null, travels in a
		// Bundle under "jsonStr" so that views are touched only inside handler.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);

			};

		}.start();
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void setView() {
	}

	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper and already
	 * exists before onCreate starts the thread that posts to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else if (jsonStr.contains("{}")) {
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data2 = (Map<String, Map<String, String>>) parser.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// "List" maps keys to row maps. Rows are added in the order CompareUtil sorts the
				// keys, not in the map's own iteration order.
				Object[] key_arr = data2.keySet().toArray();
				 Arrays.sort(key_arr, new CompareUtil());
				for (Object key : key_arr) {
					list.add(data2.get(key));
				}
				madapter.bindData(list);
				// The adapter is attached only after bindData, because getCount reads mList and
				// would throw on null.
				mListView.setAdapter(madapter);
				madapter.notifyDataSetChanged();
			}
			// Runs in all three branches, so the spinner is hidden after failure or empty data as
			// well as success.
			progress.setVisibility(View.GONE);
		}
	};

	private class MAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;

		public MAdapter(Context context) {
			this.mContext = context;
		}

		public void bindData(List<Map<String, String>> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Changes the row map in place, so the shared map itself now holds "rednum" as "0".
		 */
		public void removeItemRedflag(int position) {
			getItem(position).put("rednum","0");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Inflates and caches the holder only for a new row; recycled rows reuse the TextView
			// found earlier.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_jzzt_item, parent, false);
				mHolder = new ViewHolder();
				mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvNeiRong);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.tvTitle.setText(getItem(position).get("depname"));
			return convertView;
		}

		public class ViewHolder {
			TextView tvTitle;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.jygynmain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("aaaaaaa");
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		// JZZTNextActivity reads "depname" for its title and "depid" for its query from this map.
		// The red-flag reset and refresh run after the activity is launched.
		startActivity(new Intent(this, JZZTNextActivity.class).putExtra("data", (Serializable)data));
		madapter.removeItemRedflag(position);
		madapter.notifyDataSetChanged();
	}
}
