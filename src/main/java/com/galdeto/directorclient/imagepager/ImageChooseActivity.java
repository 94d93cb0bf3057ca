/*
 * Full-screen pager over the image URLs given in the "images" extra, where the user ticks pictures
 * up to a limit. The ticks live in map, which links a page index to the URL with its first six
 * characters removed. The map is seeded from the "map" extra and restored from saved state after a
 * rotation. The limit is the "maxCount" extra minus the size of Bimp.drr. The checkbox listener
 * and the page listener share currentPos and map. The Submit button or the Back key returns the
 * map as the result and finishes. Each page loads its picture through ImageLoader with the options
 * built in initImageLoader.
 */
package com.galdeto.directorclient.imagepager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.photoview.PhotoView;
import com.galdeto.directorclient.picupload.Bimp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ImageChooseActivity extends Activity {

	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String IMAGE_POSITION = "image_index";
	private static final String IMAGES = "images";

	HackyViewPager pager;
	DisplayImageOptions options;
	TextView tvHint;
	CheckBox cbCheckBox;
	String imgUrl;
	/**
	 * currentPos is the page shown and is read by the checkbox listener. currentCount counts ticks
	 * for the button label.
	 */
	int maxCount,currentCount=0,currentPos;
	Button btnSubmit;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	
	PageIndicator mIndicator;
	
	/**
	 * Keys are page indices and values are the stored picture paths; the map is sent back in full
	 * as the result.
	 */
	Map<Integer, String> map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_image_pager_2);

		initImageLoader(this);

		tvHint = (TextView) findViewById(R.id.textHint);
		cbCheckBox = (CheckBox) findViewById(R.id.cbChecked);
		btnSubmit=(Button) findViewById(R.id.btnSubmit);

		Bundle bundle = getIntent().getExtras();
		String[] imageUrls = bundle.getStringArray(IMAGES);
		final String[] imgurls=bundle.getStringArray(IMAGES);
		// For example, a maxCount extra of 9 with 3 entries in Bimp.drr leaves room for 6 more
		// picks.
		maxCount=bundle.getInt("maxCount")-Bimp.drr.size();
		int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
		// The caller must pass a map, because it is read below without a null check.
		map=(Map<Integer, String>) bundle.getSerializable("map");
		// After a rotation the page shown and the ticks made so far come back.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			map = (Map<Integer, String>) savedInstanceState.getSerializable("map");
		}
		currentPos=pagerPosition;
		imgUrl=imgurls[pagerPosition];
		// The box is ticked only if the current page's index is already in the map, and the button
		// shows ticks over the limit.
		cbCheckBox.setChecked(map.get(currentPos) != null);btnSubmit.setText("已选"+map.size()+"/"+maxCount);
		currentCount=map.size();
		tvHint.setText((pagerPosition + 1) + " / "+ imgurls.length);
		
		cbCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cbCheckBox.isChecked()) {
					// The limit is tested against the map size. At the limit a toast is shown and
					// the tick is undone, so the map never grows past maxCount here.
					if(map.size()<maxCount){
						// The stored value is the URL with its first six characters removed.
						map.put(currentPos, imgurls[currentPos].substring(6));currentCount++;
						btnSubmit.setText("已选"+currentCount+"/"+maxCount);
					}else{
						Toast.makeText(getApplicationContext(), "最多选择"+maxCount+"张图片", Toast.LENGTH_SHORT).show();
						cbCheckBox.setChecked(false);
					}
				} else {
					// Unticking removes the entry for the current page only.
					map.remove(currentPos);	currentCount--;
					btnSubmit.setText("已选"+currentCount+"/"+maxCount);
				}
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data=new Intent();
				data.putExtra("map", (Serializable)map);
				// The caller reads the selection from the "map" extra.
				setResult(RESULT_OK, data);  
				finish();
				
			}
		});

		pager = (HackyViewPager) findViewById(R.id.pager);
		
		// imageUrls and imgurls are two reads of the same extra, so pages and indices line up.
		pager.setAdapter(new ImagePagerAdapter(imageUrls, this));
		
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected( int position) {
				System.out.println(position);
				currentPos=position;
				cbCheckBox.setChecked(map.get(position) != null);
				tvHint.setText((position + 1) + " / " + imgurls.length);
				setImgUrl(imgurls[position]);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				System.out.println(state);
			}
		});
	}
	
	protected void setImgUrl(String imgUrl) {
		this.imgUrl=imgUrl;
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        boolean flag = false ;  
   
        // Back on key-down returns the map just as Submit does, and returns true so the default
        // finish does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)  
                && (event.getAction() == KeyEvent.ACTION_DOWN))  
        {  
        	Intent data=new Intent();
			data.putExtra("map", (Serializable)map);
			setResult(RESULT_OK, data);  
			finish();
			flag = true ;
        }  
        else  
        {  
            flag = super.onKeyDown(keyCode, event);  
        }  
        return flag ;  
    }
	
	public void initImageLoader(Context context) {
		
		// Pictures are cached on disk but not in memory, downsampled and decoded as RGB_565. The
		// later displayer call, a 100 ms fade-in, is the one the builder keeps.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new FadeInBitmapDisplayer(100))
				.handler(new Handler()).build();
	}

	/**
	 * One page per URL. Each page is inflated when needed and removed from the pager in
	 * destroyItem.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;
		private Context mContext;

		ImagePagerAdapter(String[] images, Context context) {

			this.images = images;
			mContext = context;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The layout is inflated without attaching, then added to the pager by hand below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			final PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// The spinner is shown when loading starts and hidden on success or failure.
			imageLoader.displayImage(images[position], imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							// Only the listed reason types set a message; any other type leaves it
							// null.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "网络链接失败";
								break;
							case DECODING_ERROR:
								message = "图片不能被解析";
								break;
							case NETWORK_DENIED:
								message = "下载被拒绝";
								break;
							case OUT_OF_MEMORY:
								message = "内存不足";
								break;
							case UNKNOWN:
								message = "未知错误";
								break;
							}
							Toast.makeText(ImageChooseActivity.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so comparing the two identifies the
			// page.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; the page position is saved by the activity.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The page index and the ticked pictures are saved.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		outState.putSerializable("map", (Serializable) map);
	}
}
