/*
 * Adds to the superclass row text a second line holding the row's shbz value after the 审核 label.
 */
package com.galdeto.directorclient.xygg;

import android.content.Context;

import com.galdeto.directorclient.utils.TextListAdapter;

/**
 * 公告列表：标题及是否已审核
 */
public class XYGGListAdapter extends TextListAdapter {

	public XYGGListAdapter(Context context) {
		super(context, "titlename");
	}

	@Override
	protected String getText(int position) {
		return super.getText(position) + "\n审核：" + getItem(position).get("shbz");
	}
}
