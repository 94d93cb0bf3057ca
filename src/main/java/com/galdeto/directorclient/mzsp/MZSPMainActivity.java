/*
 * Lists the departments for the logged-in operator and opens the week chooser for the one tapped.
 * seturl reads "yzid" from the "info" preferences, builds the URL and fetches it on a worker
 * thread. The handler parses the reply on the main thread, turns the "List" map into a sorted list
 * and binds it to the adapter. onItemClick passes the tapped row's depid and depname to
 * MZSPNext1Activity.
 */
package com.galdeto.directorclient.mzsp;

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
import com.galdeto.directorclient.utils.CompareUtil;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MZSPMainActivity extends BaseActivity implements
AdapterView.OnItemClickListener {

	private String url;
	private String c_year, c_week, n_year, n_week;
	private ListView mListView;
	private MZSPMainAdapter mAdapter;

	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mzsp_main);
		setTitle("每周食谱");
		setView();
		// Created before seturl starts the request so that the handler always has an adapter to
		// bind to.
		mAdapter = new MZSPMainAdapter(MZSPMainActivity.this);
		seturl();
	}

	private void seturl() {
		progress.setVisibility(View.VISIBLE);
		SharedPreferences spf = getSharedPreferences("info", MODE_PRIVATE);
		// If no "yzid" has been stored, the empty default is sent as operid.
		url = URLList.parse(URLList.URL_MZSP_MAIN, "operid",
				spf.getString("yzid", ""));
		System.out.println("URL-------->" + url);
		// The network call must stay off the main thread; the result reaches the UI only through
		// the handler's message.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("jsonStr", jsonString);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final String jsonStr = msg.getData().getString("jsonStr");
			// A null or empty reply produces the failure toast, while VERIFY_OK leads to parsing;
			// any other code only hides the progress bar.
			int flag = VerificationTool.checkIfNotNull(jsonStr);

			switch (flag) {

			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(MZSPMainActivity.this.getApplicationContext(),
						"网络访问失败", Toast.LENGTH_SHORT).show();
				break;

			case CodeList.VERIFY_OK:

				CommonJSONParser parser = new CommonJSONParser();
				final Map<String, Object> map = parser.parse(jsonStr);

				// The "List" value maps keys to department rows; the keys are sorted with
				// CompareUtil so the rows are shown in that comparator's order, not in the map's
				// iteration order.
				final Map<String, Map<String, String>> depid_info = (Map<String, Map<String, String>>) map.get("List");
				final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = depid_info.keySet().toArray();
				Arrays.sort(key_arr, new CompareUtil());
				for (Object key : key_arr) {
					list.add(depid_info.get(key));
				}

				mAdapter.bindData(list);
				
				// The adapter is attached again on every successful response, which replaces
				// whatever the list showed before.
				mListView.setAdapter(mAdapter);
				
				mAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
			// Hidden for every outcome, including failure.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> mParent, View mView, int position, long id) {
		// getItemAtPosition hands back the adapter's item for this row, which is cast to the map
		// built in the handler.
		@SuppressWarnings("unchecked")
		Map<String, String> data = (Map<String, String>) mParent
				.getItemAtPosition(position);
		final String depId = data.get("depid"); // 部门的depid及名称
		final String depName = data.get("depname");
		startActivity(new Intent(MZSPMainActivity.this,MZSPNext1Activity.class)
								.putExtra("title", depName)
								.putExtra("depId", depId));
	}
}
