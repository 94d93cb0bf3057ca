/*
 * List adapter that shows each row map's "Name" value as the row text.
 */
package com.galdeto.directorclient.tjbb;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 报表列表：显示报表名称
 */
public class TJBBMainAdapter extends TextListAdapter {

	public TJBBMainAdapter(Context context) {
		super(context, "Name");
	}
}
