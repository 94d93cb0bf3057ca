package com.galdeto.directorclient.czda;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 成长档案照片：图片(imgurl)及标题(title)
 */
public class CZDAInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public CZDAInfoAdapter(Context mContext) {
		this.mContext = mContext;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_czda_next2_item, parent, false);
			holder = new ViewHolder();
			holder.ivTuPian = (ImageView) convertView.findViewById(R.id.ivTuPian);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvNeiRong);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(getItem(position).get("title"));
		imageLoader.displayImage(getItem(position).get("imgurl"), holder.ivTuPian, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivTuPian;
		TextView tvTitle;
	}
}
