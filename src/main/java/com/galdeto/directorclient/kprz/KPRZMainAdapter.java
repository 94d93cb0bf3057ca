/*
 * List adapter that shows each row map's "depname" value as the row text.
 */
package com.galdeto.directorclient.kprz;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 部门列表
 */
public class KPRZMainAdapter extends TextListAdapter {

	public KPRZMainAdapter(Context context) {
		super(context, "depname");
	}
}
