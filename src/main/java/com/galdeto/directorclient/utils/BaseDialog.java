/*
 * Builds a progress dialog with either a fixed loading title and message or caller-supplied text,
 * plus a flag for whether the user may cancel it.
 */
package com.galdeto.directorclient.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseDialog extends ProgressDialog {

	public BaseDialog(Context context) {
		super(context);
		setTitle("Loading");
		setMessage("正在加载数据，请稍候……");
		setCancelable(true);
	}
	/**
	 * needstop is passed straight through as the cancelable flag, so false keeps the dialog up
	 * until code dismisses it.
	 */
	public BaseDialog(Context context,boolean needstop) {
		super(context);
		setTitle("Loading");
		setMessage("正在加载数据，请稍候……");
		setCancelable(needstop);
	}
	public BaseDialog(Context context, String title, String content,boolean canCancel) {
		super(context);
		setTitle(title);
		setMessage(content);
		setCancelable(canCancel);
	}
}
