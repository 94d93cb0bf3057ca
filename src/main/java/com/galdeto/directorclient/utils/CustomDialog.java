/*
 * Dialog that takes its layout and theme from the caller and sizes its window in dp, centred on
 * screen.
 */
package com.galdeto.directorclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 自定义布局的对话框，宽高以dp为单位.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
		float density = context.getResources().getDisplayMetrics().density;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// dp are converted by screen density, so a width of 300 at density 1.5 gives 450 pixels;
		// the cast drops any fraction.
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}
}
