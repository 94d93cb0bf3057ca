/*
 * Shows per-department rows for one id at a chosen period, starting from the current date, with
 * Previous and Next buttons to move that period. loadData builds a URL from the operator id, id
 * and date, fetches it on a worker thread and posts the reply, tagged with its URL, to the
 * handler. The handler drops any reply that does not match the latest url. A valid reply is sorted
 * by key and bound to JLCXNextAdapter with a column count from getLength. Tapping an inner row
 * opens JLCXInfoActivity with that row's department, the current date and the step counter.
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

public class JLCXNextActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * URL of the latest request, used by the handler to drop replies for a period no longer shown.
	 */
	private String url;
	private String id;
	private String dateFlag;

	private TextView dateText;
	private Button btnPrevious;
	private Button btnNext;

	private ListView mListView;

	// 数据适配器
	private JLCXNextAdapter mAdapter;

	private ProgressBar progress;

	private String date;

	/**
	 * Period kind parsed from the flag extra. Zero hides the relTop view.
	 */
	private int flag = 0;
	/**
	 * Steps from the current date: zero at start, one lower per Previous and one higher per Next.
	 * Next is refused at zero, so the period never passes the starting date. For example, after
	 * three Previous taps ms is -3 and three Next taps are allowed.
	 */
	private int ms = 0;

	CalendarUtil calendarUtil = CalendarUtil.getCalendarUtil();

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
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");

				// A reply without item00 shows a notice and leaves the list cleared. getLength
				// below also needs that row.
				if (data.get("item00") == null) {
					Toast.makeText(getApplicationContext(), "没有数据",
							Toast.LENGTH_SHORT).show();
					break;
				}

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add((data.get(key)));
				}

				// The item00 row alone sets the column count for all rows.
				mAdapter.bindData(list, getLength(data.get("item00")));
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}
			// Reached for every code, including the no-data case that breaks out early.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jlcx_next);
		setTitle(getIntent().getStringExtra("title"));

		setView();

		dateFlag = getIntent().getStringExtra("flag");
		// The flag extra must be an integer string, or Integer.parseInt throws.
		flag = Integer.parseInt(dateFlag);
		id = getIntent().getStringExtra("id");

		if (flag == 0) {
			findViewById(R.id.relTop).setVisibility(View.GONE);
		}

		// The starting period comes from CalendarUtil, and ms begins at 0 to match it.
		date = calendarUtil.getCurrentDate();
		// Must exist before loadData, which clears it.
		mAdapter = new JLCXNextAdapter(this);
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
		progress = (ProgressBar) this.findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btnPrevious) {
			date = calendarUtil.getPreviousDate(date, flag);
			ms--;
			loadData();
		} else if (v.getId() == R.id.btnNext) {

			if (ms == 0) {
				Toast.makeText(getApplicationContext(), "已经是最后一条了",
						Toast.LENGTH_SHORT).show();
			} else {
				date = calendarUtil.getNextDate(date, flag);
				ms++;
				loadData();
			}
		}
	}

	/**
	 * 加载指定日期（年、月）的数据
	 */
	public void loadData() {
		progress.setVisibility(View.VISIBLE);
		// OUTPUT_DAY shows the whole date string; other kinds show only its first seven
		// characters.
		dateText.setText(flag == CodeList.OUTPUT_DAY ? date : date.substring(0, 7));

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		url = URLList.parse(URLList.URL_JLCX_NEXT1, "operid",
				sp.getString("yzid", ""), "id", id, "date", date);

		// Empties the bound list in place, so old rows vanish while the request runs.
		mAdapter.clearData();
		// Copied into a final local so the reply carries this call's URL even if url changes
		// before the reply arrives.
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

	/**
	 * 根据传入对象的非空属性，计算需要展示的列数
	 * 
	 * @param data
	 *            用于统计的Map对象
	 * @return 属性数量
	 */
	public int getLength(Map<String, String> data) {
		// Counts columns from the right, dropping one for each empty trailing field. For example,
		// an empty num3 alone gives 4; empty num3, num2, num1 and depname give 1, leaving only
		// depid.
		int length = 5;

		if (data.get("num3").equals("")) {
			length--;
			if (data.get("num2").equals("")) {
				length--;
				if (data.get("num1").equals("")) {
					length--;
					if (data.get("depname").equals("")) {
						length--;
					}
				}
			}
		}

		return length;
	}

	/**
	 * Row ids equal positions in the adapter, so the first and last rows ignore taps.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 首行和末行不可点击
		if (parent.getItemIdAtPosition(position) == 0
				|| parent.getItemIdAtPosition(position) == parent.getCount() - 1) {
		} else {
			Map<String, String> data = (Map<String, String>) parent
					.getItemAtPosition(position);
			String depId = data.get("depid");
			String title = data.get("depname");

			// The row's depid and depname plus the current period and ms are passed along, so the
			// next screen opens on the same period and keeps counting steps.
			startActivity(new Intent(this, JLCXInfoActivity.class)
					.putExtra("id", getIntent().getStringExtra("id"))
					.putExtra("title", title).putExtra("depId", depId)
					.putExtra("flag", dateFlag).putExtra("date", date)
					.putExtra("ms", ms));
		}

	}

}
