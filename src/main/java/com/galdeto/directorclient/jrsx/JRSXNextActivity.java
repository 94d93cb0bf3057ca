/*
 * Shows one department's records for a single day, starting from today, with buttons that step one
 * day back or forward. loadData builds the URL from depId, date and the stored "yzid", clears the
 * adapter and fetches on a background thread. The main-thread handler drops replies whose URL no
 * longer matches the url field and binds rows in natural key order. ms tracks days relative to
 * today, and tapping a row hands its map to JRSXShowActivity.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CalendarUtil;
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

public class JRSXNextActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;

	private Button btnPrevious, btnNext;

	private TextView tvDate;
	/**
	 * Days relative to today: 0 is today, and the value is never positive because next is refused
	 * at 0.
	 */
	private int ms = 0;
	private String url, date, depId;
	CalendarUtil calendarUtil = CalendarUtil.getCalendarUtil();
	private JRSXNextAdapter mAdapter;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jrsx_next1);
		setTitle(getIntent().getStringExtra("title"));
		setView();

		depId = getIntent().getStringExtra("depId");
		// Browsing starts at the date CalendarUtil reports as current.
		date = calendarUtil.getCurrentDate();

		mAdapter = new JRSXNextAdapter(this);
		loadData();

	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);

		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(this);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		tvDate = (TextView) findViewById(R.id.tvXiangMu);

		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnPrevious:
			// Going back has no limit; each click moves one day and lowers ms by one.
			date = calendarUtil.getPreviousDate(date, CodeList.OUTPUT_DAY);
			ms--;
			loadData();
			break;
		case R.id.btnNext:
			// At ms 0 the view is already on today, so future days cannot be requested.
			if (ms == 0) {
				Toast.makeText(getApplicationContext(), "已经是最后一条了",
						Toast.LENGTH_SHORT).show();
			} else {
				date = calendarUtil.getNextDate(date, CodeList.OUTPUT_DAY);
				ms++;
				loadData();
			}
			break;
		}
	}

	public void loadData() {
		progress.setVisibility(View.VISIBLE);

		tvDate.setText(date);

		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		url = URLList.parse(URLList.URL_JRSX_NEXT, "operid", sp.getString("yzid", ""),
				"depid", depId, "date", date);

		// The old day's rows are removed before the new request so they do not linger during
		// loading.
		mAdapter.clearData();

		// The URL travels with the reply so the handler can detect that a later click has replaced
		// url.
		final String requested = url;
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(requested);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("jsonStr", jsonString);
				b.putString("url", requested);
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply for a period no longer shown is dropped.
			if (!url.equals(msg.getData().getString("url"))) return;
			String jsonStr = msg.getData().getString("jsonStr");
			int flag = VerificationTool.checkIfNotNull(jsonStr);

			switch (flag) {
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");

				// A reply without "List" leaves the adapter in the empty state loadData put it in,
				// with no message shown.
				if (data != null) {
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();

					Object[] key_arr = data.keySet().toArray();
					// Keys are sorted in natural string order before the rows are bound.
					Arrays.sort(key_arr);
					for (Object key : key_arr) {
						list.add(data.get(key));
					}

					mAdapter.bindData(list);

					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
				break;

			}

			// The progress bar is hidden on every outcome.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		// The cast succeeds only if the parser's map class implements Serializable.
		// JRSXShowActivity reads the map back with getSerializableExtra under "data".
		startActivity(new Intent(JRSXNextActivity.this, JRSXShowActivity.class).putExtra("data", (Serializable)data));
	}
}
