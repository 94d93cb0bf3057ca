/*
 * Shows one department's rows for a single day, with Previous and Next buttons that step the day.
 * Each change of day goes through loadData, which records the request URL in the field url,
 * empties the adapter and fetches on a background thread. The reply is posted to the handler on
 * the main thread, which sorts the "List" entries by key and binds four columns. The counter ms
 * keeps Next from going past the starting day. Tapping a row opens CZDAInfoActivity for that row
 * and the current date.
 */
package com.galdeto.directorclient.czda;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CZDANextActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private CZDANextAdapter mAdapter;
	private ListView mListView;

	private String url;

	private String date;// 日期
	private String depId;// depId
	private TextView dateText;
	private Button btnNext, btnPrevious;// 下一天，前一天按钮
	private ProgressBar progress;
	/**
	 * Offset in days from the starting date: each Previous subtracts one, so two taps give -2, and
	 * each Next adds one back.
	 */
	private int ms = 0;// 纪录当前是在哪天
	CalendarUtil calendarUtil = CalendarUtil.getCalendarUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_next1);
		setTitle(getIntent().getStringExtra("title"));

		setView();

		// depId and the starting date must be set before loadData, because it builds the request
		// URL from both.
		depId = getIntent().getStringExtra("depId");
		date = calendarUtil.getCurrentDate();

		// The adapter must exist before loadData, which calls clearData on it.
		mAdapter = new CZDANextAdapter(this);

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

		dateText = (TextView) findViewById(R.id.tvXiangMu);

		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnPrevious) {

			date = calendarUtil.getPreviousDate(date, CodeList.OUTPUT_DAY);
			ms--;
			loadData();
		} else if (v.getId() == R.id.btnNext) {
			// At offset 0 Next only shows a toast and sends no request, so ms never rises above 0.
			if (ms == 0)
				Toast.makeText(getApplicationContext(), "已经是最后一条了",
						Toast.LENGTH_SHORT).show();
			else {
				date = calendarUtil.getNextDate(date, CodeList.OUTPUT_DAY);
				ms++;
				loadData();
			}

		}

	}

	/**
	 * The url field is overwritten on every call, so the handler compares each reply against the
	 * latest request only.
	 */
	public void loadData() {
		progress.setVisibility(View.VISIBLE);
		dateText.setText(date);

		url = URLList.parse(URLList.URL_CZDA_NEXT1, "depid", depId, "date",
				date);
		// Emptying the list here keeps the previous day's rows from showing while the new request
		// is pending.
		mAdapter.clearData();

		// A final copy is needed for the anonymous thread, and it keeps this request's own URL
		// even if a later tap changes the field.
		final String requested = url;
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(requested);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("jsonStr", jsonString);
				b.putString("url", requested);
				msg.setData(b);
				handler.sendMessage(msg);
			}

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
			// Only the empty-reply and OK flags get handling; any other flag value only hides the
			// spinner.
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:

				CommonJSONParser parser = new CommonJSONParser();
				// The "List" entry is cast to a map from a row key to that row's field map.
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				Object[] key_arr = data.keySet().toArray();
				// Keys are sorted in natural order, so string keys "10" and "2" come out as "10",
				// "2".
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}

				// Four columns match the four cases in the adapter's getString.
				mAdapter.bindData(list, 4);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}
			progress.setVisibility(View.GONE);
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row map gives operid and opername, passed on as czid and title together with the
		// shown date.
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		String czid = data.get("operid");
		String title = data.get("opername");
		startActivity(new Intent(this, CZDAInfoActivity.class).putExtra("title",
				title).putExtra("czid", czid).putExtra("date", date));
	}
}
