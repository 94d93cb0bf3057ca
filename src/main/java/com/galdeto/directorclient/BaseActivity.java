/*
 * Base for screens with a custom title bar: onCreate removes the window title, setContentView
 * wires the bar's back button to finish, and setTitle copies the text into the bar's title view
 * when the layout has one. Subclasses call super.onCreate before setContentView, because the
 * window title feature has to be requested before any content is set.
 */
package com.galdeto.directorclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 带自定义标题栏的页面基类：标题栏(btnBack, tvTitle, btnSubmit)由各页面布局引入.
 * 子类在setContentView之后自行调用setView().
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		View btnBack = findViewById(R.id.btnBack);
		if (btnBack != null) {
			// 返回键自带监听，不经过子类的onClick
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	/** 初始化控件 */
	public abstract void setView();

	/**
	 * Does nothing by default, so subclasses that register the activity as a click listener
	 * override it to handle their own buttons.
	 */
	@Override
	public void onClick(View v) {
	}
}
