/*
 * Shows the replies of one post, taking its id, title and add flag from Intent extras. The first
 * page is fetched on a thread with 0 appended to the URL. Later pages are fetched when scrolling
 * stops at the end, starting from the last row's id. handler binds or appends the rows on the main
 * thread according to msg.what (0 for the first page, 1 for the next). After an empty page the
 * footer switches to footer2, and refreshFlag lets onResume turn paging back on.
 */
package com.galdeto.directorclient.jygy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.picupload.PublishedActivity;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JYGYShowActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private TextView btTv; // 标题TextView
	private ListView mListView;
	private JYGYShowAdapter mAdapter;
	private View footer1;
	private View footer2;
	/**
	 * Cleared by an empty page and set again in onResume while refreshFlag is up.
	 */
	private boolean isMoreData = true;
	private boolean isLoading = false;
	/**
	 * Index of the last visible position. With 10 rows the footer sits at position 10, so lastItem
	 * reaches getCount() once the footer is on screen.
	 */
	private int lastItem;
	private Button btnAdd;
	private String addFlag;
	private ProgressBar progress;
	private String url;
	/**
	 * Raised when an empty page swaps the footers, so that the next onResume restores footer1 and
	 * paging.
	 */
	private boolean refreshFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jygy_third_list_main);
		setTitle("帖子详情");
		setView(); //绑定TextView等控件
		// Callers must send "addFlag"; only "1" shows the reply button.
		addFlag = getIntent().getStringExtra("addFlag");
		if(addFlag.equals("1")){
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 3, this post's id and the class id are the extras handed to
					// PublishedActivity.
					startActivity(new Intent(JYGYShowActivity.this,PublishedActivity.class).putExtra("type", 3).putExtra("id", getIntent().getStringExtra("id"))
							.putExtra("classid", getIntent().getStringExtra("classid")));
					
				}
			});
		}
		
		btTv.setText(getIntent().getStringExtra("title"));
		mListView.setOnScrollListener(this);
		mListView.addFooterView(footer1);
		url = URLList.parse(URLList.URL_JYGY_SHOW,
				"id", getIntent().getStringExtra("id"), "xjid",
				getSharedPreferences("info", Context.MODE_PRIVATE).getString(
						"yzid", ""), "xjflag", "2", "disid", "0");
		mAdapter = new JYGYShowAdapter(this);
		progress.setVisibility(View.VISIBLE);
		// First page: 0 stands in for a row id, and what keeps its default of 0, so handler binds
		// the list.
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url+"0");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.listA);
		btTv = (TextView) findViewById(R.id.btTv);
		btnAdd = (Button)findViewById(R.id.btnSubmit);
		btnAdd.setBackgroundResource(R.drawable.button_title_fatie);

		footer1 = this.getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);
		footer2 = this.getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer2, null);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(refreshFlag){
			refreshFlag = false;
			isMoreData = true;
			mListView.removeFooterView(footer2);
			mListView.addFooterView(footer1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches only when no bottom fetch is on its way.
		if (scrollState == SCROLL_STATE_IDLE && lastItem == mAdapter.getCount()
				&& isMoreData && !isLoading) {
			isLoading = true;
			footer1.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					// Pages on from the id of row lastItem - 1. For example, with 10 rows it uses
					// row 9's id with updownflag=-1 and replies as what 1.
					String jsonString = NetworkDataLoader
							.getStringResFromUrl(url
									+ mAdapter.getItem(lastItem - 1).get("id")+ "&updownflag=-1");
					System.out.println(url
							+ mAdapter.getItem(lastItem - 1).get("id")
							);
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("jsonStr", jsonString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}.start();

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 3 with 8 visible gives 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			if (msg.what == 1) {
				// Cleared before the null check, so a failed page can be fetched again by
				// scrolling to the end.
				isLoading = false;
			}
			// On failure only footer1 is hidden and the paging flags stay as they are, so
			// scrolling to the end again retries.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
				footer1.setVisibility(View.GONE);
			} else {
				// 将得到的jsonString解析成Map
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				if (msg.what == 1) {
					if (!data.isEmpty()) {
						Object[] key_arr = data.keySet().toArray();
						System.out.println(data.isEmpty());
						Arrays.sort(key_arr);
						for (Object key : key_arr) {
							mAdapter.addData(data.get(key));
						}
						footer1.setVisibility(View.GONE);
					} else {
						// An empty page swaps footer1 for footer2 and raises refreshFlag for
						// onResume.
						isMoreData = false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2);
						refreshFlag = true;
					}
				} else {
					// Any what other than 1, here the first load's 0, replaces the adapter's list
					// in sorted key order and attaches the adapter.
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					Object[] key_arr = data.keySet().toArray();
					Arrays.sort(key_arr);
					for (Object key : key_arr) {
						list.add(data.get(key));
					}
					mAdapter.bindData(list);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}
	};
}
