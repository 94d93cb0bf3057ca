/*
 * Adapter for the dish grid: holds the rows (cpname, cpid, flag) and a per-position selection map,
 * and collects the cpid values of selected rows into ids while cells are drawn. bindData
 * preselects rows flagged "1". Each public setSelect toggles one position and resets ids and the
 * counters, so the next render rebuilds them. getView colours cells and records ids only while
 * addflag equals 3 and add is at most 4, so at most five ids are kept; past that, cells are
 * deselected.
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

public class MZSPLastAdapter extends BaseAdapter {

	private List<Map<String, String>> mList;
	private List<Map<String, String>> minfo;
	private Context mContext;
	private int selectNum = 0;
	/**
	 * Number of ids written into ids since the last reset; it is also the next index to write.
	 */
	private int add = 0;
	/**
	 * Counts how many times position 0 has been drawn since the last reset.
	 */
	private int addflag = 0;
	/**
	 * Six slots, but the add <= 4 check in getView means only indices 0 to 4 are ever written.
	 */
	private String[] ids = new String[] { "", "", "", "", "", "" };
	/**
	 * A missing key means not selected, as getSelectionStatus treats null as false.
	 */
	private Map<Integer, Boolean> selection;
	private boolean status = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@SuppressLint("UseSparseArrays")
	public MZSPLastAdapter(Context mContext) {
		this.mContext = mContext;
		selection = new HashMap<Integer, Boolean>();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty).resetViewBeforeLoading(true)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}

	public void bindData(List<Map<String, String>> list, List<Map<String, String>> list2) {
		mList = list;
		minfo = list2;
		for (int i = 0; i < mList.size(); i++) {
			// Every row must carry a non-null "flag", because equals is called on it.
			if (mList.get(i).get("flag").equals("1")) {
				setSelect(i);
			}
		}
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

	public void setSelect(int position) {
        selection.put(position, !getSelectionStatus(position));
        add = 0;
        addflag = 0;
        ids = new String[]{"", "", "", "", "", ""};
        if (getSelectionStatus(position)) {
            selectNum++;
        } else {
            selectNum--;
        }
    }

	/**
	 * Unlike the public toggle, this sets selectNum to the full row count or to zero instead of
	 * adjusting it by one.
	 */
	private void setSelect(int position, boolean b) {
		selection.put(position, b);
		if (b) {
			selectNum = mList.size();
		} else {
			selectNum = 0;
		}
	}

	public boolean getSelectionStatus(int position) {
		return selection.get(position) == null ? false : selection.get(position);
	}

	public int getSelectionNum() {
		return selectNum;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView;
		ViewHolder mHolder;
		// A new view is inflated on every call and convertView is never reused, so the holder tag
		// is never read back.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_mzsp_next_grid_item, parent, false);
		mHolder = new ViewHolder();
		mHolder.tvName = (TextView) mView.findViewById(R.id.tvCaiPu);
		mView.setTag(mHolder);
		mHolder.tvName.setText(getItem(position).get("cpname"));
		String id = getItem(position).get("cpid");
		if (position == 0) {
			addflag++;
		}
		// Example: with add at 0 and the selected positions 1, 3 and 6, a qualifying pass stores
		// their cpid values in ids[0..2] and leaves add at 3.
		if (add <= 4 && addflag == 3) {
			if (getSelectionStatus(position)) {
				mHolder.tvName.setBackgroundResource(R.drawable.mzsp_bg2);
				ids[add] = id;
				add++;
			} else {
				mHolder.tvName.setBackgroundResource(R.drawable.mzsp_bg3);
			}
		} else if (add > 4) {
			setSelect(position, false);
			mHolder.tvName.setBackgroundResource(R.drawable.mzsp_bg3);
		}
		return mView;
	}

	/**
	 * status flips after each call, so calls alternate between selecting all and clearing all.
	 */
	public void selectAll() {
		for (int i = 0; i < mList.size(); i++) {
			setSelect(i, status);
		}
		status = !status;
	}

	public String[] getIds() {
		return ids;
	}
	
	public int getadd(){
		return add;
	}

	/**
	 * Joins the cpid of every row, selected or not, e.g. "3$7$9$".
	 */
	public String getSelectionArgs() {
		String args = "";
		for (int i = 0; i < mList.size(); i++) {
			args = args + mList.get(i).get("cpid") + "$";
		}
		return args;
	}

	static class ViewHolder {
		TextView tvName;
	}
}
