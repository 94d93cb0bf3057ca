/*
 * List adapter that shows each row map's "Name" value as the row text.
 */
package com.galdeto.directorclient.jlcx;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 查询列表：显示查询名称
 */
public class JLCXMainAdapter extends TextListAdapter {

	public JLCXMainAdapter(Context context) {
		super(context, "Name");
	}
}
