/*
 * Lists the notices of one department and opens XYGGInfoActivity to create a notice or to edit a
 * tapped one. onCreate builds the list url from the "depId" extra. onResume fetches it on a worker
 * thread each time the screen shows, so returning from the edit screen reloads the list. The
 * handler parses the "List" map, orders the rows by key and binds them to the adapter.
 */
package com.galdeto.directorclient.xygg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class XYGGListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private XYGGListAdapter mAdapter;
	private Button btnPost;
	private String url, depId;
	private ProgressBar progress;

	/**
	 * Handles the single kind of message posted from onResume. When checkIfNotNull returns
	 * DATA_EQUAL_NULL it shows a network-failure toast, and the progress bar is hidden in every
	 * case.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Object> map = parser.parse(jsonStr);
				@SuppressWarnings("unchecked")
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) map.get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
				// Rows follow the sorted key order rather than the map's iteration order, so the
				// same data always binds in the same order.
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xygg_next1);
		setTitle(getIntent().getStringExtra("title"));
		setView();
		
		mAdapter = new XYGGListAdapter(this);
		depId = getIntent().getStringExtra("depId");
		// Built once here, and read by onResume, which runs after onCreate.
		url = URLList.parse(URLList.URL_XYGG_NEXT1, "depid", depId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the list is loaded again after each return
		// from XYGGInfoActivity.
		progress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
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

		btnPost = (Button) findViewById(R.id.btnSubmit);
		btnPost.setVisibility(View.VISIBLE);
		btnPost.setBackgroundResource(R.drawable.button_title_add);
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new notice carries only type and depId. With no "data" extra, the edit screen
				// starts with an empty form and sends id "" on upload.
				startActivity(new Intent(XYGGListActivity.this, XYGGInfoActivity.class)
						.putExtra("type", CodeList.POST_NEW)
						.putExtra("depId", depId)
						);
			}
		});

		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row map is passed as a Serializable extra. XYGGInfoActivity reads it back with
		// getSerializableExtra and uses its id, titlename, memo, flag and shbz entries.
		Map<String,String> data = (Map<String, String>) parent.getItemAtPosition(position);
		startActivity(new Intent(XYGGListActivity.this, XYGGInfoActivity.class)
				.putExtra("type", CodeList.MODIFY)
				.putExtra("depId", depId)
				.putExtra("data", (Serializable)data)
				);
	}
}
