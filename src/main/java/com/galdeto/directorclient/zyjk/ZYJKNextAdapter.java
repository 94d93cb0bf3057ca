/*
 * Labels rows by one-based position instead of row data, so the third row reads 摄像头3; spnum is the
 * key given to the superclass.
 */
package com.galdeto.directorclient.zyjk;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 摄像头列表：按顺序显示摄像头编号，播放地址为行数据的spnum
 */
public class ZYJKNextAdapter extends TextListAdapter {

	public ZYJKNextAdapter(Context context) {
		super(context, "spnum");
	}

	@Override
	protected String getText(int position) {
		return "摄像头" + (position + 1);
	}
}
