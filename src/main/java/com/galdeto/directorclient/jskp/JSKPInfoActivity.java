/*
 * Detail screen for one evaluation item: the title bar shows the "title" extra, and the content
 * view shows the "pf" extra after a full-marks label.
 */
package com.galdeto.directorclient.jskp;

import android.os.Bundle;
import android.widget.TextView;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;

/**
 * 教师考评   考评项详情：标题为项目名称，内容为满分
 */
public class JSKPInfoActivity extends BaseActivity {

	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sz_gywm_main);
		setTitle(getIntent().getStringExtra("title"));
		// setView has to run before tvContent is used on the next line.
		setView();
		tvContent.setText("满分：" + getIntent().getStringExtra("pf"));
	}

	@Override
	public void setView() {
		tvContent = (TextView) findViewById(R.id.tvNeiRong);
	}
}
