/*
 * Renders rows of string maps as horizontal lines of equal-width text cells, one per column up to
 * length, taken from name1 to name5. The activity calls bindData with the rows and column count
 * before setting the adapter; clearData empties the bound list in place.
 */
package com.galdeto.directorclient.jlcx;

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

public class JLCXShowAdapter extends BaseAdapter {
	private List<Map<String, String>> mList;
	private Context mContext;
	/**
	 * Cells per row, 0 until bindData. Indexes above 4 would produce empty cells through
	 * getString's default.
	 */
	private int length = 0;

	public JLCXShowAdapter(Context context) {
		this.mContext = context;
	}

	public void bindData(List<Map<String, String>> list, int length) {
		this.mList = list;
		this.length = length;
	}

	@Override
	public int getCount() {
		// mList is null until bindData, so the adapter is only usable after binding, which is the
		// order the activity follows.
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
		// A fresh row is inflated every time instead of reusing convertView, so lin starts empty
		// and the added cells do not pile up on recycled rows.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_tjbb_next2_item, null);

		LinearLayout lin = (LinearLayout) convertView.findViewById(R.id.lin);

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 together with zero width splits the row evenly among the cells.
		childParams.weight = 1.0f;
		for (int i = 0; i < length; i++) {
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setWidth(0);
			tv.setText(getString(position, i));

			// The first row is drawn bold as the header.
			if(position==0)
				tv.getPaint().setFakeBoldText(true); 
			
			lin.addView(tv, childParams);
		}

		return convertView;
	}

	/**
	 * Maps column index 0 to 4 onto name1 to name5; any other index returns "".
	 */
	public String getString(int position, int id) {
		String s = "";
		switch (id) {
		case 0:
			s = this.getItem(position).get("name1");
			break;
		case 1:
			s = this.getItem(position).get("name2");
			break;
		case 2:
			s = this.getItem(position).get("name3");
			break;
		case 3:
			s = this.getItem(position).get("name4");
			break;
		case 4:
			s = this.getItem(position).get("name5");
			break;
		}

		return s;
	}

	public void clearData() {
		if (mList != null) {
			// This clears the same list object passed to bindData, not a copy held by the adapter.
			mList.clear();
		}
		notifyDataSetChanged();
	}
}
