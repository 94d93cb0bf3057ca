/*
 * Shows a table of up to five text columns for one period, with previous and next buttons that
 * move the date one period back or forward. The starting date, period granularity, step offset and
 * request ids come from the launching intent. loadData builds the request URL from those fields
 * and the stored "yzid", clears the adapter and fetches on a background thread. The main-thread
 * handler ignores replies whose URL no longer matches the url field, then sorts the rows with
 * CompareUtil and binds them using a column count from getLength. The fields date, ms and url are
 * shared by onClick, loadData and the handler.
 */
package com.galdeto.directorclient.jlcx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.galdeto.directorclient.utils.CompareUtil;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JLCXShowActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView mListView;

	private Button btnPrevious, btnNext;

	private TextView dateText;
	/**
	 * Period granularity parsed from the "flag" extra. It is passed to CalendarUtil when stepping
	 * dates and compared with CodeList.OUTPUT_DAY to choose how the date is displayed.
	 */
	private int flag = 0;
	/**
	 * Step offset from the latest allowed period. Previous decrements it, and next increments it
	 * but is refused at 0. Starting at 0, two previous clicks give -2 and two next clicks return
	 * to 0.
	 */
	private int ms = 0;
	private String url, dateFlag, id, depId, classId, date;
	CalendarUtil calendarUtil = CalendarUtil.getCalendarUtil();
	private JLCXShowAdapter mAdapter;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjbb_next2);
		setTitle(getIntent().getStringExtra("title"));
		setView();

		dateFlag = getIntent().getStringExtra("flag");
		// A missing or non-numeric "flag" extra makes parseInt throw NumberFormatException here.
		flag = Integer.parseInt(dateFlag);
		id = getIntent().getStringExtra("id");
		depId = getIntent().getStringExtra("depId");
		classId = getIntent().getStringExtra("classId");
		date = getIntent().getStringExtra("date");
		ms = getIntent().getIntExtra("ms", 0);

		if (flag == 0)
			findViewById(R.id.relTop).setVisibility(View.GONE);

		// The adapter must exist before loadData runs, because loadData clears it.
		mAdapter = new JLCXShowAdapter(JLCXShowActivity.this);
		loadData();

	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.mListView);

		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(this);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		dateText = (TextView) findViewById(R.id.tvXiangMu);

		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnPrevious:
			// Going back has no lower bound, so ms can become arbitrarily negative.
			date = calendarUtil.getPreviousDate(date, flag);
			ms--;
			loadData();
			break;
		case R.id.btnNext:
			// An offset of 0 is the latest period, so stepping forward is refused with a toast and
			// no request is made.
			if (ms == 0) {
				Toast.makeText(getApplicationContext(), "已经是最后一条了",
						Toast.LENGTH_SHORT).show();
			} else {
				date = calendarUtil.getNextDate(date, flag);
				ms++;
				loadData();
			}
			break;
		}
	}

	public void loadData() {
		progress.setVisibility(View.VISIBLE);

		// Day granularity shows the whole date string; any other flag shows only its first seven
		// characters, which requires date to be at least seven characters long.
		dateText.setText(flag == CodeList.OUTPUT_DAY ? date : date.substring(0, 7));

		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		url = URLList.parse(URLList.URL_JLCX_NEXT3, "operid", sp.getString("yzid", ""),
				"id", id, "depid", depId, "classid", classId,
				"date", date);

		// Clearing first means rows from the previous period are not shown while the new one
		// loads.
		mAdapter.clearData();

		// The URL is copied into a final local so each reply carries the exact URL it was fetched
		// with. The handler compares that against the url field, which a later click may already
		// have replaced.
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
			// Only VERIFY_OK and DATA_EQUAL_NULL get special handling; any other code only hides
			// the progress bar below.
			int flag = VerificationTool.checkIfNotNull(jsonStr);

			switch (flag) {
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Rows are bound in the key order given by CompareUtil, not in the map's iteration
				// order.
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr, new CompareUtil());
				for (Object key : key_arr) {
					list.add(data.get(key));
				}

				// The "item0" row decides the column count for every row, so all rows show that
				// many cells.
				mAdapter.bindData(list, getLength(data.get("item0")));

				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
				break;

			}

			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * Counts trailing empty names from name5 downward and stops at the first non-empty one, so the
	 * result is between 2 and 5. For example, empty name5 and name4 with a non-empty name3 give 3;
	 * name1 is never checked.
	 */
	public int getLength(Map<String, String> data) {

		int length = 5;
		if (data.get("name5").equals("")) {
			length--;
			if (data.get("name4").equals("")) {
				length--;
				if (data.get("name3").equals("")) {
					length--;
					if (data.get("name2").equals("")) {
						length--;
					}
				}
			}
		}

		return length;
	}

}
