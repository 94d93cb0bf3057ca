/*
 * Lists the departments for the yzid saved in the info preferences and opens KPRZNextActivity for
 * the one tapped. onCreate builds the URL, fetches it on a background thread and passes the text
 * to handler. handler parses the List object, orders its rows by key and binds them to
 * KPRZMainAdapter.
 */
package com.galdeto.directorclient.kprz;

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

/**
* 考评日志
*/

public class KPRZMainActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private KPRZMainAdapter mAdapter;
    private ListView mListView;
    /**
     * Set once in onCreate before the thread starts and never changed afterwards, so the thread
     * reads it directly.
     */
    private String url;
    private ProgressBar progress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_kprz_main);
	setTitle("考评日志");
	setView();
	
	mAdapter = new KPRZMainAdapter(this);
	SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
	// Falls back to an empty string when the info preferences hold no yzid.
	url = URLList.parse(URLList.URL_KPRZ_MAIN,"operid", sp.getString("yzid", ""));
	progress.setVisibility(View.VISIBLE);
	new Thread() {
	    public void run() {
		String jsonString = NetworkDataLoader.getStringResFromUrl(url);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("jsonStr", jsonString);
		msg.setData(bundle);
		handler.sendMessage(msg);
	    };
	}.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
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
		// The default string order of the keys sets the row order.
		Arrays.sort(key_arr);
		for (Object key : key_arr) {
		    list.add(data.get(key));
		}
		mAdapter.bindData(list);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		break;
	    }
	    // Hidden whatever the flag, including flags that neither case handles.
	    progress.setVisibility(View.GONE);
	}
    };

    @Override
    public void setView() {
	mListView = (ListView) findViewById(R.id.mListView);
	mListView.setOnItemClickListener(this);
	progress = (ProgressBar) findViewById(R.id.progress);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// Every position, 0 included, opens the next screen. depname becomes its title and depid its
	// query key.
	Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
	String depId = data.get("depid");
	String depName = data.get("depname");
	startActivity(new Intent(this, KPRZNextActivity.class)
			.putExtra("title", depName)
			.putExtra("depId", depId));
    }

}
