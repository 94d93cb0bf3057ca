/*
 * List adapter that shows each row map's "depname" value as the row text.
 */
package com.galdeto.directorclient.czda;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 部门列表
 */
public class CZDAMainAdapter extends TextListAdapter {

	public CZDAMainAdapter(Context context) {
		super(context, "depname");
	}
}
