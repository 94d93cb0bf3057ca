/*
 * Adapter for a grid whose rows are string maps. Each cell shows the row's "cpname" text and hides
 * it when that text is empty. The adapter also keeps a selection flag for each position and a
 * running count of selected rows. Callers must call bindData before the grid asks for counts or
 * views, because mList starts null. Selection changes arrive through setSelect or selectAll, and
 * getSelectionArgs turns the bound list and its flags into one delimited string.
 */
package com.galdeto.directorclient.mzsp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MZSPNextAdapter extends BaseAdapter {
	private List<Map<String, String>> mList;
	private Context mContext;
	/**
	 * Number of selected positions: setSelect(int) moves it by one, and selectAll sets it to the
	 * list size or to zero.
	 */
	private int selectNum = 0;
	/**
	 * Direction of the next selectAll call: true selects every row and false clears them; the
	 * value flips after each call.
	 */
	private boolean status = true;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Maps a position to its selected flag; positions never touched have no entry and read as
	 * unselected.
	 */
	private Map<Integer, Boolean> selection;

	DisplayImageOptions options;

	@SuppressLint("UseSparseArrays")
	public MZSPNextAdapter(Context context) {
		mContext = context;
		selection = new HashMap<Integer, Boolean>();
		// Image options: a placeholder for an empty URI, disk cache only, EXIF-aware, integer
		// subsampling, RGB_565 bitmaps, and delivery through a Handler created on the constructing
		// thread.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.handler(
						new Handler())
				.build();
	}

	public void bindData(List<Map<String, String>> list) {
		mList = list;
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

	/**
	 * Toggles one position, then reads the new flag back to adjust the count. For example, an
	 * unselected row 3 becomes true and selectNum goes from 0 to 1; a second call returns it to 0.
	 */
	public void setSelect(int position) {
		selection.put(position, !getSelectionStatus(position));
		if (getSelectionStatus(position)) {
			selectNum++;
		} else {
			selectNum--;
		}
	}

	/**
	 * Sets one flag and overwrites the count with the whole-list value, so the count is only
	 * consistent when this is applied to every row, as selectAll does.
	 */
	private void setSelect(int position, boolean b) {
		selection.put(position, b);
		if (b) {
			selectNum = mList.size();
		} else {
			selectNum = 0;
		}
	}

	/**
	 * A missing key yields false instead of unboxing null.
	 */
	public boolean getSelectionStatus(int position) {
		return selection.get(position) == null ? false : selection.get(position);
	}

	public int getSelectionNum() {
		return selectNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_mzsp_next_grid_item, arg2, false);
			mHolder = new ViewHolder();

			mHolder.tvName = (TextView) convertView.findViewById(R.id.tvCaiPu);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		if (mList.size() != 0) {
			mHolder.tvName.setText(getItem(position).get("cpname"));
			// An empty name hides the label. Visibility is set in both branches because a recycled
			// cell may still carry the previous row's state.
			if (getItem(position).get("cpname").equals("")) {
				mHolder.tvName.setVisibility(View.GONE);
			} else {
				mHolder.tvName.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}

	/**
	 * With 3 rows and status true, all three flags become true and selectNum becomes 3; the next
	 * call clears them and sets it to 0.
	 */
	public void selectAll() {
		for (int i = 0; i < mList.size(); i++) {
			setSelect(i, status);
		}
		status = !status;
	}

	/**
	 * For each row, appends its xsid, then "$", then 1 or 0 for the flag, then "$￥". Rows with
	 * xsid 7 and 9, where only the first is selected, give "7$1$￥9$0$￥"; an empty list gives "".
	 */
	public String getSelectionArgs() {
		String args = "";
		for (int j = 0; j < mList.size(); j++) {
			args += getItem(j).get("xsid") + "$";
			args += getSelectionStatus(j) ? "1" : "0";
			args += "$￥";
		}
		return args;
	}

	static class ViewHolder {
		TextView tvName;
	}

}
