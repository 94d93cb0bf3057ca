/*
 * Keeps a boolean check mark for each bound row in a parallel array, and getView copies that mark
 * into the row's CheckBox. bindData must run before any other method, because it creates the array
 * at the list's size. The selection is read back as comma-terminated strings of positions and
 * depids.
 */
package com.galdeto.directorclient.xygg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.TextListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 分园选择列表：每行一个分园(depname)及其勾选状态
 */
public class XYGGChoiceAdapter extends TextListAdapter {

	/**
	 * Same index as the bound list; null until bindData runs.
	 */
	private boolean[] checked;

	public XYGGChoiceAdapter(Context mContext) {
		super(mContext, "depname");
	}

	/**
	 * @param restoring true时全部不勾选(由调用者恢复已选位置)，false时勾选服务器标记(flag为1)的分园
	 */
	public void bindData(List<Map<String, String>> list, boolean restoring) {
		bindData(list);
		// A new array on every bind, so any earlier selection is dropped; e.g. flags "1", "0", "1"
		// with restoring false give true, false, true.
		checked = new boolean[list.size()];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = !restoring && "1".equals(list.get(i).get("flag"));
		}
	}

	/** 切换一行的勾选状态 */
	public void setChecked(int position) {
		checked[position] = !checked[position];
	}

	public void setAllChecked() {
		for (int i = 0; i < checked.length; i++) {
			checked[i] = true;
		}
	}

	/**
	 * @return [0] 已选位置，[1] 已选分园的depid，均以逗号结尾；未选时为""
	 */
	public String[] getCheckedArgs() {
		String pos = "", depstr = "";
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				// Each entry keeps its trailing comma: rows 0 and 2 checked give "0,2," and the
				// two depids joined the same way.
				pos += i + ",";
				depstr += getItem(i).get("depid") + ",";
			}
		}
		return new String[] { pos, depstr };
	}

	/** 已选数量 */
	public int getChecked() {
		int count = 0;
		for (boolean b : checked) {
			if (b)
				count++;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_xygg_next3_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvNeiRong)).setText(getText(position));
		((CheckBox) convertView.findViewById(R.id.cbChecked)).setChecked(checked[position]);
		return convertView;
	}
}
