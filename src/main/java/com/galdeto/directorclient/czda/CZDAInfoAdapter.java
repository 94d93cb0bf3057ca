/*
 * List adapter whose rows show the row map's "title" value through TextListAdapter and load the
 * "imgurl" address into the row image with the shared ImageLoader. A placeholder is shown while
 * loading and for an empty address, and an error image on failure.
 */
package com.galdeto.directorclient.czda;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.TextListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 成长档案照片：图片(imgurl)及标题(title)
 */
public class CZDAInfoAdapter extends TextListAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public CZDAInfoAdapter(Context mContext) {
		super(mContext, "title");
		// Images are cached on disk only, downsampled by a whole-number factor and decoded as
		// RGB_565, which takes two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and both its text and its image are set again for the
		// new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_czda_next2_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvNeiRong)).setText(getText(position));
		imageLoader.displayImage(getItem(position).get("imgurl"), (ImageView) convertView.findViewById(R.id.ivTuPian), options);
		return convertView;
	}
}
