/*
 * Shows the list of statistics reports for the signed-in operator and opens the next screen for a
 * tapped entry. onCreate builds the request URL from the operator id saved in the "info"
 * preferences and fetches it on a background thread. The raw response is handed to a main-thread
 * Handler inside a Message bundle. The handler parses the "List" object, orders its rows by
 * sorting their keys and binds them to the adapter. Tapping a row starts TJBBNextActivity with
 * that row's id, name and date flag.
 */
package com.galdeto.directorclient.tjbb;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class TJBBMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private ProgressBar progress;
	private TJBBMainAdapter mAdapter;

	/**
	 * Built once in onCreate and then read by the worker thread.
	 */
	private String url;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjbb_main);
		this.setTitle("统计报表");
		
		setView();
		
		mAdapter = new TJBBMainAdapter(this);
		SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
		// A missing "yzid" entry yields an empty string, so the request is still sent, with an
		// empty operid.
		url = URLList.parse(URLList.URL_TJBB_MAIN, "operid", sp.getString("yzid", ""));
		// Stays visible until the handler hides it, which it does after every outcome of the
		// switch.
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run(){
				// The blocking request runs off the main thread; its result travels under
				// "jsonStr" because views may only be touched on the UI thread.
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
		mListView = (ListView) findViewById(R.id.mListView);		
		mListView.setOnItemClickListener(this);
		
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// DATA_EQUAL_NULL shows a toast and VERIFY_OK binds the rows; any other code changes
			// nothing except hiding the progress bar.
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parse = new CommonJSONParser();
				// "List" is expected to map row keys to row maps.
				Map<String, Map<String, String>> data = (Map)parse.parse(jsonStr).get("List");

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				
				Object[] key_arr = data.keySet().toArray();
		        // Sorting gives a fixed row order in natural String order, independent of map
		        // iteration; for example, keys "item10" and "item02" end up as item02 then item10.
		        Arrays.sort(key_arr);
		        for (Object key : key_arr) {
		        	list.add(data.get(key));
		        }
				
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			progress.setVisibility(View.GONE);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast relies on the adapter's getItem returning one of the row maps bound above.
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		String s_id = data.get("id");
		String title = data.get("Name");
		String dateFlag = data.get("dateflag");
		// TJBBNextActivity forwards "id" and "flag" unchanged to TJBBShowActivity, which parses
		// "flag" as an int.
		startActivity(new Intent(this,TJBBNextActivity.class).putExtra("id", s_id).putExtra("title", title).putExtra("flag", dateFlag));
	}
}
