/*
 * List adapter that shows each row map's "opername" value as the row text.
 */
package com.galdeto.directorclient.jskp;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 可切换的教师列表
 */
public class JSKPSZAdapter extends TextListAdapter {

	public JSKPSZAdapter(Context context) {
		super(context, "opername");
	}
}
