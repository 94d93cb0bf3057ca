/*
 * Adapter that draws each row map as a horizontal line of equal-width text cells. bindData
 * supplies the rows and the cell count; getView then builds `length` TextViews per row and fills
 * cell i through getString. Columns 0 to 3 read operid, opername, classname and imgnum, and the
 * first row is drawn in bold.
 */
package com.galdeto.directorclient.czda;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.directorclient.R;

import java.util.List;
import java.util.Map;

public class CZDANextAdapter extends BaseAdapter {

	private List<Map<String, String>> mList;
	private Context mContext;
	/**
	 * Stays 0 until bindData, so rows drawn before then would hold no cells.
	 */
	private int length = 0;// 每行的item数量

	public CZDANextAdapter(Context context) {
		this.mContext = context;

	}

	/**
	 * The list itself is kept rather than a copy, so clearData empties the caller's list too.
	 */
	public void bindData(List<Map<String, String>> list, int length) {
		this.mList = list;
		this.length = length;
	}

	@Override
	public int getCount() {
		// bindData must have run first, since mList starts null.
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

		// Each call inflates a new row; convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_kprz_next1_item, null);

		LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin);
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 with a width of 0 splits the row evenly: four cells each get a quarter.
		childParams.weight = 1;
		for (int i = 0; i < length; i++) {
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setWidth(0);
			tv.setText(getString(position, i));
			if (position == 0)
				tv.getPaint().setFakeBoldText(true);
			lin.addView(tv, childParams);
		}
		return view;
	}

	public String getString(int position, int column) {
		String s = "";
		// Column indices above 3 return the empty string.
		switch (column) {
		case 0:
			s = getItem(position).get("operid");
			break;
		case 1:
			s = getItem(position).get("opername");
			break;
		case 2:
			s = getItem(position).get("classname");
			break;
		case 3:
			s = getItem(position).get("imgnum");
			break;
		}
		return s;
	}

	/**
	 * The null check covers calls made before the first bindData.
	 */
	public void clearData() {
		if (mList != null)
			mList.clear();
		notifyDataSetChanged();
	}
}
