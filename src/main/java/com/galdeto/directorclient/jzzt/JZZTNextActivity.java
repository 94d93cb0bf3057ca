/*
 * Shows the parents' messages for one department chosen on the previous screen. onCreate takes the
 * row map from the "data" extra, titles the screen with its "depname", and builds the URL from its
 * "depid". A worker thread fetches the response and posts it to handler, which orders the rows by
 * key and binds them to MAdapter. Each row shows class, student name, date and message, plus a
 * reply block only when the reply text is non-empty.
 */
package com.galdeto.directorclient.jzzt;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.CompareUtil;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 家长嘱托二级页面接口 param: depid 班级编号
 */
public class JZZTNextActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String url;
	private ListView mListView;
	private MAdapter madapter;
	private ProgressBar progress;
	/**
	 * The row map passed in by JZZTMainActivity; it must hold "depname" and "depid".
	 */
	private Map<String, String> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jzzt_next_main);
		// The activity must be started with a "data" extra. Without it data is null, and setTitle
		// throws NullPointerException.
		data = (Map<String, String>) getIntent().getSerializableExtra("data");
		setTitle(data.get("depname"));
		madapter = new MAdapter(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		mListView = (ListView) findViewById(R.id.mListView);
		url = URLList.parse(URLList.URL_JZZT_NEXT1,
						"depid", data.get("depid"));
		progress.setVisibility(View.VISIBLE);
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
	 * Bound to the thread that constructs the activity, so parsing and binding run on the UI
	 * thread.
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
				System.out.println("取到List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Rows follow the key order from CompareUtil; the parsed map's own order is
				// ignored.
				Object[] key_arr = data2.keySet().toArray();
				 Arrays.sort(key_arr, new CompareUtil());
				for (Object key : key_arr) {
					list.add(data2.get(key));
				}
				madapter.bindData(list);
				mListView.setAdapter(madapter);
				madapter.notifyDataSetChanged();
			}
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

		public void removeItemRedflag(int position) {
			// Writes into the row map in place, so the change is visible to anyone who holds the
			// same map.
			getItem(position).put("rednum", "0");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// The holder caches all six views on first inflate, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_jzzt_next_item, parent, false);
				mHolder = new ViewHolder();
				mHolder.tvClass = (TextView) convertView.findViewById(R.id.tvClassName);
				mHolder.relHf = (RelativeLayout) convertView.findViewById(R.id.relHf);
				mHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				mHolder.tvZt = (TextView) convertView.findViewById(R.id.tvZt);
				mHolder.tvHf = (TextView) convertView.findViewById(R.id.tvHf);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.tvClass.setText(getItem(position).get("classname"));
			mHolder.tvName.setText(getItem(position).get("xsname"));
			mHolder.tvTime.setText(getItem(position).get("rq"));
			mHolder.tvZt.setText(getItem(position).get("zt"));
			// Both branches are needed because rows are recycled. Without the GONE branch, a row
			// that once showed a reply would keep the block after being reused for a message with
			// none. Each row map must contain "hf", since a missing value makes equals throw.
			if (!getItem(position).get("hf").equals("")) {
				mHolder.relHf.setVisibility(View.VISIBLE);
			} else {
				mHolder.relHf.setVisibility(View.GONE);
			}
			mHolder.tvHf.setText(getItem(position).get("hf"));
			return convertView;
		}

		public class ViewHolder {
			TextView tvClass, tvName, tvTime, tvZt, tvHf;
			RelativeLayout relHf;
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
		// A tap only prints to standard output; there is no navigation or state change.
		System.out.println("aaaaaaa");
	}
}
