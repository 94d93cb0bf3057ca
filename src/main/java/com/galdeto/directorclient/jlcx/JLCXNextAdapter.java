/*
 * Shows department rows as equal-width text columns, with the column count set by bindData and the
 * first row in bold. getString maps column indexes 0 to 4 to depid, depname, num1, num2 and num3.
 * clearData empties the bound list in place and refreshes the view.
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

/**
 * 数据适配器
 *
 */
public class JLCXNextAdapter extends BaseAdapter {
	/**
	 * Null until bindData, which must run before the adapter is set on a ListView.
	 */
	private List<Map<String, String>> mList;
	private Context mContext;
	private int length = 0;

	public JLCXNextAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 绑定数据列表
	 * 
	 * @param list
	 *            绑定的数据
	 * @param length
	 *            展示的列数
	 */
	public void bindData(List<Map<String, String>> list, int length) {
		mList = list;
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
		// A fresh row is inflated each call, so columns are never added twice to one row.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_jlcx_next_item, null);

		LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin);

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams.weight = 1;
		// Each row gets length columns. For example, a length of 3 shows depid, depname and num1.
		for (int i = 0; i < length; i++) {
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setWidth(0);
			tv.setText(getString(position, i));
			if (position == 0) {
				tv.getPaint().setFakeBoldText(true);
			}
			lin.addView(tv, childParams);
		}

		return view;
	}

	/**
	 * 获取各类信息的已存在值
	 * 
	 * @param position
	 *            adapter的位置
	 * @param id
	 *            获取值的ID
	 * @return 所得信息
	 */
	public String getString(int position, int id) {
		// An index outside 0 to 4 gives the empty string; a missing key gives null.
		String str = "";
		switch (id) {
		case 0:
			str = getItem(position).get("depid");
			break;
		case 1:
			str = getItem(position).get("depname");
			break;
		case 2:
			str = getItem(position).get("num1");
			break;
		case 3:
			str = getItem(position).get("num2");
			break;
		case 4:
			str = getItem(position).get("num3");
			break;
		}
		return str;
	}

	/**
	 * 清空List列表
	 */
	public void clearData() {
		if (mList != null)
			mList.clear();
		notifyDataSetChanged();
	}

}
