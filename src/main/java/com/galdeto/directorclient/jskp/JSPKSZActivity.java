/*
 * Lets the user pick a teacher while scoring: it loads a teacher list for the current operator on
 * a background thread, shows it in a grid, and returns to JSKPScoreActivity with the chosen
 * teacher. The worker thread hands the raw response through a Bundle to a Handler on the main
 * thread, which parses it, sorts it and binds it to JSKPSZAdapter. kpId, operId, operName and the
 * title extra from the launching Intent are passed back on every exit path, so the score screen
 * gets its state again.
 */
package com.galdeto.directorclient.jskp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
 * 教师评科的时候进入此页面
 */
public class JSPKSZActivity extends Activity implements AdapterView.OnItemClickListener{
	private ProgressBar progress;
	private JSKPSZAdapter mAdapter;
	private GridView mGridView;
	private String url;
	private String operId;
	private String operName;
	private TextView tvTitle;
	private Button btnBack;
	private String kpId;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr =  msg.getData().getString("jsonStr");
			// Only the null case and VERIFY_OK are handled; any other flag skips straight to
			// hiding the progress bar.
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
				case CodeList.DATA_EQUAL_NULL:
					Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
					break;
				case CodeList.VERIFY_OK:
					CommonJSONParser parser = new CommonJSONParser();
					// The "List" entry maps a key to one teacher record; the keys are sorted in
					// natural order so the grid order is stable, e.g. string keys "1", "10", "2"
					// come out in that order.
					Map<String,Map<String,String>> data = (Map) parser.parse(jsonStr).get("List");
					List<Map<String,String>> list = new ArrayList<Map<String,String>>();
					Object[] key_arr = data.keySet().toArray();
					Arrays.sort(key_arr);
					for (Object key : key_arr) {
						list.add(data.get(key));
					}
					mAdapter.bindData(list);
					mGridView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					break;
			}
			// Runs for every flag, so the spinner stops after the single request whatever its
			// result.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jskp_sz_main);
		setTitle("选择教师");
		// kpId, operId and operName are kept in fields because the back paths pass them on
		// unchanged.
		kpId = getIntent().getStringExtra("kpId");
		System.out.println("   KPID     "+kpId);
		operId = getIntent().getStringExtra("operId");
		operName = getIntent().getStringExtra("operName");
		setView();
		
		mAdapter = new JSKPSZAdapter(this);
		getSharedPreferences("info", MODE_PRIVATE);
		// The request is built from the incoming operId, so the teacher list depends on the
		// operator that opened this screen.
		url = URLList.parse(URLList.URL_JSKP_NEXT5, "operid",operId);
		
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				// Views may only change on the main thread, so the result goes through the handler
				// instead of being bound here.
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	public void setView() {
		mGridView = (GridView) findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("选择教师");
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Both the back button and the hardware back key start a new JSKPScoreActivity
				// with the original extras and finish this one, rather than just closing this
				// screen.
				String title = getIntent().getStringExtra("title");
				startActivity(new Intent(JSPKSZActivity.this, JSKPScoreActivity.class).putExtra("title",title)
						.putExtra("kpId", kpId).putExtra("operName",operName).putExtra("operId", operId));
				finish();
			}
		});
		
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	/*
	 * 重写返回健事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String title = getIntent().getStringExtra("title");
			startActivity(new Intent(this, JSKPScoreActivity.class).putExtra("title",title)
					.putExtra("kpId", kpId).putExtra("operName",operName).putExtra("operId", operId));
			finish();
		}
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Map<String,String> data = (Map<String, String>) parent.getItemAtPosition(position);
		// These locals shadow the fields: the selected teacher's operid and opername are sent in
		// place of the incoming ones, while kpId and title stay the same.
		String operId = data.get("operid");
		String operName = data.get("opername");
		String title = getIntent().getStringExtra("title");
		startActivity(new Intent(this, JSKPScoreActivity.class).putExtra("title",title)
				.putExtra("operId", operId).putExtra("operName",operName).putExtra("kpId", kpId));
		finish();
	}
	
}
