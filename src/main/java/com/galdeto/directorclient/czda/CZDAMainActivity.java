/*
 * Lists entries fetched from the server for the operator id saved as "yzid" in the "info"
 * preferences, and opens CZDANextActivity for the tapped entry. The fetch runs on a worker thread,
 * and the raw JSON returns through a main-thread Handler. That Handler sorts the "List" entries by
 * key, binds them to CZDAMainAdapter and hides the spinner. Each entry's "depid" and "depname"
 * values are handed to the next screen.
 */
package com.galdeto.directorclient.czda;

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

public class CZDAMainActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private CZDAMainAdapter mAdapter;
	private ProgressBar progress;
	private String url;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr=msg.getData().getString("jsonStr");  
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
				
			case CodeList.VERIFY_OK:
				//Json解析
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>)parser.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String,String>>();
				//取出数据源,并排序
				Object[] key_arr = data.keySet().toArray();
				// String keys sort lexicographically, so "10" lands before "2".
				Arrays.sort(key_arr);
				//按排序后的键取值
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
			// Hidden whatever the flag, including after a failed fetch.
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_main);
		setTitle("成长档案");
		//初始化、监听
		setView();
		
		//查询服务器数据
		mAdapter = new CZDAMainAdapter(this);
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		// A missing "yzid" sends an empty operid instead of skipping the request.
		url = URLList.parse(URLList.URL_CZDA_MAIN, "operid", sp.getString("yzid", ""));
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				// A null result is still posted so the Handler can show the failure toast and hide
				// the spinner.
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg=new Message();  
				Bundle data=new Bundle();  
				data.putString("jsonStr",jsonString);  
				msg.setData(data);  
				//通过Handler更新UI  
				handler.sendMessage(msg);  
			};
		}.start();
	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// getItemAtPosition returns the adapter's item, which the cast assumes is the bound string
		// map; depname becomes the next screen's title and depid its "depId" extra.
		Map<String, String> data = (Map<String, String>)parent.getItemAtPosition(position);
		String depId = data.get("depid");
		String depName = data.get("depname");
		startActivity(new Intent(this,CZDANextActivity.class)
			.putExtra("title", depName)
			.putExtra("depId", depId));
	}

}
