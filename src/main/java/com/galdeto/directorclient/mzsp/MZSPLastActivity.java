/*
 * Shows the dishes offered for one department, year, week, day and type in a grid, lets the user
 * mark them, and uploads the marked dish ids. onCreate reads the extras and calls seturl(1, ...),
 * which fetches the list on a worker thread. The handler then parses the reply on the main thread
 * and binds it, with minfo, to the adapter. The submit button calls seturl(2, ...) with the
 * adapter's ids, and a successful save reopens MZSPNextActivity for the same department and week,
 * then finishes. The back button and back key return there without saving.
 */
package com.galdeto.directorclient.mzsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MZSPLastActivity extends Activity implements
		android.widget.AdapterView.OnItemClickListener {

	private MZSPLastAdapter mAdapter;
	private GridView mGistView;
	private Button add, back;
	private String url;
	private String depid, week, year, day, depname, type;
	private ProgressBar progress;
	/**
	 * Replaced in onCreate by the serialized "minfo" extra, which is null when the caller did not
	 * supply one; it is only passed on to the adapter's bindData.
	 */
	private ArrayList<Map<String, String>> minfo = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mzsp_last_main);
		setTitle("每周食谱");
		setView();
		year = getIntent().getStringExtra("year");
		week = getIntent().getStringExtra("week");
		day = getIntent().getStringExtra("day");
		type = getIntent().getStringExtra("type");
		depid = getIntent().getStringExtra("depId");
		depname = getIntent().getStringExtra("title");
		minfo = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("minfo");
		// Created before any data arrives so the submit listener can reach it, but it is only
		// attached to the grid once the list response has been bound.
		mAdapter = new MZSPLastAdapter(MZSPLastActivity.this);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getIds returns the array the adapter filled during its last full render; seturl
				// blanks duplicate entries of that same array in place before sending.
				seturl(2, depid, mAdapter.getIds(), type, day, week, year);
				progress.setVisibility(View.VISIBLE);
			}
		});
		// Covers the initial list load; the handler hides it again whatever the reply was.
		progress.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MZSPLastActivity.this, MZSPNextActivity.class)
							.putExtra("title", depname)
							.putExtra("depId", depid)
							.putExtra("c_year",year)
							.putExtra("c_week", week)
							.putExtra("day", day));
					MZSPLastActivity.this.finish();
			}
		});
		// Mode 1 makes the handler bind the reply to the grid instead of treating it as a save
		// result.
		seturl(1, depid, null, type, day, week, year);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on; it goes to the same screen and extras as the back button.
		// The method returns false for every key, so no event is reported as handled.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				startActivity(new Intent(MZSPLastActivity.this, MZSPNextActivity.class)
							.putExtra("title", depname)
							.putExtra("depId", depid)
							.putExtra("c_year",year)
							.putExtra("c_week", week)
							.putExtra("day", day));
				finish();
		}
			break;
		}
		return false;
	}

	/**
	 * what selects the request: 1 builds the list URL and ignores cdstr, any other value builds
	 * the save URL and reads the first five entries of cdstr, which must then be non-null.
	 */
	private void seturl(final int what, final String depid, final String[] cdstr,
			final String type, final String day, final String week,
			final String year) {
		getSharedPreferences("info", MODE_PRIVATE);
		if (what == 1) {
			url = URLList.parse(URLList.URL_MZSP_LIST, "depid", depid, "year",
					year, "week", week, "day", day, "type",type);
		} else {
			String id = "";
			// blank out duplicate ids so each dish is sent only once
			for (int q = 0; q < 5; q++) {
				for (int p = 0; p < 5; p++) {
					if (cdstr[p].equals(cdstr[q])) {
						if (p != q) {
							cdstr[p] = "";
						}
					}
				}
			}
			// Joins the surviving ids, each followed by "$"; for example {"a","b","","c","",...}
			// gives "a$b$c$".
			for (int i = 0; i < 5; i++) {
				if(!cdstr[i].equals(""))
				id = id + cdstr[i] + "$";
			}
			url = URLList.parse(URLList.URL_MZSP_SAVE, "depid", depid, "year",
					year, "week", week, "cdstr", id, "day", day, "type",type);
		}
		System.out.println("URL-------->" + url);
		// The request runs off the main thread, and its result reaches the UI only through
		// handler, which was created on the main thread; the depid put in the bundle is not read
		// there.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("jsonStr", jsonString);
				data.putString("depid", depid);
				msg.what = what;
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final String jsonStr = msg.getData().getString("jsonStr");
			// The flag from VerificationTool decides between the failure toast and parsing; any
			// other code falls through with nothing but the progress bar change.
			int flag = VerificationTool.checkIfNotNull(jsonStr);

			switch (flag) {

			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(MZSPLastActivity.this.getApplicationContext(),
						"网络访问失败", Toast.LENGTH_SHORT).show();
				break;

			case CodeList.VERIFY_OK:

				CommonJSONParser parser = new CommonJSONParser();
				final Map<String, Object> map = parser.parse(jsonStr);

				if (msg.what == 1) {
					// In list mode the dishes are under "info"; bindData also preselects rows
					// whose "flag" is "1".
					final List<Map<String, String>> list = (List<Map<String, String>>) map
							.get("info");
					mAdapter.bindData(list, minfo);
					mGistView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}else if(msg.what == 2){
					Toast.makeText(MZSPLastActivity.this.getApplicationContext(),
							"上传成功", Toast.LENGTH_SHORT).show();
					// After a successful save the user returns to MZSPNextActivity with the same
					// department, year, week and day, and this screen finishes so back does not
					// return to it.
					startActivity(new Intent(MZSPLastActivity.this,
							MZSPNextActivity.class).putExtra("title", depname)
							.putExtra("depId", depid).putExtra("c_year",year)
							.putExtra("c_week", week).putExtra("day", day));
					MZSPLastActivity.this.finish();
				}

				break;
			default:
				break;
			}
			// Runs for every outcome, including failure and unknown codes.
			progress.setVisibility(View.GONE);
		}
	};

	public void th(String urla) {
	}

	public void setView() {
		mGistView = (GridView) findViewById(R.id.mGridView);
		mGistView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGistView.setOnItemClickListener(this);
		add = (Button) findViewById(R.id.btnSubmit);
		back = (Button) findViewById(R.id.btnBack);
		add.setVisibility(View.VISIBLE);
		add.setBackgroundResource(R.drawable.button_title_yes);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		mAdapter.setSelect(position);
		if(mAdapter.getadd() == 4){
			Toast.makeText(getApplicationContext(), "已经满了", Toast.LENGTH_SHORT).show();
		}
		// The redraw makes getView rebuild the adapter's ids array and counters from the new
		// selection.
		mAdapter.notifyDataSetChanged();
	}
}
