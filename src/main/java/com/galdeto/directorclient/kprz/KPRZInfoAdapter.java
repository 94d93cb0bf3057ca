/*
 * Draws the rows of KPRZInfoActivity as a strip of equal-width text cells, one per column up to
 * the count given to bindData. Row 0 is a bold header that shows r1 to r6 as they are. Other rows
 * replace the r6 image path with a fixed label or a blank.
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

public class KPRZInfoAdapter extends BaseAdapter {

    private List<Map<String, String>> mList;
    private Context mContext;
    private int length  = 0;
    
    public KPRZInfoAdapter(Context context) {
	mContext = context;
    }
    
    /**
     * Keeps the list itself rather than a copy, so clearData later empties the caller's list.
     */
    public void bindData(List<Map<String, String>> data,int length) {
	mList = data;
	this.length = length;
    }

    @Override
    public int getCount() {
	// mList is null until bindData. The activity only attaches this adapter after binding.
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
	// A fresh row is inflated on every call and convertView is ignored, so the cells added below
	// never pile up on a reused row.
	View view = LayoutInflater.from(mContext).inflate(R.layout.activity_jlcx_next_item, null);
		LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin);
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams.weight = 1;
		for (int i = 0; i < length; i++) {
		    TextView tv = new TextView(mContext);
		    tv.setGravity(Gravity.CENTER_HORIZONTAL);
		    // Width 0 combined with weight 1 in childParams makes all cells share the row width
		    // equally.
		    tv.setWidth(0);
		    if (position==0) {
			tv.getPaint().setFakeBoldText(true);
			tv.setText(getString(position, i));
		    } else {
			tv.setText(getString2(position, i));
		    }
		    
		    lin.addView(tv, childParams);
		}
	return view;
    }

    /**
     * Maps column index 0 to 5 onto keys r1 to r6. Any other index gives an empty string.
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
	case 5:
	    s = getItem(position).get("r6");
	    break;
	default:
	    break;
	}
	return s;
    }
    
    public String getString2(int position,int id){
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
	case 5:
	    // Blank when the path ends in /zw.jpg, the same test KPRZInfoActivity uses to skip opening
	    // the image.
	    s = getItem(position).get("r6").endsWith("/zw.jpg")?"":"点击查看";
	    break;
	default:
	    break;
	}
	return s;
    }
    
    /**
     * Allows a null list before the first bindData. It notifies so the list view drops old rows
     * while a new day loads.
     */
    public void clearData(){
	if (mList!=null) {
	    mList.clear();
	}
	notifyDataSetChanged();
    }
    
}
