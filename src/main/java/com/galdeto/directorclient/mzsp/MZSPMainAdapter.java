/*
 * List adapter that shows each row map's "depname" value as the row text.
 */
package com.galdeto.directorclient.mzsp;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 部门列表
 */
public class MZSPMainAdapter extends TextListAdapter {

	public MZSPMainAdapter(Context context) {
		super(context, "depname");
	}
}
