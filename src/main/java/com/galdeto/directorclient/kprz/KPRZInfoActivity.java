/*
 * Shows one day of evaluation rows for the yzid passed in the intent, with Previous and Next
 * buttons that change the day and a row tap that opens that row's picture. loadData builds the
 * request from yzid and date, empties the adapter and fetches the reply on a new thread. handler
 * then runs on the main thread: it keeps only a reply that matches the latest url, orders the rows
 * by key and binds them. onClick, loadData and handler share the fields date, ms and url.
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
import com.galdeto.directorclient.imagepager.ImagePagerActivity;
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

public class KPRZInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private KPRZInfoAdapter mAdapter;
    private ListView mListView;
    private Button btnPrevious,btnNext;
    private String url,yzid,date;
    /**
     * Day offset handed over by the caller. Each Previous press lowers it by one, and Next is
     * refused once it is back at 0, so the screen never moves past that day.
     */
    private int ms = 0;
    private TextView dateText;
    private ProgressBar progress;
    CalendarUtil calendarUtil = CalendarUtil.getCalendarUtil();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_jlcx_next);
	setTitle(getIntent().getStringExtra("title"));
	setView();
	
	yzid = getIntent().getStringExtra("yzid");
	date = getIntent().getStringExtra("date");
	ms = getIntent().getIntExtra("ms", 0);
	// The adapter must exist before loadData, which calls clearData on it. setView has already
	// found the date label and the progress bar that loadData also uses.
	mAdapter = new KPRZInfoAdapter(this);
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
		// Keys compare as strings, so keys such as item00, item01 … item10 come out with item00,
		// the header, first.
		Arrays.sort(key_arr);
		for (Object key : key_arr) {
		    list.add(data.get(key));
		}
		// The header row item00 decides how many cells every row draws.
		mAdapter.bindData(list,getLength(data.get("item00")));
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		break;
	    }
	    // Reached for every flag, so the spinner stops even for a flag that neither case handles.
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
	    date = calendarUtil.getPreviousDate(date, CodeList.OUTPUT_DAY);
	    ms--;
	    loadData();
	}else if (v.getId()==R.id.btnNext) {
	    // ms 0 marks the latest allowed day, so Next only shows a notice there.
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
	url = URLList.parse(URLList.URL_KPRZ_NEXT2, "r1",yzid,"date",date);
	mAdapter.clearData();
	// The worker thread captures this copy, so a later press that replaces url cannot change which
	// address it fetches or tags its reply with.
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
     * Counts columns by trimming empty cells from the right of the header. It checks r6 down to r2
     * and stops at the first non-empty one, so the result is 1 to 6. For example, r6 and r5 empty
     * but r4 set gives 4.
     */
    public int getLength(Map<String, String> data){
	int length = 6;
	if (data.get("r6").equals("")) {
	    length--;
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
	}
	return length;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// Item ids equal positions in KPRZInfoAdapter, so this skips the header row.
	if (parent.getItemIdAtPosition(position)==0) {
	  return;  
	}
	// The r6 cell holds an image path. A path ending in /zw.jpg opens nothing, which matches the
	// blank cell the adapter draws for it.
	String img = ((Map<String, String>) parent.getItemAtPosition(position)).get("r6");
	if (!img.endsWith("/zw.jpg")) {
	    startActivity(new Intent(this, ImagePagerActivity.class)
		    .putExtra("images", new String[] {img})
		    .putExtra("descrs", new String[] {"考评图片详情"})
		    .putExtra("image_index", 0));
	}
    }
}
