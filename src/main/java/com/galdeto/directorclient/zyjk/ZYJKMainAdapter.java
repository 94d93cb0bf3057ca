/*
 * Department list keyed by depname, adding no behaviour beyond the superclass.
 */
package com.galdeto.directorclient.zyjk;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 部门列表
 */
public class ZYJKMainAdapter extends TextListAdapter {

	public ZYJKMainAdapter(Context context) {
		super(context, "depname");
	}
}
