/*
 * Shows the entries of one department in a GridView and opens a player for the tapped entry. The
 * department id and title come from the launching intent; the id and the stored "yzid" preference
 * fill the request URL. A worker thread downloads the response and posts it to the handler, which
 * parses the "List" object, orders the entries by key and binds them to the adapter. A tap sends
 * the entry's "spnum" value to ZYJKVideoActivity as its "url" extra.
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
import android.widget.GridView;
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

public class ZYJKNextActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GridView mGridView;
	private ZYJKNextAdapter mAdapter;
	private ProgressBar progress;
	private String depId;
	private String url;

	/**
	 * Runs on the main thread, so it can update the grid and progress bar directly.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// Only a non-null response reaches the parsing branch; a null one shows a toast.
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
				// String keys sort lexically: "1", "12", "5" stay in that order rather than
				// numeric order.
				Arrays.sort(key_arr);
				for (Object key : key_arr) 
				{
					list.add(data.get(key));
				}
				
				// Rows are bound first, then the adapter is attached and refreshed.
				mAdapter.bindData(list);
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Hides the spinner whatever the check returned.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zyjk_next);
		// The title is the department name passed by ZYJKMainActivity under "title".
		setTitle(getIntent().getStringExtra("title"));
		setView();

		mAdapter = new ZYJKNextAdapter(this);
		// A missing extra leaves depId null, and that value goes into the "depid" parameter.
		depId = getIntent().getStringExtra("depId");
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		// Two name/value pairs follow the base URL: "operid" then "depid".
		url = URLList.parse(URLList.URL_ZYJK_NEXT, "operid",
				sp.getString("yzid", ""), "depid", depId);
		progress.setVisibility(View.VISIBLE);
		// The download thread reads url, so url must be set before start.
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
		// Runs after setContentView so the grid and progress bar can be found.
		mGridView = (GridView) findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		// ZYJKVideoActivity shows an error toast and plays nothing when this value is empty.
		String path = data.get("spnum");
		startActivity(new Intent(this, ZYJKVideoActivity.class).putExtra(
				"url", path));
	}

}
