/*
 * Shows one department's menu as seven swipeable day pages, each split into five meal blocks.
 * onCreate reads the department, year, week and starting day from the intent, fetches JSON on a
 * worker thread and hands the string to the main-thread handler. When the response holds entries,
 * the handler wires up the radio tabs and the pager, inflates the seven pages and jumps to the
 * requested day. Tabs and pages mirror each other: a selected page clicks its tab, and a checked
 * tab slides the indicator and selects its page. Tapping a meal block opens MZSPLastActivity for
 * that day and meal and closes this screen.
 */
package com.galdeto.directorclient.mzsp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;

import java.util.ArrayList;
import java.util.Map;

public class MZSPNextActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3,
			mRadioButton4, mRadioButton5, mRadioButton6, mRadioButton7;
	private ImageView mImageView;
	private ProgressBar progress;
	/**
	 * Filled from the intent in onCreate. depname, depid, year and weekday are passed on to
	 * MZSPLastActivity when a meal block is tapped, and days holds the 1-based day to open first.
	 */
	private String url = "", depid = "",depname="", year = "", weekday = "", day = "";
	/**
	 * week1 to week7 hold the index in data of the entry whose weekday is "1" to "7". The value 9
	 * means no entry was found for that weekday, and instantiateItem then shows an empty day.
	 */
	private int week1 = 9, week2 = 9, week3 = 9, week4 = 9, week5 = 9,
			week6 = 9, week7 = 9, days = 0;
	/**
	 * Entries of the response's info array, each read as a map with a weekday string and a cpinfo
	 * list. Replaced once, when the handler gets a Result other than "0".
	 */
	private ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * w1 is scratch space for instantiateItem and holds the cpinfo list of the page being built.
	 */
	private ArrayList<Map<String, String>> w1 = new ArrayList<Map<String, String>>(),
			zc = new ArrayList<Map<String, String>>(), wc = new ArrayList<Map<String, String>>(),
			nt = new ArrayList<Map<String, String>>(), jc1 = new ArrayList<Map<String, String>>(),
			jc2 = new ArrayList<Map<String, String>>();
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views even
	 * though the message is sent from the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The worker puts the raw response under jsonStr. A null value stands for a failed
			// download and only shows a toast.
			String jsonStr = msg.getData().getString("jsonStr");
			if (null == jsonStr) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Object> map = parser.parse(jsonStr);
				// A Result of "0" means there is nothing to show, so the pager never gets an
				// adapter and stays blank.
				if (((String) map.get("Result")).equals("0")) {
					Toast.makeText(getApplicationContext(), "没有内容",
							Toast.LENGTH_SHORT).show();
				} else {
					data = (ArrayList<Map<String, Object>>) map.get("info");
					System.out.println(data);
					// Listeners are attached before the pager gets its adapter and page, so the
					// setCurrentItem below already reaches MyPagerOnPageChangeListener and syncs
					// the tab.
					iniListener();
					iniVariable();
					// The day extra is 1-based while pages are 0-based: day "3" opens page 2,
					// whose onPageSelected clicks mRadioButton3. For day "1" the pager is already
					// on page 0, so no page event fires and tab 1 stays as it was checked in
					// onCreate.
					mViewPager.setCurrentItem(days - 1);
				}
			}
			// Reached on every path that finishes handling, so the spinner shown in onCreate goes
			// away after a failure, an empty result or a loaded week.
			progress.setVisibility(View.GONE);
		};
	};
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private float mCurrentCheckedRadioLeft;
	private HorizontalScrollView mHorizontalScrollView;
	private Map<String, String> kc;
	private MZSPNextAdapter mAdapter1,mAdapter2,mAdapter3,mAdapter4,mAdapter5;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kcb_main);
		depname = getIntent().getStringExtra("title");
		setTitle(depname);
		// Must run after setContentView and before progress is shown below, since it is where
		// progress gets its view.
		setView();
		depid = getIntent().getStringExtra("depId");
		year = getIntent().getStringExtra("c_year");
		// Integer.parseInt throws NumberFormatException when the day extra is missing or not a
		// decimal number, so callers must send it.
		days = Integer.parseInt(getIntent().getStringExtra("day"));
		weekday = getIntent().getStringExtra("c_week");
		url = URLList.parse(URLList.URL_MZSP_NEXT, "depId", depid, "year", year, "weekday", weekday);
		progress.setVisibility(View.VISIBLE);
		mAdapter1 = new MZSPNextAdapter(this);
		mAdapter2 = new MZSPNextAdapter(this);
		mAdapter3 = new MZSPNextAdapter(this);
		mAdapter4 = new MZSPNextAdapter(this);
		mAdapter5 = new MZSPNextAdapter(this);
		// Network access runs off the main thread, and the result comes back only through handler,
		// the single place that applies the data to the views.
		new Thread(){
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
		System.out.println(kc);

		// Runs in the same onCreate call as the thread start. The handler's message cannot be
		// processed on the main thread until onCreate returns, so the views are found before the
		// handler uses them.
		iniController();
		// No change listener is attached yet, so checking tab 1 here neither animates the
		// indicator nor moves the pager. It only sets the starting offset read on the next line.
		mRadioButton1.setChecked(true);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

	/**
	 * Inflates one view per day from the seven layouts. MyPagerAdapter takes its count from this
	 * list and reuses the same view objects each time a page is rebuilt.
	 */
	private void iniVariable() {
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.layout_1, null));
		mViews.add(getLayoutInflater().inflate(R.layout.layout_2, null));
		mViews.add(getLayoutInflater().inflate(R.layout.layout_3, null));
		mViews.add(getLayoutInflater().inflate(R.layout.layout_4, null));
		mViews.add(getLayoutInflater().inflate(R.layout.layout_5, null));
		mViews.add(getLayoutInflater().inflate(R.layout.layout_6, null));
		mViews.add(getLayoutInflater().inflate(R.layout.layout_7, null));
		mViewPager.setAdapter(new MyPagerAdapter());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch slides mImageView from its last offset to the checked tab's rdo dimension
		// over 100 ms. fillAfter keeps the indicator at the end point, since a view animation does
		// not move the view itself.
		AnimationSet animationSet = new AnimationSet(true);
		Log.i("zj", "checkedid=" + checkedId);

		if (checkedId == R.id.btn1) {
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo1), 0, 0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);

			// Selecting the page the pager is already on does not fire onPageSelected again, which
			// keeps the tab-to-page and page-to-tab updates from looping.
			mViewPager.setCurrentItem(0);
		} else if (checkedId == R.id.btn2) {

			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo2), 0, 0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);

			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.btn3) {

			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo3), 0, 0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);

			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn4) {

			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo4), 0, 0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);

			mViewPager.setCurrentItem(3);
		} else if (checkedId == R.id.btn5) {

			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo5), 0, 0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);

			mViewPager.setCurrentItem(4);
		} else if (checkedId == R.id.btn6) {

			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo6), 0, 0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);

			mViewPager.setCurrentItem(5);
		} else if (checkedId == R.id.btn7) {

			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo7), 0, 0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);

			mViewPager.setCurrentItem(6);
		}
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 更新当前蓝色横条距离左边应该移动的距离
		Log.i("zj", "getCurrentCheckedRadioLeft="
				+ getCurrentCheckedRadioLeft());
		Log.i("zj",
				"getDimension=" + getResources().getDimension(R.dimen.rdo3));
		// Scrolls the tab strip so the checked tab's offset lands rdo3 from its left edge. With
		// rdo5 at 400 px and rdo3 at 200 px it scrolls to 200. A tab whose offset is below rdo3
		// gives a negative target, which HorizontalScrollView clamps to 0.
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
				- (int) getResources().getDimension(R.dimen.rdo3), 0);

	}

	/**
	 * 获取当前选中项照片标志图片应该移动的距离
	 * 
	 */
	private float getCurrentCheckedRadioLeft() {
		// Tests the buttons in order and returns the pixel dimension for the first checked one, or
		// 0 when none is checked.
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			return getResources().getDimension(R.dimen.rdo5);
		} else if (mRadioButton6.isChecked()) {
			return getResources().getDimension(R.dimen.rdo6);
		} else if (mRadioButton7.isChecked()) {
			return getResources().getDimension(R.dimen.rdo7);
		}
		return 0;
	}

	/**
	 * Called only from the handler after data has loaded, so tab taps before then do not change
	 * the pager.
	 */
	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/**
	 * Must run before any use of the buttons, mImageView or mViewPager, which are all null until
	 * this lookup.
	 */
	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);
		mRadioButton5 = (RadioButton) findViewById(R.id.btn5);
		mRadioButton6 = (RadioButton) findViewById(R.id.btn6);
		mRadioButton7 = (RadioButton) findViewById(R.id.btn7);

		mImageView = (ImageView) findViewById(R.id.img1);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {


		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


		}

		@Override
		public void onPageSelected(int position) {

			// A swipe selects the page first. performClick then checks the matching tab, and
			// onCheckedChanged moves the indicator and scrolls the strip. Clicking a tab that is
			// already checked changes nothing.
			if (position == 0) {
				mRadioButton1.performClick();// 触发RadioButton1的选择
			} else if (position == 1) {
				mRadioButton2.performClick();// 触发RadioButton2的选择
			} else if (position == 2) {
				mRadioButton3.performClick();// 触发RadioButton3的选择
			} else if (position == 3) {
				mRadioButton4.performClick();// 触发RadioButton4的选择
			} else if (position == 4) {
				mRadioButton5.performClick();// 触发RadioButton5的选择
			} else if (position == 5) {
				mRadioButton6.performClick();// 触发RadioButton6的选择
			} else if (position == 6) {
				mRadioButton7.performClick();// 触发RadioButton7的选择
			}

		}
	}

	/**
	 * ViewPager中的适配器类
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Detaches the page view but keeps it in mViews, so instantiateItem can attach the same
		 * object again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {

			// Seven once iniVariable has run, and the adapter is only set after that.
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Rescans all entries each time a page is built and records, for each weekday from "1"
			// to "7", the index of the last entry that carries it. The results stay in the week
			// fields between calls.
			for (int i = 0; i < data.size(); i++) {
				if(data.get(i).get("weekday").equals("1")){
					week1 = i;
					System.out.println(week1);
				}
				if(data.get(i).get("weekday").equals("2")){
					week2 = i;
					System.out.println(week2);
				}
				if(data.get(i).get("weekday").equals("3")){
					week3 = i;
					System.out.println(week3);
				}
				if(data.get(i).get("weekday").equals("4")){
					week4 = i;
					System.out.println(week4);
				}
				if(data.get(i).get("weekday").equals("5")){
					week5 = i;
					System.out.println(week5);
				}
				if(data.get(i).get("weekday").equals("6")){
					week6 = i;
					System.out.println(week6);
				}
				if(data.get(i).get("weekday").equals("7")){
					week7 = i;
					System.out.println(week7);
				}
			}
			
			// Picks the entry for weekday position + 1: page 0 uses week1 and page 6 uses week7. A
			// value of 9 gives an empty list instead of reading data.
			switch (position) {
			case 0:
				if(week1!=9){
					w1 = (ArrayList<Map<String, String>>) data.get(week1).get("cpinfo");
				}else{
					w1 = new ArrayList<Map<String,String>>();
				}
				break;
			case 1:
				if(week2!=9){
					w1 = (ArrayList<Map<String, String>>) data.get(week2).get("cpinfo");
				}else{
					w1 = new ArrayList<Map<String,String>>();
				}
				break;
			case 2:
				if(week3!=9){
					w1 = (ArrayList<Map<String, String>>) data.get(week3).get("cpinfo");
				}else{
					w1 = new ArrayList<Map<String,String>>();
				}
				break;
			case 3:
				if(week4!=9){
					w1 = (ArrayList<Map<String, String>>) data.get(week4).get("cpinfo");
				}else{
					w1 = new ArrayList<Map<String,String>>();
				}
				break;
			case 4:
				if(week5!=9){
					w1 = (ArrayList<Map<String, String>>) data.get(week5).get("cpinfo");
				}else{
					w1 = new ArrayList<Map<String,String>>();
				}
				break;
			case 5:
				if(week6!=9){
					w1 = (ArrayList<Map<String, String>>) data.get(week6).get("cpinfo");
				}else{
					w1 = new ArrayList<Map<String,String>>();
				}
				break;
			case 6:
				if(week7!=9){
					w1 = (ArrayList<Map<String, String>>) data.get(week7).get("cpinfo");
				}else{
					w1 = new ArrayList<Map<String,String>>();
				}
				break;

			default:
				break;
			}
			
			// Each page gets its own five meal lists, adapters and day, which its grids and block
			// listeners keep, so a page shows and edits its own day's meals.
			final ArrayList<Map<String, String>> zc = new ArrayList<Map<String, String>>(),
					wc = new ArrayList<Map<String, String>>(), nt = new ArrayList<Map<String, String>>(),
					jc1 = new ArrayList<Map<String, String>>(), jc2 = new ArrayList<Map<String, String>>();
			final MZSPNextAdapter mAdapter1 = new MZSPNextAdapter(MZSPNextActivity.this),
					mAdapter2 = new MZSPNextAdapter(MZSPNextActivity.this), mAdapter3 = new MZSPNextAdapter(MZSPNextActivity.this),
					mAdapter4 = new MZSPNextAdapter(MZSPNextActivity.this), mAdapter5 = new MZSPNextAdapter(MZSPNextActivity.this);
			System.out.println("第"+(position+1)+"天的菜谱——————————"+w1);
			// Sorts the day's dishes by their cptype label into the five meal lists, in the order
			// breakfast, lunch, dinner and the two extra meals. Dishes with any other label do not
			// appear on the page.
			for (int i = 0; i < w1.size(); i++) {
				switch (w1.get(i).get("cptype")) {
				case "早餐":
					zc.add(w1.get(i));
					break;
				case "午餐":
					wc.add(w1.get(i));
					break;
				case "晚餐":
					nt.add(w1.get(i));
					break;
				case "加餐1":
					jc1.add(w1.get(i));
					break;
				case "加餐2":
					jc2.add(w1.get(i));
					break;

				default:
					break;
				}
			}
			// The 1-based day number of this page, captured by the five click listeners below and
			// sent as the day extra.
			final String day =(position+1)+"";
			System.out.println("早餐————————"+zc);
			System.out.println("午餐————————"+wc);
			System.out.println("晚餐————————"+nt);
			System.out.println("加餐1————————"+jc1);
			System.out.println("加餐2————————"+jc2);
			// Looked up inside this page's own view, since all seven layouts use the same ids.
			RelativeLayout rel_zaocan = (RelativeLayout) mViews.get(position).findViewById(
					R.id.rel_zaocan);
			RelativeLayout rel_wucan = (RelativeLayout) mViews.get(position).findViewById(
					R.id.rel_wucan);
			RelativeLayout rel_wancan = (RelativeLayout) mViews.get(position).findViewById(
					R.id.rel_wancan);
			RelativeLayout rel_jiacan1 = (RelativeLayout) mViews.get(position).findViewById(
					R.id.rel_jiacan1);
			RelativeLayout rel_jiacan2 = (RelativeLayout) mViews.get(position).findViewById(
					R.id.rel_jiacan2);
			GridView gdzc = (GridView) mViews.get(position).findViewById(R.id.zcGridView);
			// A fresh adapter is bound every time the page is built, which replaces whatever the
			// grid showed when the view was last attached.
			mAdapter1.bindData(zc);
			gdzc.setAdapter(mAdapter1);
			mAdapter1.notifyDataSetChanged();
			rel_zaocan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the block's dish list and a meal type, "1" to "5" in the order of the
					// blocks here. Year and week go under the keys year and week, while this
					// activity reads c_year and c_week. finish() then removes this screen from the
					// back stack.
					startActivity(new Intent(MZSPNextActivity.this,MZSPLastActivity.class)
					.putExtra("title", depname).putExtra("depId", depid).putExtra("year", year)
					.putExtra("week", weekday).putExtra("day", day).putExtra("minfo", zc).putExtra("type", "1"));
					finish();
				}
			});
			GridView gdwc = (GridView) mViews.get(position).findViewById(R.id.wcGridView);
			mAdapter2.bindData(wc);
			gdwc.setAdapter(mAdapter2);
			mAdapter2.notifyDataSetChanged();
			rel_wucan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MZSPNextActivity.this,MZSPLastActivity.class)
					.putExtra("title", depname).putExtra("depId", depid).putExtra("year", year)
					.putExtra("week", weekday).putExtra("day", day).putExtra("minfo", wc).putExtra("type", "2"));
					finish();
				}
			});
			GridView gdnt = (GridView) mViews.get(position).findViewById(R.id.ntGridView);
			mAdapter3.bindData(nt);
			gdnt.setAdapter(mAdapter3);
			mAdapter3.notifyDataSetChanged();
			rel_wancan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MZSPNextActivity.this,MZSPLastActivity.class)
					.putExtra("title", depname).putExtra("depId", depid).putExtra("year", year)
					.putExtra("week", weekday).putExtra("day", day).putExtra("minfo", nt).putExtra("type", "3"));
					finish();
				}
				
			});
			GridView gdjc1 = (GridView) mViews.get(position).findViewById(R.id.jc1GridView);
			mAdapter4.bindData(jc1);
			gdjc1.setAdapter(mAdapter4);
			mAdapter4.notifyDataSetChanged();
			rel_jiacan1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MZSPNextActivity.this,MZSPLastActivity.class)
					.putExtra("title", depname).putExtra("depId", depid).putExtra("year", year)
					.putExtra("week", weekday).putExtra("day", day).putExtra("minfo", jc1).putExtra("type", "4"));
					finish();					
				}
			});
			GridView gdjc2 = (GridView) mViews.get(position).findViewById(R.id.jc2GridView);
			mAdapter5.bindData(jc2);
			gdjc2.setAdapter(mAdapter5);
			mAdapter5.notifyDataSetChanged();
			rel_jiacan2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MZSPNextActivity.this,MZSPLastActivity.class)
					.putExtra("title", depname).putExtra("depId", depid).putExtra("year", year)
					.putExtra("week", weekday).putExtra("day", day).putExtra("minfo", jc2).putExtra("type", "5"));
					finish();	
				}
			});
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so after recreation the visible day comes from
			// the day extra again.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	@Override
	public void setView() {
		// Only the progress bar is looked up here; the tabs, indicator, scroll strip and pager
		// come from iniController.
		progress = (ProgressBar) findViewById(R.id.progress);
	}

}
