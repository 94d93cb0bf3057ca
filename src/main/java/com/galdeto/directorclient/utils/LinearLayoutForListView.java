/*
 * Vertical layout that stands in for a list inside a scrolling parent by creating every adapter
 * row up front, without recycling.
 */
package com.galdeto.directorclient.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 可放入ScrollView的列表：按适配器一次加入全部行，点击监听设在每一行上(行以位置为tag).
 */
public class LinearLayoutForListView extends LinearLayout {

	private OnClickListener onClickListener;

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, this);
			// Rows get the listener stored at this moment, so setOnClickListener has to be called
			// before setAdapter; the layout itself never receives the listener.
			row.setOnClickListener(onClickListener);
			addView(row);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.onClickListener = listener;
	}
}
