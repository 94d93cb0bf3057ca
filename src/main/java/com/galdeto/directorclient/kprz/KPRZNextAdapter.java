/*
 * Draws the rows of KPRZNextActivity as equal-width text cells, one per column up to the count
 * given to bindData. Row 0 is the bold header, and every cell shows its r1 to r5 value as is.
 */
package com.galdeto.directorclient.kprz;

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

public class KPRZNextAdapter extends BaseAdapter {

    private List<Map<String, String>> mList;
    private Context mContext;
    private int length  = 0;
    
    public KPRZNextAdapter(Context context) {
	mContext = context;
    }
    
    /**
     * Holds the given list itself, so clearData later empties that same list.
     */
    public void bindData(List<Map<String, String>> data,int length) {
	mList = data;
	this.length = length;
    }

    @Override
    public int getCount() {
	// mList is null until bindData. The activity attaches this adapter only after binding.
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
	// A fresh row is inflated on every call and convertView is ignored, so the added cells never
	// stack up on a reused row.
	View view = LayoutInflater.from(mContext).inflate(R.layout.activity_kprz_next1_item, null);
		LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin);
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams.weight = 1;
		for (int i = 0; i < length; i++) {
		    TextView tv = new TextView(mContext);
		    tv.setGravity(Gravity.CENTER_HORIZONTAL);
		    // Width 0 with weight 1 makes the cells split the row width equally.
		    tv.setWidth(0);
		    tv.setText(getString(position, i));
		    if (position==0) {
			tv.getPaint().setFakeBoldText(true);
		    }
		    lin.addView(tv, childParams);
		}
	return view;
    }

    /**
     * Maps index 0 to 4 onto keys r1 to r5. Any other index gives an empty string.
     */
    public String getString(int position,int id){
	String s = "";
	switch (id) {
	case 0:
	    s = getItem(position).get("r1");
	    break;
	case 1:
	    s = getItem(position).get("r2");
	    break;
	case 2:
	    s = getItem(position).get("r3");
	    break;
	case 3:
	    s = getItem(position).get("r4");
	    break;
	case 4:
	    s = getItem(position).get("r5");
	    break;
	default:
	    break;
	}
	return s;
    }
    /**
     * Allows a null list before the first bindData. It notifies so old rows disappear while a new
     * day loads.
     */
    public void clearData(){
	if (mList!=null) {
	    mList.clear();
	}
	notifyDataSetChanged();
    }
    
}
