/*
 * First step of teacher evaluation. onCreate inflates the list layout and binds the views in
 * setView; loadList then sets the title, the adapter and the request address and calls load. load
 * fetches the text on a background thread and hands it to the main-thread handler, which turns the
 * "List" object into rows, binds them and hides the progress bar. Subclasses change the step by
 * overriding loadList and onItemClick only.
 */
package com.galdeto.directorclient.jskp;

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
import com.galdeto.directorclient.utils.TextListAdapter;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 教师考评   选择部门
 */
public class JSKPMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	protected TextListAdapter mAdapter;
	private ProgressBar progress;
	private String url;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// The checker's code picks the branch, and the progress bar is hidden afterwards
			// whatever the outcome.
			switch (VerificationTool.checkIfNotNull(jsonStr)) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				// The cast expects "List" to be a JSON object whose values are row objects, so
				// each value is already a map of column to text.
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) new CommonJSONParser()
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
				// The parser keeps keys in a HashMap with no order, so the keys are sorted to fix
				// the row order. The sort compares strings, so "10" comes before "2".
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjbb_main);
		// setView has to run before loadList, because load shows the progress bar and the handler
		// fills the list.
		setView();
		loadList();
	}

	/** 标题、请求地址及行显示的字段，由onItemClick打开下一页 */
	protected void loadList() {
		setTitle("教师考评");
		mAdapter = new TextListAdapter(this, "depname");
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		load(URLList.parse(URLList.URL_JSKP_MAIN, "czid", sp.getString("yzid", "")));
	}

	/**
	 * Runs the request off the main thread and posts the raw reply text under "jsonStr" for the
	 * handler.
	 */
	protected void load(String url) {
		this.url = url;
		progress.setVisibility(View.VISIBLE);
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
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		startActivity(new Intent(this, JSKPNextActivity.class).putExtra("title", data.get("depname"))
				.putExtra("depId", data.get("depid")));
	}
}
