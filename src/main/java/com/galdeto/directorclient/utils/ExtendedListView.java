/*
 * Pull-to-refresh list. A hidden text header is added on construction, and onTouchEvent measures a
 * downward drag; when it is released past the threshold, the list is marked refreshing and the
 * listener is called. Tracking happens only while the owner has made the list refreshable, no
 * refresh is running and a listener is set. onRefreshComplete clears the flag and hides the
 * header, and every event is still passed on to ListView.
 */
package com.galdeto.directorclient.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：自带一个列表头；可刷新时(由使用者在列表滚到顶部时设置)下拉超过一定距离松开即刷新.
 */
public class ExtendedListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private boolean isRefershable;
	private boolean isRefreshing;
	private float startY = -1;
	private final float threshold;
	private TextView tvHeader;

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold is 60 dp in pixels, so 120 pixels at density 2; the header padding is a
		// quarter of that.
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		// 头部内容隐藏时外层高度为0
		LinearLayout header = new LinearLayout(context);
		tvHeader = new TextView(context);
		tvHeader.setGravity(Gravity.CENTER);
		tvHeader.setPadding(0, (int) (threshold / 4), 0, (int) (threshold / 4));
		tvHeader.setVisibility(GONE);
		header.addView(tvHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The header is not selectable, so it never acts as a list item.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setIsRefershable(boolean isRefershable) {
		this.isRefershable = isRefershable;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		tvHeader.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefershable && !isRefreshing && refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move with no recorded down, where startY is still -1, starts measuring from
				// this point.
				if (startY < 0)
					startY = ev.getY();
				float distance = ev.getY() - startY;
				if (distance > 0) {
					tvHeader.setVisibility(VISIBLE);
					tvHeader.setText(distance > threshold ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (startY >= 0 && ev.getY() - startY > threshold) {
					isRefreshing = true;
					tvHeader.setText("正在刷新");
					refreshListener.onRefresh();
				} else {
					tvHeader.setVisibility(GONE);
				}
				// startY is reset so the next gesture measures from its own down event.
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
