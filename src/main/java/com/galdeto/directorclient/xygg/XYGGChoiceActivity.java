/*
 * Shows a checkable list of branches fetched for a department and notice, and returns the user's
 * choice to the screen that started it. onCreate starts a worker thread that downloads the list
 * and posts the JSON to the handler. The handler parses it, orders the rows by key, binds them to
 * the adapter and re-checks any positions passed in the "pos" extra. Row taps and the select-all
 * button change check state in the adapter. Submit reads the checked arguments and count back from
 * the adapter and finishes with RESULT_OK.
 */
package com.galdeto.directorclient.xygg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class XYGGChoiceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private XYGGChoiceAdapter mAdapter;
	private ProgressBar progress;
	private Button btnSubmit, btnSelectAll;
	private String[] result;

	/**
	 * Runs on the main thread, so it may touch views. The list is rebuilt from scratch on each
	 * message, and the progress bar is hidden whatever the outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String jsonStr = bundle.getString("jsonStr");
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Object> map = parser.parse(jsonStr);
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) map
						.get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
				// Keys are compared with their own compareTo, so for string keys "10" sorts before
				// "2". The row order, and with it the positions stored in "pos", follows this
				// sort.
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}

				if (getIntent().getStringExtra("pos") != null
						&& !getIntent().getStringExtra("pos").equals("")) {
					mAdapter.bindData(list, true);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					// previously selected positions arrive as "a,b,c," with a trailing comma
					String pos = getIntent().getStringExtra("pos");
					// For example "0,3," becomes "0,3" and yields rows 0 and 3. The positions are
					// applied after binding, so they refer to rows of the new list.
					pos = pos.substring(0, pos.length() - 1);
					String[] ss = pos.split(",");
					for (String s : ss) {
						mAdapter.setChecked(Integer.parseInt(s));
					}
				} else {
					mAdapter.bindData(list, false);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

				}
				break;
			}
			progress.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xygg_next3);
		setTitle("选择分园");
		setView();

		// Created after setView and before the worker starts, because the handler binds data into
		// it.
		mAdapter = new XYGGChoiceAdapter(this);

		// progress is assigned in setView, so this must follow that call.
		progress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(URLList.parse(
								URLList.URL_XYGG_NEXT3, "depid",
								getIntent().getStringExtra("depId"), "id",
								getIntent().getStringExtra("id")));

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

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setReturnData();
			}
		});
		
		btnSelectAll = (Button) findViewById(R.id.btnQuanXuan);
		btnSelectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mAdapter.setAllChecked();
				mAdapter.notifyDataSetChanged();
			}
		});
		
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.setChecked(position);
		mAdapter.notifyDataSetChanged();
	}

	private void setReturnData() {
		result = mAdapter.getCheckedArgs();
		int ms = mAdapter.getChecked();

		// An empty second entry means nothing was checked, and the screen stays open. Otherwise
		// XYGGInfoActivity stores result[0] as its pos and result[1] as its depstr, and shows ms
		// as the count.
		if (result[1].equals("")) {
			Toast.makeText(getApplicationContext(), "至少需要选择一个分园",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent().putExtra("result", result).putExtra(
					"ms", ms);
			Log.i("result", result[0] + " / " + result[1]);

			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
