package com.galdeto.directorclient.imagepager;

import android.support.v4.view.ViewPager;

/**
 * Contract for an indicator bound to a HackyViewPager. As a page-change listener, it receives the
 * pager's paging events itself.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**Bind the indicator to a ViewPager.*/
	void setViewPager(HackyViewPager view);

	/**Bind the indicator to a ViewPager.*/
	void setViewPager(HackyViewPager view, int initialPosition);

	/**Set the current page.*/
	void setCurrentItem(int item);

	/**Set a page change listener.*/
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**Notify the indicator that the data has changed.*/
	void notifyDataSetChanged();
	
}
