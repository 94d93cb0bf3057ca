/*
 * Lists the departments in the home-school section for the director saved as yzid. onCreate builds
 * the request with xjflag 2, fetches it on a worker thread and posts the JSON to a main-thread
 * Handler, which orders the records with CompareUtil and binds them to the inner MAdapter. Tapping
 * a department passes its whole record as a Serializable extra to JYGYMainActivity, which reads
 * depid from it. The views are looked up in onCreate, so setView has nothing to do.
 */
package com.galdeto.directorclient.jygy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 家园共育部门列表
 * 
 * 获取数据API: yz_11_1.aspx
 * 参数: operid:园长ID
 *		xjflag:2
 */
public class JYGYNMainActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ProgressBar progress;
	private ListView mListView;
	private MAdapter madapter;
	private String url;
	/**
	 * Built on the main thread and bound to its Looper, so the parsing and view updates in
	 * handleMessage run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr =  msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else if (jsonStr.contains("{}")) {
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String,Map<String,String>> data = (Map) parser.parse(jsonStr).get("List");
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				Object[] key_arr = data.keySet().toArray();
				// Keys are ordered by CompareUtil instead of natural order, and the list follows
				// that order.
				Arrays.sort(key_arr,new CompareUtil());
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				madapter.bindData(list);
				// The adapter is attached only after bindData, so getCount is not reached while
				// mList is still null.
				mListView.setAdapter(madapter);
				madapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jygy_n_main);
		setTitle("家园共育");
		madapter = new MAdapter(this);
		progress = (ProgressBar)this.findViewById(R.id.progress);
		mListView = (ListView)this.findViewById(R.id.mListView);
		
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		// A missing yzid falls back to "", which still goes into the URL.
		url = URLList.parse(URLList.URL_JYGY_N_MAIN, "operid", sp.getString("yzid", ""),"xjflag","2");
		progress.setVisibility(View.VISIBLE);
		new Thread(){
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.jygynmain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Minimal adapter whose rows show only each record's depname.
	 */
	private class MAdapter extends BaseAdapter {
		private List<Map<String,String>> mList;
		private Context mContext;

		public MAdapter(Context context) {
			mContext = context;
		}

		public void bindData(List<Map<String,String>> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Map<String,String> getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void removeItemRedflag(int position){
			// Writes rednum "0" into the record map itself; this adapter's rows display only
			// depname.
			getItem(position).put("rednum", "0");
		}

		public class ViewHolder {
			TextView tvTitle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_jygy_n_item, parent, false);
				mHolder = new ViewHolder();
				mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvNeiRong);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.tvTitle.setText(getItem(position).get("depname"));
			return convertView;
		}
	}

	@Override
	public void setView() {
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("aaaaaaa");
		Map<String,String> data = (Map<String, String>) parent.getItemAtPosition(position);
		// The record map is passed whole as Serializable, so JYGYMainActivity receives the same
		// keys, including depid.
		startActivity(new Intent(this, JYGYMainActivity.class).putExtra("data", (Serializable)data));
		madapter.removeItemRedflag(position);
		madapter.notifyDataSetChanged();
	}
}
