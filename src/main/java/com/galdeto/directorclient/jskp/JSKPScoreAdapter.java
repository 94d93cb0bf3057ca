/*
 * Adapter behind the scoring list. It renders each row map as a label and, for rows whose iskp is
 * 是, a score field, and it remembers what the user typed by row position. The row's flag (1, 2 or
 * 3) sets its indent and text size. Each field's watcher keeps the input within the row's pf
 * maximum and stores the result in a position-keyed map, which getScore reads when the activity
 * builds submit URLs.
 */
package com.galdeto.directorclient.jskp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSKPScoreAdapter extends ArrayAdapter<Map<String,String>>{

	private LayoutInflater mInflater;
	private int resource;
	private List<Map<String,String>> data;
	private int textViewId;
	private int editTextId;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Integer> map;
	public JSKPScoreAdapter(Context context, int resource,int textViewId,int editTextId,List<Map<String,String>> result) {
		// The list is not handed to the superclass. getCount and getItem read data directly, and
		// data is the same list object the caller passed in.
		super(context, resource);
		map=new HashMap<Integer, Integer>();
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resource=resource;
		data=result;
		this.textViewId=textViewId;
		this.editTextId=editTextId;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Returns the stored score, or -1 if the row's field was never changed. Clearing a field
	 * stores 0, not -1, so a cleared row is still submitted as 0.
	 */
	public int getScore(int position){
		Integer.parseInt(getItem(position).get("pf"));
		int realScore;
		if(map.get(position)!=null)
			realScore= map.get(position);
		else 
			realScore=-1;
		return realScore;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView=mInflater.inflate(resource, null);
		TextView tv=(TextView) convertView.findViewById(textViewId);
		final EditText et=(EditText) convertView.findViewById(editTextId);
		// Flag 1 gives a bold 22sp heading, 2 a 19sp item with a dash, and 3 a further-indented
		// item. Any other flag leaves the label unset.
		switch (Integer.parseInt(getItem(position).get("flag"))) {
		case 1:
			tv.setTextSize(22);
			tv.getPaint().setFakeBoldText(true);
			tv.setText(getItem(position).get("kpname"));
			if(getItem(position).get("iskp").equals("是")){
				et.setVisibility(View.VISIBLE);
				et.setHint(getItem(position).get("pf"));
				et.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {				
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {					
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Empty text counts as 0. Out-of-range input is replaced by the maximum:
						// with pf "10", typing 15 sets the text to 10, which fires this watcher
						// again and stores 10.
						int score=Integer.parseInt(s.toString().equals("")?"0":s.toString());
						int max=Integer.parseInt(getItem(position).get("pf"));
						if(score<0||  score>max){
							score=max;
							et.setText(score+"");
						}

						System.out.println(score);
						map.put(position,score);
						System.out.println("put  "+position+"  "+score);
					}
				});
			}
			break;
		case 2:
			tv.setTextSize(19);
			tv.setText("   - "+getItem(position).get("kpname"));
			if(getItem(position).get("iskp").equals("是")){
				et.setVisibility(View.VISIBLE);
				et.setHint(getItem(position).get("pf"));
				et.addTextChangedListener(new TextWatcher() {	
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						int score=Integer.parseInt(s.toString().equals("")?"0":s.toString());
						int max=Integer.parseInt(getItem(position).get("pf"));
						if(score<0 || score >max){
							score=max;
							et.setText(score+"");
						}
						System.out.println(score);
						map.put(position,score);
						System.out.println("put  "+position+"  "+score);
					}
				});
			}
			break;
		case 3:
			tv.setText("         "+getItem(position).get("kpname"));
			if(getItem(position).get("iskp").equals("是")){
				et.setVisibility(View.VISIBLE);
				et.setHint(getItem(position).get("pf"));
				et.addTextChangedListener(new TextWatcher() {	
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						int score=Integer.parseInt(s.toString().equals("")?"0":s.toString());
						int max=Integer.parseInt(getItem(position).get("pf"));
						if(score<0|| score>max){
							score=max;
							et.setText(score+"");
						}
						System.out.println(score);
						map.put(position,score);
						System.out.println("put  "+position+"  "+score);
					}
				});
			}
			break;
		default:
			break;
		}
		// The activity's row click listener reads this position tag back.
		convertView.setTag(position);
		return convertView;
	}

}
