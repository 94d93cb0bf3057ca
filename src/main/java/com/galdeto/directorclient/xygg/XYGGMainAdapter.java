/*
 * Department list keyed by depname, adding no behaviour beyond the superclass.
 */
package com.galdeto.directorclient.xygg;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 部门列表
 */
public class XYGGMainAdapter extends TextListAdapter {

	public XYGGMainAdapter(Context context) {
		super(context, "depname");
	}
}
