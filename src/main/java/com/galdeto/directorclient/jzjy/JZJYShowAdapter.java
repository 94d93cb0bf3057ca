/*
 * Renders a two-sided message thread, picking a row layout for each item from its "flag" value.
 * Flag 0 inflates the left-hand row and fills date, content and the "xsname" sender; flag 1
 * inflates the right-hand row and fills content with the fixed name "园长". bindData must run before
 * the list first asks for a count.
 */
package com.galdeto.directorclient.jzjy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.directorclient.R;

import java.util.List;
import java.util.Map;

public class JZJYShowAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mList;
	
	public JZJYShowAdapter(Context context){
		this.mContext = context;
	}
	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show up
	 * after the next notify.
	 */
	public void bindData(List<Map<String, String>> list){
		this.mList = list;
	}
	
	public int getCount() {
		return mList.size();
	}
	
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder{
		TextView tvDate,tvContent,tvName;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// "flag" must hold an integer string; a missing or non-numeric value makes parseInt throw
		// NumberFormatException. Every call inflates a new row, so a view of the other layout is
		// never reused.
		switch(Integer.parseInt(getItem(position).get("flag"))){
		case 0:
			//家长
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_jzjy_next1_item_l, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvContent = (TextView) convertView.findViewById(R.id.tvNeiRong);
			mHolder.tvDate = (TextView) convertView.findViewById(R.id.tvTime);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(mHolder);
			
			mHolder.tvDate.setText(getItem(position).get("date"));
			mHolder.tvContent.setText(getItem(position).get("content"));
			mHolder.tvName.setText(getItem(position).get("xsname"));
			break;
		case 1:
			//园长
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_jzjy_next1_item_r, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvContent = (TextView) convertView.findViewById(R.id.tvNeiRong);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(mHolder);
			
			mHolder.tvContent.setText(getItem(position).get("content"));
			// Right-hand rows set no date, and their name is always the literal "园长" rather than a
			// map value.
			mHolder.tvName.setText("园长");
			break;
		}
		return convertView;
	}
}
