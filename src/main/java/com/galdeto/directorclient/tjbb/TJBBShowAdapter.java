/*
 * Renders each row map as one horizontal line of equal-width TextViews, showing columns r1 up to
 * the bound column count. bindData sets both the rows and the count. clearData empties the bound
 * list in place, so the list object passed in by the activity is emptied as well.
 */
package com.galdeto.directorclient.tjbb;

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

public class TJBBShowAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String, String>> mList;
	/**
	 * The column count set by bindData. Any value above 6 adds extra TextViews with empty text,
	 * because getString falls through to "" for those indices.
	 */
	private int length = 0;
	
	public TJBBShowAdapter(Context context){
		this.mContext = context;
	}
	
	public void bindData(List<Map<String, String>> data,int length){
		// The activity's list is kept by reference, not copied.
		this.mList = data;
		this.length = length;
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
		// A fresh layout is inflated for every call, so no TextViews added for an earlier row are
		// ever reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_tjbb_next2_item, null);
		LinearLayout lin = (LinearLayout) convertView.findViewById(R.id.lin);
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each TextView gets weight 1 and width 0, so they share the row equally; with 4 columns,
		// each takes a quarter of the width.
		childParams.weight = 1.0f;
		for(int i=0; i<length; i++)
		{
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setWidth(0);
			tv.setText(getString(position,i));
			// The first row is the header
			if(position==0)tv.getPaint().setFakeBoldText(true);
			lin.addView(tv,childParams);
		}
		return convertView;
	}
	
	/**
	 * Maps column indices 0 to 5 to keys r1 to r6; any other index returns "".
	 */
	public String getString(int position,int id)
	{
		String s="";
		switch(id)
		{
		case 0:s=getItem(position).get("r1");break;
		case 1:s=getItem(position).get("r2");break;
		case 2:s=getItem(position).get("r3");break;
		case 3:s=getItem(position).get("r4");break;
		case 4:s=getItem(position).get("r5");break;
		case 5:s=getItem(position).get("r6");break;
		}
		return s;
	}
	
	public void clearData()
	{
		// The list is cleared in place and then notifyDataSetChanged is called, so an attached
		// ListView redraws as empty.
		if(mList!=null) mList.clear();
		notifyDataSetChanged();
	}
}
