/*
 * Loads a list of entries, each carrying an operid and opername, and shows them in a grid; tapping
 * one opens the evaluation item list for that entry. onCreate builds the request URL from the
 * stored yzid and the depId extra. It fetches the URL on a background thread and posts the reply
 * to the handler, which parses it on the main thread, orders the rows by key and binds them to the
 * adapter. The adapter is created in onCreate before the thread starts, so it already exists when
 * the reply arrives.
 */
package com.galdeto.directorclient.jskp;

import android.annotation.SuppressLint;
import android.content.Context;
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

/**
 * 教师考评
 */
public class JSKPNextActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private GridView mGridView;
	private ProgressBar progress;
	private JSKPNextAdapter mAdapter;
	private String url;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr=msg.getData().getString("jsonStr");
			switch (VerificationTool.checkIfNotNull(jsonStr)) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parser=new CommonJSONParser();
				Map<String,Object> map=parser.parse(jsonStr);
				Map<String,Map<String,String>> data=(Map<String, Map<String, String>>) map.get("List");
				List<Map<String,String>> list=new ArrayList<Map<String,String>>();
				// Rows arrive keyed in a map under "List". Sorting the keys fixes their display
				// order; as strings, "10" sorts before "2".
				Object[] key_arr=data.keySet().toArray();
				Arrays.sort(key_arr);
				for(Object key : key_arr){    
					list.add(data.get(key));
				}
				mAdapter.bindData(list);
				// The adapter is attached only once data has arrived, so the grid stays empty
				// until then.
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			progress.setVisibility(View.GONE);
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jskp_next2);
		setTitle(getIntent().getStringExtra("title"));
		setView();
		mAdapter=new JSKPNextAdapter(this);
		SharedPreferences sp=getSharedPreferences("info", Context.MODE_PRIVATE);
		// A missing yzid falls back to an empty string, so the request is still sent without it.
		url=URLList.parse(URLList.URL_JSKP_NEXT1, "czid",sp.getString("yzid", "") , "depId",getIntent().getStringExtra("depId"));
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				String jsonString=NetworkDataLoader.getStringResFromUrl(url);
				Message msg=new Message();
				Bundle bundle=new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	public void setView(){
		mGridView=(GridView)findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		progress=(ProgressBar)findViewById(R.id.progress);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each grid item is one row map from the sorted list, and its operid and opername are
		// passed on to the item list screen.
		Map<String,String> data=(Map<String, String>) parent.getItemAtPosition(position);
		String operId=data.get("operid");
		String opername=data.get("opername");
		startActivity(new Intent(this,JSKPListActivity.class).putExtra("title", "考评项目").putExtra("operId", operId).putExtra("operName", opername));
	}

}
