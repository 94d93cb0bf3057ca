/*
 * Loads a list of departments for the current operator and shows them as ListView rows. A worker
 * thread fetches the URL built from the stored "yzid" preference and passes the raw text to the
 * handler under "jsonStr". On the main thread the handler validates the text, turns the "List"
 * object into rows ordered by key and hands them to the adapter, then hides the progress bar. A
 * row tap opens ZYJKNextActivity with the row's "depname" as title and its "depid".
 */
package com.galdeto.directorclient.zyjk;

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
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ZYJKMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private ZYJKMainAdapter mAdapter;
	private ProgressBar progress;
	private String url;
	/**
	 * Bound to the main thread when the activity is built, so the view updates in handleMessage
	 * are allowed.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// A null result from the loader yields DATA_EQUAL_NULL and a failure toast; other
			// unhandled codes do nothing.
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				
				/** 为data排序并利用排序过的KEYS生成由map对象组成的list */
				Object[] key_arr = data.keySet().toArray();
				// Keys sort in string order, so "11" comes before "3"; the rows follow that order.
				Arrays.sort(key_arr);
				for (Object key : key_arr) 
				{
					list.add(data.get(key));
				}
				
				// The adapter gets the sorted list before it is attached to the ListView.
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Reached on success and failure alike.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zyjk_main);
		setTitle("在园监控");
		setView();

		// Set before the worker starts, so the handler never sees a null adapter.
		mAdapter = new ZYJKMainAdapter(this);

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		// "operid" takes the saved "yzid" value; a missing preference sends an empty parameter.
		url = URLList.parse(URLList.URL_ZYJK_MAIN, "operid",
				sp.getString("yzid", ""));
		progress.setVisibility(View.VISIBLE);
		// Network access stays off the main thread; the result returns only through the handler.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void setView() {
		// Needs the layout from setContentView, so onCreate calls it right after.
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each item is the per-row map placed in the list by the handler.
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		String depId = data.get("depid");
		String depName = data.get("depname");
		// ZYJKNextActivity reads "title" for its title and "depId" for its request URL.
		startActivity(new Intent(this, ZYJKNextActivity.class).putExtra("title",
				depName).putExtra("depId", depId));
	}

}
