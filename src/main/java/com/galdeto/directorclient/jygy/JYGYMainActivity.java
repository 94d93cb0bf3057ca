/*
 * Shows the class list for one department in the home-school section. The department record
 * arrives as the "data" extra from JYGYNMainActivity; its depid and the saved yzid build the
 * request, which runs on a worker thread and hands the JSON to a main-thread Handler. The handler
 * sorts the records and binds them with the saved classid so the adapter can move that class to
 * the top. Tapping a row opens JYGYNextActivity and clears that row's unread badge.
 */
package com.galdeto.directorclient.jygy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 家园共育列表
 * 
 * 获取数据API: yz_11.aspx 参数: xjid:园长ID xjflag:2 depid:部门ID
 * 
 */

public class JYGYMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ProgressBar progress;
	private ListView mListView;
	private JYGYMainAdapter mAdapter;
	private Map<String, String> data;
	private String url;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else if (jsonStr.contains("{}")) {
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map) parser.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
				// Records are ordered by the natural order of their keys before binding.
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				// The classid from the "info" preferences, defaulting to "", picks the row that
				// JYGYMainAdapter.bindData moves to the first position.
				mAdapter.bindData(list, getSharedPreferences("info", MODE_PRIVATE).getString("classid", ""));
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jygy_list_main);
		setTitle("家园共育");
		// The department record must carry "depid"; it goes into the request URL below.
		data = (Map<String, String>) getIntent().getSerializableExtra("data");
		setView();

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		url = URLList.parse(URLList.URL_JYGY_MAIN, "xjid", sp.getString("yzid", ""), "xjflag", "2", "depid",
				data.get("depid"));

		System.out.println(url);
		mAdapter = new JYGYMainAdapter(this);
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

	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.list1);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		startActivity(new Intent(this, JYGYNextActivity.class).putExtra("data", (Serializable) data));
		// Sets the row's rednum to "0" in the adapter's map and redraws, which hides that row's
		// unread badge.
		mAdapter.removeItemRedflag(position);
		mAdapter.notifyDataSetChanged();
	}
}
