/*
 * Shows a four-page swipeable help guide and closes when the button on the last page is tapped.
 * onCreate inflates the same page layout four times, gives each page its own picture, and
 * highlights the indicator dot that matches its position. It keeps the pages in pageViews and
 * hands them to a ViewPager held in a separately inflated main layout. The inner adapter serves
 * these prebuilt views by position, and the page-change listener does nothing.
 */
package com.galdeto.directorclient.sz;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.galdeto.directorclient.R;

import java.util.ArrayList;


public class ViewPagerActivity extends Activity implements View.OnClickListener {

	/**
	 * The four page views are created once in onCreate and reused by the adapter as pages scroll
	 * in and out.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Reassigned for each page while it is built, so after onCreate these point at the fourth
	 * page's views.
	 */
	private ImageView ivImage, ivImageFlag1, ivImageFlag2, ivImageFlag3,
			ivImageFlag4, ivImageBtn;
	private ViewGroup main;
	private ViewPager viewPager;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception while building the pages is printed and not rethrown, leaving whatever
		// content view was last set.
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.helpermain);

			inflater = getLayoutInflater();
			pageViews = new ArrayList<View>();

			// The ViewPager is looked up in this separate instance, which replaces the earlier
			// content view when setContentView(main) runs below.
			main = (ViewGroup) inflater.inflate(R.layout.helpermain, null);

			View nav01 = inflater.inflate(R.layout.helper, null);

			ivImage = (ImageView) nav01.findViewById(R.id.ivImage);
			
			ivImageFlag1 = (ImageView) nav01.findViewById(R.id.ivImageFlag1);
			ivImageFlag2 = (ImageView) nav01.findViewById(R.id.ivImageFlag2);
			ivImageFlag3 = (ImageView) nav01.findViewById(R.id.ivImageFlag3);
			ivImageFlag4 = (ImageView) nav01.findViewById(R.id.ivImageFlag4);
			ivImageBtn = (ImageView) nav01.findViewById(R.id.ivImageBtn);

			ivImage.setBackgroundResource(R.drawable.help_first);
			// Each page highlights its own position among the four dots; this first page
			// highlights dot 1.
			ivImageFlag1.setBackgroundResource(R.drawable.help_flag_focused);
			ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
			
			// The finish button is hidden on the first three pages.
			ivImageBtn.setVisibility(View.INVISIBLE);

			pageViews.add(nav01);

			View nav02 = inflater.inflate(R.layout.helper, null);

			ivImage = (ImageView) nav02.findViewById(R.id.ivImage);
			ivImageFlag1 = (ImageView) nav02.findViewById(R.id.ivImageFlag1);
			ivImageFlag2 = (ImageView) nav02.findViewById(R.id.ivImageFlag2);
			ivImageFlag3 = (ImageView) nav02.findViewById(R.id.ivImageFlag3);
			ivImageFlag4 = (ImageView) nav02.findViewById(R.id.ivImageFlag4);
			ivImageBtn = (ImageView) nav02.findViewById(R.id.ivImageBtn);

			ivImage.setBackgroundResource(R.drawable.help_second);
			ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag2.setBackgroundResource(R.drawable.help_flag_focused);
			ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
			
			ivImageBtn.setVisibility(View.INVISIBLE);

			pageViews.add(nav02);

			View nav03 = inflater.inflate(R.layout.helper, null);

			ivImage = (ImageView) nav03.findViewById(R.id.ivImage);
			ivImageFlag1 = (ImageView) nav03.findViewById(R.id.ivImageFlag1);
			ivImageFlag2 = (ImageView) nav03.findViewById(R.id.ivImageFlag2);
			ivImageFlag3 = (ImageView) nav03.findViewById(R.id.ivImageFlag3);
			ivImageFlag4 = (ImageView) nav03.findViewById(R.id.ivImageFlag4);
			ivImageBtn = (ImageView) nav03.findViewById(R.id.ivImageBtn);
			ivImage.setBackgroundResource(R.drawable.help_third);
			ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag3.setBackgroundResource(R.drawable.help_flag_focused);
			ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
			
			// The listener is attached on page three, but the button stays invisible there, so it
			// receives no taps.
			ivImageBtn.setOnClickListener(this);
			ivImageBtn.setVisibility(View.INVISIBLE);

			pageViews.add(nav03);

			View nav04 = inflater.inflate(R.layout.helper, null);

			ivImage = (ImageView) nav04.findViewById(R.id.ivImage);
			ivImageFlag1 = (ImageView) nav04.findViewById(R.id.ivImageFlag1);
			ivImageFlag2 = (ImageView) nav04.findViewById(R.id.ivImageFlag2);
			ivImageFlag3 = (ImageView) nav04.findViewById(R.id.ivImageFlag3);
			ivImageFlag4 = (ImageView) nav04.findViewById(R.id.ivImageFlag4);
			ivImageBtn = (ImageView) nav04.findViewById(R.id.ivImageBtn);
			ivImage.setBackgroundResource(R.drawable.help_fourth);
			ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
			ivImageFlag4.setBackgroundResource(R.drawable.help_flag_focused);
			
			ivImageBtn.setOnClickListener(this);
			// Only the last page shows the button that ends the guide.
			ivImageBtn.setVisibility(View.VISIBLE);

			pageViews.add(nav04);

			viewPager = (ViewPager) main.findViewById(R.id.helperviewpager);

			setContentView(main);

			viewPager.setAdapter(new GuidePageAdapter());
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		// Both buttons with listeners share this id, so any tap on them finishes the guide.
		switch (v.getId()) {
		case R.id.ivImageBtn:
			finish();
			break;
		}
	}

	/**
	 * Serves the prebuilt views: each position maps to the entry at the same index in pageViews.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check is enough because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// PagerAdapter's default returns POSITION_UNCHANGED, so pages are never reordered or
			// dropped when the data changes.
			return super.getItemPosition(object);
		}

		/**
		 * Removes the view from the pager but keeps it in pageViews, so instantiateItem can add
		 * the same view back later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		/**
		 * Adds the stored view for this position to the pager and returns that view as the page
		 * key.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved, and restoreState ignores its input to match.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}

	/**
	 * The callbacks are empty because each page's dots are fixed when it is built, so nothing
	 * needs updating on a swipe.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

		}
	}
}
