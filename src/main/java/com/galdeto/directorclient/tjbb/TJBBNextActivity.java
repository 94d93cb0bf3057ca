/*
 * Second level of the reports flow: it lists rows for the operator and opens the report table for
 * a tapped row. It follows the same pattern as the main list. A background thread fetches the URL,
 * and a main-thread Handler parses the "List" object, sorts the row keys and binds the rows to the
 * adapter. The "id" and "flag" extras received from the main list are not used in this screen's
 * request; they are only passed on when a row is tapped, together with that row's depid and
 * depname.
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

public class TJBBNextActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private ProgressBar progress;
	private TJBBNextAdapter mAdapter;

	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjbb_next1);
		// The title is the report name that the main list put in the "title" extra.
		this.setTitle(getIntent().getStringExtra("title"));
		setView();
		
		mAdapter = new TJBBNextAdapter(this);
		SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
		// The request is built from operid alone, so every report leads to the same department
		// list here.
		url = URLList.parse(URLList.URL_TJBB_NEXT1, "operid", sp.getString("yzid", ""));
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run(){
				// The network call runs on the worker thread; the handler then picks up its result
				// on the UI thread through the "jsonStr" bundle key.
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
			// The failure code shows a toast and the OK code binds the rows; the progress bar is
			// hidden in every case.
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parse = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map)parse.parse(jsonStr).get("List");

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				
				Object[] key_arr = data.keySet().toArray();
		        // The keys are sorted so rows appear in natural String order of their keys,
		        // whatever order the parsed map uses.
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
		// Each item is the row map bound from the sorted list, so "depid" and "depname" come
		// straight from the server response.
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		String depId = data.get("depid");
		String depName = data.get("depname");
		// The report id and the flag come from this activity's own intent, and only the department
		// fields come from the tapped row.
		startActivity(new Intent(this,TJBBShowActivity.class).putExtra("id", getIntent().getStringExtra("id")).putExtra("title", depName).putExtra("flag", getIntent().getStringExtra("flag")).putExtra("depId", depId));
	}
}
