/*
 * Base list adapter over a list of row maps. bindData supplies the rows, getText picks the value
 * stored under the key given at construction, and getView writes it into a single-text row layout.
 * Subclasses pass a different key, or override getText and getView for richer rows.
 */
package com.galdeto.directorclient.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.directorclient.R;

import java.util.List;
import java.util.Map;

/**
 * 每行显示一段文字的列表适配器，默认显示行数据中key对应的值(如部门列表的depname).
 */
public class TextListAdapter extends BaseAdapter {

	protected Context mContext;
	private String key;
	private List<Map<String, String>> mList;

	public TextListAdapter(Context context, String key) {
		this.mContext = context;
		this.key = key;
	}

	public void bindData(List<Map<String, String>> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// bindData has to be called before the adapter is attached, because the list stays unset
		// until then.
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

	/** 行显示的文字 */
	protected String getText(int position) {
		// A row without the key shows no text, because the lookup returns null.
		return getItem(position).get(key);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_jzzt_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvNeiRong)).setText(getText(position));
		return convertView;
	}
}
