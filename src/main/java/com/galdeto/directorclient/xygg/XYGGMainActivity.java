/*
 * Fetches a list of entries from a URL carrying the stored "yzid" preference and shows them in a
 * ListView, one row per entry. onCreate shows the progress bar and starts a worker thread that
 * downloads the response and hands it to the handler in a Bundle under "jsonStr". The handler runs
 * on the main thread, checks the string, orders the entries under "List" by key and binds them to
 * the adapter. Tapping a row opens XYGGListActivity for that row's department.
 */
package com.galdeto.directorclient.xygg;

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

public class XYGGMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private XYGGMainAdapter mAdapter;
	private ProgressBar progress;
	private String url;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views; each onCreate sends it one message.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// Only the DATA_EQUAL_NULL and VERIFY_OK codes act; any other code leaves the list as
			// it was.
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				// Each value under "List" is one row's field map, keyed by an entry identifier.
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				
				/** 为data排序并利用排序过的KEYS生成由map对象组成的list */
				Object[] key_arr = data.keySet().toArray();
				// Sorting Object[] uses natural order, so keys compare as strings: "2", "10", "1"
				// become "1", "10", "2".
				Arrays.sort(key_arr);
				for (Object key : key_arr) 
				{
					list.add(data.get(key));
				}
				
				// Binding before setAdapter means the list has its rows when it is attached.
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs after every branch, so the spinner also stops on failure.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xygg_main);
		setTitle("校园公告");
		setView();
		
		// Built before the worker starts, so the handler always finds it set.
		mAdapter = new XYGGMainAdapter(this);

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		// The stored "yzid" value fills the "operid" parameter, or "" when it is missing.
		url = URLList.parse(URLList.URL_XYGG_MAIN, "operid",
				sp.getString("yzid", ""));
		progress.setVisibility(View.VISIBLE);
		// The download runs off the main thread; the thread reads the url field set just above.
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
		// Must run after setContentView, because findViewById searches the inflated layout.
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast assumes the adapter returns the row map bound in the handler.
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		String depId = data.get("depid");
		String depName = data.get("depname");
		startActivity(new Intent(this, XYGGListActivity.class).putExtra("title",
				depName).putExtra("depId", depId));
	}

}
