/*
 * Loads the top-level list once when the screen opens and opens JLCXNextActivity for the tapped
 * row. onCreate builds the request URL from the stored operator id, fetches it on a worker thread
 * and posts the reply to the handler. The handler sorts the rows by key and binds them to
 * JLCXMainAdapter. Each row supplies the id, Name and dateflag values handed to the next screen.
 */
package com.galdeto.directorclient.jlcx;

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

public class JLCXMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String url;

	// 控件
	private ListView mListView;

	// 数据适配器
	private JLCXMainAdapter mAdapter;

	private ProgressBar progress;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Runs on the main thread. Codes other than the two below only hide the progress bar.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String jsonStr = msg.getData().getString("jsonStr");
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
				// Row order follows the keys sorted as strings.
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add((data.get(key)));
				}

				// The list is bound before the adapter is set, so getCount has data to read.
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
		setContentView(R.layout.activity_jlcx_main);
		setTitle("经理查询");
		setView();

		mAdapter = new JLCXMainAdapter(this);

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		// A missing yzid in the info preferences gives an empty operid.
		url = URLList.parse(URLList.URL_JLCX_MAIN, "operid",
				sp.getString("yzid", ""));

		// Shown before the worker starts; the handler hides it whatever the result.
		progress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Reads the url field, which is set before the thread starts and not changed
				// elsewhere in this class.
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
		progress = (ProgressBar) this.findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		String s_id = data.get("id");
		String title = data.get("Name");

		// Sent as the flag extra, which JLCXNextActivity parses as an integer and uses as the
		// period kind, so it must be an integer string.
		String dateFlag = data.get("dateflag");
		startActivity(new Intent(this, JLCXNextActivity.class)
		.putExtra("id", s_id).putExtra("title", title)
		.putExtra("flag", dateFlag));
	}

}
