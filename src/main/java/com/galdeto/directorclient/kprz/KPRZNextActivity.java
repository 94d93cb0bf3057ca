/*
 * Shows one department's evaluation table for a day, starting today, with Previous and Next
 * buttons to change the day. Tapping a row opens KPRZInfoActivity for that row. loadData builds
 * the request from depId and date, empties the adapter and fetches on a new thread. handler keeps
 * only the reply that matches the latest url, orders the rows with CompareUtil and binds them. The
 * column count comes from the header row.
 */
package com.galdeto.directorclient.kprz;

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
import com.galdeto.directorclient.utils.CompareUtil;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class KPRZNextActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private KPRZNextAdapter mAdapter;
    private ListView mListView;
    private Button btnPrevious,btnNext;
    private String url,date,depId;
    /**
     * Days moved back from today. It starts at 0, Previous lowers it, and Next raises it but never
     * above 0.
     */
    private int ms = 0;
    private TextView dateText;
    private ProgressBar progress;
    CalendarUtil calendarUtil = CalendarUtil.getCalendarUtil();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_kprz_next1);
	setTitle(getIntent().getStringExtra("title"));
	setView();
	
	depId = getIntent().getStringExtra("depId");
	date = calendarUtil.getCurrentDate();
	// The adapter must exist before loadData, which clears it. setView has already found the label
	// and spinner that loadData uses.
	mAdapter = new KPRZNextAdapter(this);
	loadData();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    // A reply for a period no longer shown is dropped.
	    if (!url.equals(msg.getData().getString("url"))) return;
	    String jsonStr = msg.getData().getString("jsonStr");
	    int flag = VerificationTool.checkIfNotNull(jsonStr);
	    switch (flag) {
	    case CodeList.DATA_EQUAL_NULL:
		Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
		break;
	    case CodeList.VERIFY_OK:
		CommonJSONParser parser = new CommonJSONParser();
		Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser.parse(jsonStr).get("List");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Object[] key_arr = data.keySet().toArray();
		// Sorted by the number after "item", so the header "item0" is first and "item10" follows "item9".
		Arrays.sort(key_arr, new CompareUtil());
		for (Object key : key_arr) {
		    list.add(data.get(key));
		}
		// The header row item0 decides how many cells every row draws.
		mAdapter.bindData(list,getLength(data.get("item0")));
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		break;
	    }
	    // Hidden for any flag, including ones that neither case handles.
	    progress.setVisibility(View.GONE);
	}
    };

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
	if (v.getId()==R.id.btnPrevious) {
	    // No lower bound: each press moves one more day back.
	    date = calendarUtil.getPreviousDate(date, CodeList.OUTPUT_DAY);
	    ms--;
	    loadData();
	}else if (v.getId()==R.id.btnNext) {
	    // date started at today with ms 0 and each step moves both by one, so Next stops at today.
	    if (ms==0) {
		Toast.makeText(getApplicationContext(), "已经是最后一条了", Toast.LENGTH_SHORT).show();
	    }else{
		date = calendarUtil.getNextDate(date, CodeList.OUTPUT_DAY);
		ms++;
		loadData();
	    }
	}
    }
    
    public void loadData(){
	progress.setVisibility(View.VISIBLE);
	dateText.setText(date);
	url = URLList.parse(URLList.URL_KPRZ_NEXT1, "depid",depId,"date",date);
	mAdapter.clearData();
	// The worker thread captures this copy, so a later press that replaces url cannot change what
	// it fetches or how its reply is tagged.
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
    
    /**
     * Trims empty header cells from the right, checking r5 down to r2 and stopping at the first
     * non-empty one, so the result is 1 to 5. For example, r5 empty and r4 set gives 4.
     */
    public int getLength(Map<String, String> data){
	int length = 5;
	if (data.get("r5").equals("")) {
	    length--;
	    if (data.get("r4").equals("")) {
		length--;
		if (data.get("r3").equals("")) {
		    length--;
		    if (data.get("r2").equals("")) {
			length--;
		    }
		}
	    }
	}
	return length;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// Item ids equal positions in KPRZNextAdapter, so this skips the header row.
	if (parent.getItemIdAtPosition(position)==0) {
	  return;  
	}
	@SuppressWarnings("unchecked")
	Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
	// The row's r1 is passed as yzid and r2 as the title. The current date and ms go along too, so
	// the detail screen opens on this day with the same forward limit.
	String yzid = data.get("r1");
	String title = data.get("r2");
	startActivity(new Intent(this, KPRZInfoActivity.class)
			.putExtra("title", title)
			.putExtra("yzid", yzid)
			.putExtra("date", date)
			.putExtra("ms", ms));
    }
}
