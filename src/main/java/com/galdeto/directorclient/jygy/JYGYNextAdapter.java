/*
 * Turns a list of post maps into list rows. Each row shows a title, author, date, reply count and
 * icon, and shows or hides the picture, cream and red new-post markers from its "isimg", "iscream"
 * and "isnew" values. The owner binds the list once, then adds rows at the end or the front and
 * calls notifyDataSetChanged itself.
 */
package com.galdeto.directorclient.jygy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class JYGYNextAdapter extends BaseAdapter {
	/**
	 * Assigned only by bindData, and every other method reads it, so bindData must come first. It
	 * holds the caller's list itself, so adds made here change that list.
	 */
	private List<Map<String, String>> mList;
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public JYGYNextAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		// Row icons are cached on disk but not in memory, and decoded as RGB_565 with EXIF read.
		// This differs from the header icon's options.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty) // 当url为空时显示
				.showImageOnFail(R.drawable.ic_error)// 下载失败时显示
				.resetViewBeforeLoading(true)// 张在显示前，就就把图片视图重置（在设置不希望显示老视图、视图重用、滑动加载图标错位的情况下才有用处）

				.cacheInMemory(false)
				.cacheOnDisk(true)
				// 在磁盘中缓存
				.considerExifParams(true)
				// 这里参数的作用是，对下载到的市场进行一些读取本地图片属性的处理，加载市场进imageView显示后，会缩小一点，
				// 加了这句话后便不缩小了。
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置显示图片的质量等级（最高ARGB_8888）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}

	public void bindData(List<Map<String, String>> list) {
		this.mList = list;
	}
	
	/**
	 * Inserts at index 0, so after a run of calls the last row inserted comes first.
	 */
	public void refreshData(Map<String, String> map) {
		this.mList.add(0,map);
	}
	
	public void addData(Map<String, String> map) {
		this.mList.add(map);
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
		// Ids are plain positions, so they shift whenever rows are inserted at the front.
		return position;
	}

	/**
	 * Setting isnew to "0" makes getView hide the row's red marker the next time the list is
	 * redrawn.
	 */
	public void removeItemRedflag(int position) {
		getItem(position).put("isnew", "0");
	}

	/**
	 * Kept as the row view's tag, so reused rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvDate;
		TextView tvReplyNum;
		ImageView ivIcon;
		ImageView ivHasPic;
		ImageView ivIsCream;
		RelativeLayout redNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jygy_next_list_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvTitle = (TextView) convertView.findViewById(R.id.ttText);
			mHolder.tvAuthor = (TextView) convertView
					.findViewById(R.id.nameText);
			mHolder.tvDate = (TextView) convertView
					.findViewById(R.id.timeText);
			mHolder.tvReplyNum = (TextView) convertView.findViewById(R.id.nmText);
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			mHolder.ivHasPic = (ImageView) convertView.findViewById(R.id.picImage);	
			mHolder.ivIsCream = (ImageView) convertView.findViewById(R.id.jImage);
			mHolder.redNum = (RelativeLayout) convertView.findViewById(R.id.redRl);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.tvTitle.setText(getItem(position).get("title"));
		mHolder.tvAuthor.setText(getItem(position).get("t_name"));
		mHolder.tvDate.setText(getItem(position).get("date"));
		mHolder.tvReplyNum.setText(getItem(position).get("plnum"));
		imageLoader.displayImage(getItem(position).get("t_img"),mHolder.ivIcon,options);
		// Only an exact "Y" shows the picture marker. Each marker is set in both branches because
		// a reused row keeps its old visibility.
		if(getItem(position).get("isimg").equals("Y")){
			mHolder.ivHasPic.setVisibility(View.VISIBLE);
		}else{
			mHolder.ivHasPic.setVisibility(View.GONE);
		}
		if(getItem(position).get("iscream").equals("1")){
			mHolder.ivIsCream.setVisibility(View.VISIBLE);
		}else{
			mHolder.ivIsCream.setVisibility(View.GONE);
		}
		if(getItem(position).get("isnew").equals("1")){
			mHolder.redNum.setVisibility(View.VISIBLE);
		}else{
			mHolder.redNum.setVisibility(View.GONE);
		}
		return convertView;
	}
}
