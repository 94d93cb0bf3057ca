/*
 * Shows a grid of images for one record, fetched with the "czid" and "date" extras of the starting
 * Intent, and opens a full-screen pager when an item is tapped. A worker thread downloads the JSON
 * and posts it to a main-thread Handler. The Handler sorts the entries by key, binds them to
 * CZDAInfoAdapter and builds parallel arrays of image URLs and titles. The pager receives those
 * arrays plus the tapped position, so the arrays must keep the grid's order.
 */
package com.galdeto.directorclient.czda;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.galdeto.directorclient.imagepager.ImagePagerActivity;
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CZDAInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private GridView mGridView;
	private CZDAInfoAdapter mAdapter;
	private ProgressBar progress;
	private String url;
	private String[] urls,descrs;
	/**
	 * Created on the main thread, so handleMessage runs there and may update views.
	 */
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
				// Assumes "List" maps each key to a string map carrying at least "imgurl" and
				// "title".
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>)parser.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String,String>>();
				//取出数据源,并排序
				Object[] key_arr = data.keySet().toArray();
				// Keys are strings, so they sort lexicographically: keys "1", "2", "10" come out
				// as "1", "10", "2".
				Arrays.sort(key_arr);
				//按排序后的键取值
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				mAdapter.bindData(list);
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				
				// urls and descrs are filled in the adapter's order, so one grid position indexes
				// the list and both arrays.
				urls = new String[list.size()];
				for (int i = 0; i < urls.length; i++) {
					urls[i]=list.get(i).get("imgurl");
				}
				descrs = new String[list.size()];
				for (int i = 0; i < urls.length; i++) {
					descrs[i]=list.get(i).get("title");
				}
				
				break;
				
			default:
				break;
			}
			// Runs for every flag, so the spinner is hidden even after a failed fetch.
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_next2);
		setTitle(getIntent().getStringExtra("title"));
		
		//初始化、监听
		setView();
		
		//查询服务器数据
		mAdapter = new CZDAInfoAdapter(this);
		url = URLList.parse(URLList.URL_CZDA_NEXT2
				,"czid",getIntent().getStringExtra("czid"),"date",getIntent().getStringExtra("date")); 
		// progress was found by setView above; it stays visible until the Handler hides it.
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				// jsonString may be null; it is still posted so the Handler can report the failure
				// and hide the spinner.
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
		mGridView=(GridView)findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// urls and descrs stay null until a VERIFY_OK reply, but the grid has no items to tap
		// before then because its adapter is set in that same branch.
		startActivity(new Intent(this, ImagePagerActivity.class)
			.putExtra("images", urls)
			.putExtra("descrs", descrs)
			.putExtra("image_index", position));
	}

}
