/*
 * Shows one report table for a department and a period, with buttons to step back and forward
 * through periods. The report id, department id and period flag arrive as intent extras. The flag
 * is parsed to an int that sets the step size of CalendarUtil and decides whether the navigation
 * bar is shown. loadData builds the URL from operator, report, department and date, empties the
 * adapter and fetches the data on a thread. The handler drops stale replies, sorts the rows and
 * binds them with a column count from getLength. ms counts the steps back from today, and forward
 * steps stop at zero.
 */
package com.galdeto.directorclient.tjbb;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TJBBShowActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private ProgressBar progress;
	private TJBBShowAdapter mAdapter;
	private Button btnPrevious,btnNext;
	private TextView dateText;
	
	/**
	 * Raw "flag" extra; its parsed form is kept in flag below.
	 */
	private String dateFlag;
	private String id;
	private String depId;
    private String url;
	private String date;
	private int flag=0;
	// Offset from the current period; 0 means the latest one is shown
	private int ms=0;
	/**
	 * Shared CalendarUtil instance; date arithmetic goes through it using flag as the period type.
	 */
	CalendarUtil calendarUtil = CalendarUtil.getCalendarUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjbb_next2);
		this.setTitle(getIntent().getStringExtra("title"));
		setView();
		dateFlag = getIntent().getStringExtra("flag");
		// Integer.parseInt throws NumberFormatException if the extra is missing or not numeric, so
		// callers must always supply it.
		flag = Integer.parseInt(dateFlag);
		id = getIntent().getStringExtra("id");
		depId = getIntent().getStringExtra("depId");
		// With flag 0 the relTop bar is hidden, so the user cannot move between periods.
		if(flag==0)
		{
			findViewById(R.id.relTop).setVisibility(View.GONE);
		}
		// Start at today's date, which matches the initial ms of 0.
		date = calendarUtil.getCurrentDate();
		
		mAdapter = new TJBBShowAdapter(this);
		// Must run after the adapter exists, because loadData calls clearData on it.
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
		if(v.getId()==R.id.btnPrevious)
		{
			// Going back has no lower limit; two presses leave ms at -2, and two Next presses then
			// bring it back to 0.
			date = calendarUtil.getPreviousDate(date,flag);
			ms--;
			loadData();
		}
		else if(v.getId()==R.id.btnNext)
		{
			// At ms 0 the current period is already shown, so the date is not advanced.
			if(ms==0)
			{
				Toast.makeText(getApplicationContext(), "已经是最后一条了", Toast.LENGTH_SHORT).show();
			}
			else
			{
				date = calendarUtil.getNextDate(date,flag);	
				ms ++;
				loadData();
			}
		}
	}
	
	public void loadData()
	{
		progress.setVisibility(View.VISIBLE);
		// Day reports show the full date; every other flag shows only the first seven characters,
		// and substring throws if the date is shorter than that.
		dateText.setText(flag == CodeList.OUTPUT_DAY ? date : date.substring(0, 7));
		SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
		// The url field is updated before the thread starts, so the handler can tell which request
		// is the latest.
		url = URLList.parse(URLList.URL_TJBB_NEXT2, "operid", sp.getString("yzid", ""), "id", id,"depid",depId,"date",date);
		// The old rows disappear at once instead of staying on screen under the new date label
		// while loading.
		mAdapter.clearData();
		// This final copy keeps the URL of this request even if a later click replaces url before
		// the reply arrives.
		final String requested = url;
		new Thread(){
			@Override
			public void run(){
				String jsonString = NetworkDataLoader.getStringResFromUrl(requested);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("jsonStr", jsonString);
				// The URL is sent back with the data so the handler can match the reply against
				// the current url.
				b.putString("url", requested);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
		
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply for a period no longer shown is dropped.
			if (!url.equals(msg.getData().getString("url"))) return;
			String jsonStr = msg.getData().getString("jsonStr");
			// This local flag holds the verification code and hides the period flag field inside
			// this method.
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				CommonJSONParser parse = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map)parse.parse(jsonStr).get("List");

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				
				Object[] key_arr = data.keySet().toArray();
		        Arrays.sort(key_arr);
		        for (Object key : key_arr) {
		        	list.add(data.get(key));
		        }
				
				// The column count comes from the "item00" row, and the adapter styles the first
				// row as the header.
				mAdapter.bindData(list,getLength(data.get("item00")));
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			progress.setVisibility(View.GONE);
		}
	};
	
	// Number of columns: 6, minus trailing empty ones from r6 down to r3
	public int getLength(Map<String,String> data)
	{
		// Worked example: r6 and r5 are empty and r4 is not, giving 4. Only trailing blanks are
		// counted, so an empty r5 with a filled r6 still gives 6, and the result is never below 2.
		int length = 6;
		if(data.get("r6").equals(""))
		{
			length = length -1;
			if(data.get("r5").equals(""))
			{
				length = length - 1;
				if(data.get("r4").equals(""))
				{
					length = length -1;
					if(data.get("r3").equals(""))
					{
						length = length -1;
					}
				}
			}
		}
		return length;
	}
}
