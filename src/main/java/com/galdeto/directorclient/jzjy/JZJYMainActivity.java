/*
 * Loads a list for the operator id stored under "yzid" in the "info" preferences and shows it with
 * JZJYMainAdapter. onCreate builds the URL and shows the progress bar. A worker thread then
 * fetches the JSON and hands it to the handler on the main thread. The handler parses the "List"
 * object into rows ordered by sorted key. Tapping a row opens JZJYShowActivity with that row's
 * depname and depid.
 */
package com.galdeto.directorclient.jzjy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class JZJYMainActivity extends BaseActivity implements OnItemClickListener
{
	
	private ListView mListView;
	private JZJYMainAdapter mAdapter;
	private ProgressBar progress;
	
	private String url;
	
	/**
	 * Built when the field is set up, so messages run on the main thread, where touching the views
	 * is allowed.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// Codes other than the two handled ones are dropped without a message, but the
			// progress bar is still hidden.
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch(flag)
			{
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// The keys are strings sorted in natural order, which compares text and not
				// numbers: "10" comes before "2".
				Object[] key_arr = data.keySet().toArray();
		        Arrays.sort(key_arr);
		        for (Object key : key_arr)
		        {
		            list.add(data.get(key));
		        }
		        mAdapter.bindData(list);
		        mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Hidden on every path, including failure.
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jzjy_main);
		setTitle("家长建议");
		setView();
		mAdapter = new JZJYMainAdapter(this);
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		url = URLList.parse(URLList.URL_JZJY_MAIN, "operid",sp.getString("yzid", ""));
		// progress is found in setView, so setView has to run first.
		progress.setVisibility(View.VISIBLE);
		
		// The network call stays off the main thread. Whatever the loader returns is passed on
		// under "jsonStr" for the handler to check.
		new Thread()
		{
			public void run()
			{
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
	public void setView()
	{
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		String depId = data.get("depid");
		String depName = data.get("depname");
		startActivity(new Intent(this, JZJYShowActivity.class).putExtra("title", depName).putExtra("depId", depId));
    }
}
