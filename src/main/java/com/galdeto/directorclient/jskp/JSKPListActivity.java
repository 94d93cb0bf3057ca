/*
 * Second list step of teacher evaluation. It reuses the parent screen's layout, loader and handler
 * and changes only loadList and onItemClick. The list shows items by "kpname", fetched with the
 * stored "yzid" and "topdepid" and this screen's "operId" extra. Tapping a row opens the score
 * screen for that item.
 */
package com.galdeto.directorclient.jskp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.galdeto.directorclient.utils.TextListAdapter;
import com.galdeto.directorclient.utils.URLList;

import java.util.Map;

/**
 * 教师考评   选择考评项目(列表页面同选择部门)
 */
public class JSKPListActivity extends JSKPMainActivity {

	@Override
	protected void loadList() {
		setTitle(getIntent().getStringExtra("title"));
		mAdapter = new TextListAdapter(this, "kpname");
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		load(URLList.parse(URLList.URL_JSKP_NEXT2, "czid", sp.getString("yzid", ""), "topdepid",
				sp.getString("topdepid", ""), "operid", getIntent().getStringExtra("operId")));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		// "operId" and "operName" are taken from this screen's own intent and passed on unchanged.
		startActivity(new Intent(this, JSKPScoreActivity.class).putExtra("title", data.get("kpname"))
				.putExtra("kpId", data.get("kpid")).putExtra("operId", getIntent().getStringExtra("operId"))
				.putExtra("operName", getIntent().getStringExtra("operName")));
	}
}
