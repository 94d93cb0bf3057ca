/*
 * List adapter that shows each row map's "depname" value as the row text.
 */
package com.galdeto.directorclient.tjbb;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 部门列表
 */
public class TJBBNextAdapter extends TextListAdapter {

	public TJBBNextAdapter(Context context) {
		super(context, "depname");
	}
}
