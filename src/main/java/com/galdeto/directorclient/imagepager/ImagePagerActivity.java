/*
 * Full-screen image browser. onCreate reads the image addresses, optional captions and start index
 * from the intent extras and builds a pager whose adapter inflates one zoomable page per address.
 * showPage keeps the caption and the page counter in step, once for the start page and then on
 * every page change. Each page loads through the shared ImageLoader, showing a spinner while
 * loading and a toast on failure.
 */
package com.galdeto.directorclient.imagepager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 全屏查看图片：extras images(图片地址)、descrs(每张图片的说明，可为null)、image_index(起始页).
 */
public class ImagePagerActivity extends Activity {

	private HackyViewPager pager;
	private TextView tvHint, tvDescr;
	private DisplayImageOptions options;
	private String[] images, descrs;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_image_pager);

		// Disk caching only, the view is cleared before each load, EXIF orientation is applied,
		// and the callbacks go through a Handler created here on the main thread.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.handler(new Handler()).build();

		// The extras bundle has to be present and hold "images"; "descrs" may be absent, and a
		// missing "image_index" starts at the first page.
		Bundle bundle = getIntent().getExtras();
		images = bundle.getStringArray("images");
		descrs = bundle.getStringArray("descrs");
		int pagerPosition = bundle.getInt("image_index", 0);

		tvHint = (TextView) findViewById(R.id.textHint);
		tvDescr = (TextView) findViewById(R.id.tvContent);
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// The start page is selected before the listener is attached, so its caption and counter
		// are set by the direct showPage call below.
		pager.setCurrentItem(pagerPosition);
		showPage(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	/** 显示第position页的说明及页码 */
	private void showPage(int position) {
		// Captions are optional as a whole and for each page: a null array or a null entry both
		// show an empty caption. The counter is one-based, so position 2 of 5 images shows "3 /
		// 5".
		String descr = descrs == null ? null : descrs[position];
		tvDescr.setText(descr == null ? "" : descr);
		tvHint.setText((position + 1) + " / " + images.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Toast.makeText(ImagePagerActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			// The inflated page is itself the key object returned, which isViewFromObject compares
			// against and destroyItem removes.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
}
