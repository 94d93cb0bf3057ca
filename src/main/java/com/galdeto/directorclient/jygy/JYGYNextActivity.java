/*
 * Shows one class's post list. The class's summary map arrives as the "data" extra and fills the
 * header texts and icon. Each fetch runs on its own thread and posts its JSON text to handler,
 * where Message.what picks the case: 0 binds the first page, 1 appends a page at the bottom, and 2
 * inserts refreshed rows at the top. onScroll keeps lastItem and isResreshable current, and
 * onScrollStateChanged uses them to decide when a bottom fetch may start. Tapping a row opens
 * JYGYShowActivity and clears that row's new-post marker.
 */
package com.galdeto.directorclient.jygy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.picupload.PublishedActivity;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.ExtendedListView;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JYGYNextActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ExtendedListView.OnRefreshListener {
	private ExtendedListView mListView;
	private JYGYNextAdapter mAdapter;
	private TextView tvClass;
	private TextView tvInfo;
	private TextView tvPost;
	private TextView tvReply;
	private ImageView ivIcon;
	private View footer1;
	private View footer2;
	/**
	 * Summary map of the class taken from the Intent; it supplies classid, addflag and the header
	 * values.
	 */
	private Map<String, String> data;
	/**
	 * Set by onScroll. A bottom fetch starts when it equals the adapter's row count, and row
	 * lastItem - 1 gives the id that the next page follows.
	 */
	private int lastItem;
	private Button btnAdd;
	private ProgressBar progress;
	/**
	 * Base list address. Each fetch appends either 0 or a row id, and the paging fetches add an
	 * updownflag after it.
	 */
	private String url;
	/**
	 * Only "1" shows the post button; the value is also passed on to the detail page.
	 */
	private String addFlag;
	private String classId;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private boolean isResreshable = true; // 是否允许刷新
	/**
	 * Once an empty bottom page clears it, nothing here sets it again, so footer2 stays for the
	 * rest of this activity.
	 */
	private boolean isMoreData = true; // 是否拥有更多数据
	/**
	 * Set before a bottom fetch starts and cleared by handler when the what 1 reply arrives, even
	 * a failed one, so only one bottom fetch runs at a time.
	 */
	private boolean isLoading = false; // 是否正在加载下一页

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jygy_next_list_main);
		setTitle("班级详情");
		// Callers must pass the class map as the "data" extra, because classid, addflag and the
		// header values below are all read from it.
		data = (Map<String, String>) getIntent().getSerializableExtra("data");
		// The user id comes from the "info" preferences under "yzid", with an empty default. The
		// row id is appended separately by each fetch.
		url = URLList.parse(URLList.URL_JYGY_NEXT, "classid", data.get("classid"),
				"xjid",
				getSharedPreferences("info", Context.MODE_PRIVATE).getString(
						"yzid", ""), "xjflag", "2", "disid", "0");
		System.out.println(url);
		// Must run before the header views, footers, button and progress bar are used below, since
		// it is what assigns them.
		setView();
		mListView = (ExtendedListView) findViewById(R.id.list1);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setonRefreshListener(this);
		// Footers are not rows: tapping one opens nothing.
		mListView.addFooterView(footer1, null, false);
		// The adapter has no rows until the first reply binds a list, and it is set on the list
		// view only at that point.
		mAdapter = new JYGYNextAdapter(this);

		progress.setVisibility(View.VISIBLE);
		// 接受Intent
		addFlag = data.get("addflag");
		classId = data.get("classid");
		if (addFlag.equals("1")) {
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(JYGYNextActivity.this,
							PublishedActivity.class);
					// Type 2 and the class id are the extras PublishedActivity gets from this
					// list; the detail page sends type 3 with a post id instead.
					intent.putExtra("type", 2);
					intent.putExtra("classid", data.get("classid"));
					startActivity(intent);
				}
			});
		}
		tvClass.setText(data.get("classname"));
		tvInfo.setText(data.get("title"));
		tvPost.setText(data.get("peoplecount"));
		tvReply.setText(data.get("replycount"));
		// 显示头像
		initImageLoader(this);
		imageLoader.displayImage(data.get("t_img"), ivIcon, options);
		// First page: 0 stands in for a row id, and msg.what keeps its default of 0, so handler
		// binds a fresh list.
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
		tvClass = (TextView) findViewById(R.id.className);
		tvInfo = (TextView) findViewById(R.id.classJs);
		tvPost = (TextView) findViewById(R.id.ztText);
		tvReply = (TextView) findViewById(R.id.htText);
		ivIcon = (ImageView) findViewById(R.id.touxiang);

		footer1 = this.getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);
		footer2 = this.getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer2, null);
		btnAdd = (Button) findViewById(R.id.btnSubmit);
		btnAdd.setBackgroundResource(R.drawable.button_title_fatie);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	public void initImageLoader(Context context) {

		// Options for the header icon only: no memory or disk cache, a one-second delay before
		// loading, and full-quality ARGB_8888 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty) // 当url为空时显示
				.showImageOnFail(R.drawable.ic_error)// 下载失败时显示
				.resetViewBeforeLoading(true)
				.delayBeforeLoading(1000).cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				// 设置显示图片的质量等级（最高ARGB_8888）
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The local data hides the field. It holds the tapped row's map, whose id and title open
		// the detail page together with addFlag and classId.
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		String s_id = data.get("id");
		String s_title = data.get("title");

		startActivity(new Intent(this, JYGYShowActivity.class)
				.putExtra("id", s_id).putExtra("title", s_title).putExtra("addFlag", addFlag).putExtra("classid", classId));
		// 将阅读过的帖子设为非红色
		mAdapter.removeItemRedflag(position-1);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches only when scrolling stops on the last adapter row, the previous bottom fetch
		// was not empty and none is on its way.
		if (scrollState == SCROLL_STATE_IDLE && lastItem == mAdapter.getCount()
				&& isMoreData && !isLoading) {
			isLoading = true;
			footer1.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					// Pages on from the id of row lastItem - 1, or from 0 when there are no rows.
					// For example, with 10 rows and lastItem 10, it asks after row 9's id with
					// updownflag=-1 and replies as what 1.
					String jsonString = NetworkDataLoader
							.getStringResFromUrl(url
									+ (mAdapter.getCount() == 0 ? "0"
											: mAdapter.getItem(
													lastItem - 1).get("id")) + "&updownflag=-1");
					System.out.println(url
							+ (mAdapter.getCount() == 0 ? "0"
									: mAdapter.getItem(
											lastItem - 1).get("id")));
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("jsonStr", jsonString);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}.start();

		}
		// Pull-down refresh is allowed only while list position 0 was on screen at the last
		// onScroll.
		mListView.setIsRefershable(isResreshable);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts back two from one past the last visible position. For example, first 0 with 12
		// visible gives 10, which matches a 10-row adapter and allows the bottom fetch.
		lastItem = firstVisibleItem + visibleItemCount - 2;
		if (firstVisibleItem == 0) {
			isResreshable = true;
		} else {
			isResreshable = false;
		}
	}

	@Override
	public void onRefresh() {
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(url
								+ (mAdapter.getCount() == 0 ? "0"
										: mAdapter.getItem(0).get("id")) + "&updownflag=1");
				Message msg = new Message();
				msg.what = 2;
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			if (msg.what == 1) {
				// Cleared before the null check, so a failed bottom fetch can be retried by
				// scrolling to the end again.
				isLoading = false;
			}
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
				// The refresh header and the loading footer stop, so the user can try again.
				mListView.onRefreshComplete();
				footer1.setVisibility(View.GONE);
			} else {
				// 将得到的jsonString解析成Map
				CommonJSONParser parser = new CommonJSONParser();
				// The local data hides the field. The reply's "List" entry maps keys to row maps.
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				if (msg.what == 1) {
					if (!data.isEmpty()) {
						// Keys are sorted before appending, so the rows of one page join in key
						// order.
						Object[] key_arr = data.keySet().toArray();
						System.out.println(data.isEmpty());
						Arrays.sort(key_arr);
						for (Object key : key_arr) {
							mAdapter.addData(data.get(key));
						}
						footer1.setVisibility(View.GONE);
					} else {
						// An empty page ends bottom paging: footer1 is replaced by footer2 and
						// isMoreData stays false.
						isMoreData = false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2, null, false);
					}
				} else if(msg.what == 2){
					if (!data.isEmpty()) {
						Object[] key_arr = data.keySet().toArray();
						System.out.println(data.isEmpty());
						System.out.println("this");
						Arrays.sort(key_arr);
						// Going through the sorted keys backwards while each row goes to index 0
						// leaves them on top in ascending order. For example, keys a, b, c insert
						// c, then b, then a, which gives a, b, c.
						for (int i = key_arr.length-1;i>=0;i--) {
							mAdapter.refreshData(data.get(key_arr[i]));
							
						}
						Toast.makeText(getApplicationContext(), "更新了"+data.size()+"条新帖子", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "没有新帖子", Toast.LENGTH_SHORT).show();
					}
				}else {
					// Any what other than 1 and 2 takes this branch; here that is the first load's
					// 0. It replaces the adapter's list and attaches the adapter.
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					Object[] key_arr = data.keySet().toArray();
					Arrays.sort(key_arr);
					for (Object key : key_arr) {
						list.add(data.get(key));
					}
					mAdapter.bindData(list);
					mListView.setAdapter(mAdapter);
				}
				// Runs for each non-null reply, ending the refresh header before the rows are
				// redrawn.
				mListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}
	};
}
