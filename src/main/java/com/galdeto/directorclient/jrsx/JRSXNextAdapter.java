/*
 * Binds daily record maps to list rows showing class name, operator name, three text fields and an
 * optional image loaded with Universal Image Loader. Row views are reused through a ViewHolder
 * stored as the view tag. The image appears only when checkPicStatus accepts the row's "imgurl".
 */
package com.galdeto.directorclient.jrsx;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.VerificationTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class JRSXNextAdapter extends BaseAdapter {
	private List<Map<String, String>> mList;
	private Context mContext;
	/**
	 * The library requires ImageLoader.init to have been called before displayImage is used.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	public JRSXNextAdapter(Context context) {
		this.mContext = context;
		// Images are cached on disk but not in memory and decoded as RGB_565, which uses two bytes
		// per pixel. The second displayer call replaces the first, so a 1000 ms fade-in is used.
		// The Handler binds to the thread that builds the adapter.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty).resetViewBeforeLoading(true).cacheInMemory(false)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.displayer(new FadeInBitmapDisplayer(1000))
		.handler(new Handler()).build();
	}

	public void bindData(List<Map<String, String>> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating with parent and false applies the parent's layout params without attaching the
		// row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_jrsx_next1_item, parent, false);
			holder = new ViewHolder();
			holder.tvClassName = (TextView) convertView
					.findViewById(R.id.tvClassName);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvBiaoTi);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv_01);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv_02);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv_03);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivTuPian);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvClassName.setText(getItem(position).get("classname"));
		holder.tvName.setText(getItem(position).get("opername"));
		holder.tv1.setText(getItem(position).get("c1"));
		holder.tv2.setText(getItem(position).get("c2"));
		holder.tv3.setText(getItem(position).get("c3"));
		// Visibility is set in both branches because recycled rows keep their previous state.
		// Without the GONE branch, a row without a picture could show another row's image.
		if(VerificationTool.checkPicStatus(getItem(position).get("imgurl"))){
			holder.ivIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(getItem(position).get("imgurl"), holder.ivIcon , options);
		}else{
			holder.ivIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the child view lookups so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		TextView tvClassName;
		TextView tvName;
		TextView tv1, tv2, tv3;
		ImageView ivIcon;
	}

	/**
	 * Empties the list given to bindData in place, so the activity's list becomes empty as well.
	 */
	public void clearData() {
		if (mList != null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}
}
