/*
 * ImageView for full-screen viewing that scales its picture to fit inside the view and centres it.
 * The one-argument constructor goes through the attribute constructor with null attributes.
 */
package com.galdeto.directorclient.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 全屏查看图片的控件：按比例居中显示.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
