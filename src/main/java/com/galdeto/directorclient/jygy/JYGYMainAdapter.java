/*
 * Binds home-school class records, each a map of string fields, to list rows with a title, counts,
 * an unread badge and six images. bindData keeps the caller's list and reorders it so the record
 * matching a given classid comes first. getView reads fields by key from each record on every
 * draw, and removeItemRedflag changes a record in place so the next draw hides its badge. Images
 * go through the shared ImageLoader singleton with one set of display options built in the
 * constructor.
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

public class JYGYMainAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;
	/**
	 * Shared singleton; it has to be configured before displayImage is called.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public JYGYMainAdapter(Context context) {
		mContext = context;
		// Rows show ic_empty for a missing image URI and ic_error on failure. Images are cached on
		// disk but not in memory, reset before loading so a recycled row does not keep an old
		// image, and decoded as RGB_565, which uses half the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}

	// 将与 classid 匹配的条目移到列表最前
	public void bindData(List<Map<String, String>> list, String classid) {
		// The list is kept by reference, so the move below reorders the caller's list too.
		mList = list;
		// With no matching classid pos stays 0 and the order is unchanged; e.g. classids [A, B, C]
		// with "C" give pos 2 and the result [C, A, B].
		int pos = 0;
		for (int i = 0; i < list.size(); i++) {
			if (getItem(i).get("classid").equals(classid)) {
				pos = i;
				break;
			}
		}
		Map<String, String> data = mList.get(pos);
		mList.remove(pos);
		mList.add(0, data);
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

	public void removeItemRedflag(int position) {
		// Writes into the bound map itself, so the change lasts until the list is bound again.
		getItem(position).put("rednum", "0");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Rows are recycled: a view is inflated and its child views cached in a ViewHolder only
		// when none is supplied; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jygy_list_main_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvTitle = (TextView) convertView.findViewById(R.id.className);
			mHolder.tvInfo = (TextView) convertView.findViewById(R.id.classJs);
			mHolder.tvNum = (TextView) convertView.findViewById(R.id.redTv);
			mHolder.tvPeopleNum = (TextView) convertView.findViewById(R.id.ztText);
			mHolder.tvReplyNum = (TextView) convertView.findViewById(R.id.htText);
			mHolder.ivImg = (ImageView) convertView.findViewById(R.id.touxiang);
			mHolder.iv1 = (ImageView) convertView.findViewById(R.id.image1);
			mHolder.iv2 = (ImageView) convertView.findViewById(R.id.image2);
			mHolder.iv3 = (ImageView) convertView.findViewById(R.id.image3);
			mHolder.iv4 = (ImageView) convertView.findViewById(R.id.image4);
			mHolder.iv5 = (ImageView) convertView.findViewById(R.id.image5);
			mHolder.ivMyClass = (ImageView) convertView.findViewById(R.id.myclassImage);
			mHolder.renNum = (RelativeLayout) convertView.findViewById(R.id.redRl);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tvTitle.setText(getItem(position).get("classname"));
		mHolder.tvInfo.setText(getItem(position).get("title"));
		mHolder.tvNum.setText(getItem(position).get("rednum"));
		mHolder.tvPeopleNum.setText(getItem(position).get("peoplecount"));
		mHolder.tvReplyNum.setText(getItem(position).get("replycount"));
		imageLoader.displayImage(getItem(position).get("t_img"), mHolder.ivImg,options);
		imageLoader.displayImage(getItem(position).get("img1"), mHolder.iv1, options);
		imageLoader.displayImage(getItem(position).get("img2"), mHolder.iv2, options);
		imageLoader.displayImage(getItem(position).get("img3"), mHolder.iv3, options);
		imageLoader.displayImage(getItem(position).get("img4"), mHolder.iv4, options);
		imageLoader.displayImage(getItem(position).get("img5"), mHolder.iv5, options);
		if (position == 0) {
			mHolder.ivMyClass.setVisibility(View.GONE);
		} else {
			mHolder.ivMyClass.setVisibility(View.GONE);
		}

		// Any rednum other than "0" shows the unread badge; both branches set visibility because a
		// recycled row keeps its previous state.
		if (!getItem(position).get("rednum").equals("0")) {
			mHolder.renNum.setVisibility(View.VISIBLE);
		} else {
			mHolder.renNum.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle; // 设置标题
		TextView tvInfo;
		TextView tvNum; // 未读消息数
		TextView tvPeopleNum; // 设置留言人数
		TextView tvReplyNum; // 设置回复数
		ImageView iv1; // 设置头像1
		ImageView iv2; // 设置头像2
		ImageView iv3; // 设置头像3
		ImageView iv4; // 设置头像4
		ImageView iv5; // 设置头像5
		ImageView ivImg; // 设置头像
		ImageView ivMyClass; // 设置本班标志
		RelativeLayout renNum; // 未读消息标记
	}

}
