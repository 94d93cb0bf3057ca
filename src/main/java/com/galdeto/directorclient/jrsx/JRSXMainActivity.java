/*
 * Lists departments fetched once when the screen is created. A background thread loads the
 * response for URL_JRSX_MAIN with the stored "yzid" as operid and posts it to the main-thread
 * handler. The handler parses the "List" map, orders rows by natural key order and binds them.
 * Tapping a row opens JRSXNextActivity for that department, passing its depid and depname.
 */
package com.galdeto.directorclient.jrsx;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class JRSXMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;

	private String url;
	private JRSXMainAdapter mAdapter;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jrsx_main);
		setTitle("今日所学");
		setView();

		mAdapter = new JRSXMainAdapter(JRSXMainActivity.this);
		SharedPreferences sp = getSharedPreferences("info",Context.MODE_PRIVATE);
		// If "yzid" is not stored in the "info" preferences, the operid parameter is the empty
		// string.
		url = URLList.parse(URLList.URL_JRSX_MAIN, "operid", sp.getString("yzid", ""));
		progress.setVisibility(View.VISIBLE);
		// The request runs off the main thread, and the result travels in a Bundle to the handler,
		// which is the only code touching views.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// Any code other than VERIFY_OK or DATA_EQUAL_NULL leaves the list empty and only
			// hides the progress bar.
			int flag = VerificationTool.checkIfNotNull(jsonStr);

			switch (flag) {
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				// A reply without "List" has no departments to show.
				if (data == null)
					break;
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				Object[] key_arr = data.keySet().toArray();
				// Natural ordering of string keys is character by character, so "item10" sorts
				// before "item2".
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}

				mAdapter.bindData(list);

				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
				break;

			}

			// The progress bar is hidden on every outcome, including unhandled codes.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the row map returned by the adapter's getItem.
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		String depId = data.get("depid");
		String depName = data.get("depname");
		// depname becomes the next screen's title, and depId is the key JRSXNextActivity reads to
		// build its request.
		startActivity(new Intent(JRSXMainActivity.this, JRSXNextActivity.class)
				.putExtra("title", depName).putExtra("depId", depId));
	}

}
