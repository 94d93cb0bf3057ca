/*
 * List adapter that shows each row map's "opername" value as the row text.
 */
package com.galdeto.directorclient.jskp;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 教师列表
 */
public class JSKPNextAdapter extends TextListAdapter {

	public JSKPNextAdapter(Context context) {
		super(context, "opername");
	}
}
