/*
 * Shows the details of one record passed as a Serializable "data" map: a header, three text fields
 * and an optional image. Tapping the image opens ImagePagerActivity with single-element arrays for
 * that one picture.
 */
package com.galdeto.directorclient.jrsx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.imagepager.ImagePagerActivity;
import com.galdeto.directorclient.utils.VerificationTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Map;

public class JRSXShowActivity extends BaseActivity implements View.OnClickListener {

	private Map<String, String> data;

	private TextView st, s1, s2, s3;

	private ImageView ivImage;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jrsx_next2);
		setTitle("信息详情");

		// The "data" extra is required; without it data is null and the reads below throw.
		data = (Map<String, String>) getIntent().getSerializableExtra("data");
		setView();

		// The header joins classname and opername with " - "; a missing key shows as "null".
		st.setText(data.get("classname") + " - " + data.get("opername"));
		s1.setText(data.get("c1"));
		s2.setText(data.get("c2"));
		s3.setText(data.get("c3"));
		if(VerificationTool.checkPicStatus(data.get("imgurl"))){
			// Options are built only when an image will actually be shown, just before
			// displayImage uses them.
			initImageLoader(this);
			imageLoader.displayImage(data.get("imgurl"), ivImage , options);
		}else{
			// A hidden image cannot be clicked, so onClick runs only when imgurl passed
			// checkPicStatus.
			ivImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void setView() {
		st = (TextView) findViewById(R.id.tvBiaoTi);
		s1 = (TextView) findViewById(R.id.tv_01);
		s2 = (TextView) findViewById(R.id.tv_02);
		s3 = (TextView) findViewById(R.id.tv_03);
		ivImage = (ImageView) findViewById(R.id.ivTuPian);
		ivImage.setOnClickListener(this);
	}
	
	public void initImageLoader(Context context) {
		// Placeholder drawables cover loading, an empty URI and failure. The 100 ms fade-in
		// replaces SimpleBitmapDisplayer, because the later call wins.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new FadeInBitmapDisplayer(100))
				.handler(new Handler()).build();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivTuPian:
			// The pager gets a one-image array with index 0, and its caption puts a fixed label
			// before the class name.
			startActivity(new Intent(this, ImagePagerActivity.class)
					.putExtra("images", new String[]{data.get("imgurl")})
					.putExtra("descrs", new String[]{"今日所学 " + data.get("classname")})
					.putExtra("image_index", 0));
			break;
		}
	}

}
