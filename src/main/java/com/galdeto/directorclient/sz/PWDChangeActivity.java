/*
 * Lets the user change a password. The account name from saved preferences is shown in the first
 * field. A submit click checks the other three fields, then a worker thread posts the old and new
 * passwords together with a stored id. The response returns through the handler on the main
 * thread, which reads the JSON "Result" field, closes the screen when it is "1", and otherwise
 * reports the outcome with a toast. The progress bar is shown before the request and hidden after
 * every response.
 */
package com.galdeto.directorclient.sz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;

import java.util.Map;

public class PWDChangeActivity extends BaseActivity {

	private EditText et1, et2, et3, et4;
	private Button btnSubmit;
	private ProgressBar progress;
	private String url, xjid;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("content");
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Object> map = parser.parse(result);
				String flag = (String) map.get("Result");
				if (flag.equals("1")) {
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "原密码不正确，请重新输入",
							Toast.LENGTH_SHORT).show();
				}

			}
			progress.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sz_xgmm_main);
		setTitle("修改密码");
		setView();

		// From the "info" preferences, "account" fills the first field and "yzid" becomes the id
		// sent with the request; both default to "0" when absent.
		et1.setText(getSharedPreferences("info", MODE_PRIVATE).getString("account", "0"));
		xjid = getSharedPreferences("info", MODE_PRIVATE).getString("yzid", "0");

		// The URL is built once here from the password-change path with a jkflag of 0, and every
		// submit reuses it.
		url = URLList.parse(URLList.URL_SZ_XGMM, "jkflag", "0");
	}

	@Override
	public void setView() {
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setVisibility(View.VISIBLE);
		// The activity itself listens for the click, and onClick filters by view id.
		btnSubmit.setOnClickListener(this);

		et1 = (EditText) findViewById(R.id.et_01);
		et2 = (EditText) findViewById(R.id.et_02);
		et3 = (EditText) findViewById(R.id.et_03);
		et4 = (EditText) findViewById(R.id.et_04);

		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure: old password empty, then either new
		// field empty, then the new password and its confirmation differing. A request is sent
		// only after all three pass.
		super.onClick(v);
		if (v.getId() == R.id.btnSubmit) {
			if (et2.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入原密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (et3.getText().toString().equals("") || et4.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Copied into finals so the anonymous thread can capture them; the confirmation value
			// is only used in the comparison below.
			final String oldpwd = et2.getText().toString();
			final String newpwd = et3.getText().toString();
			final String c_newpwd = et4.getText().toString();

			if (!newpwd.equals(c_newpwd)) {
				Toast.makeText(getApplicationContext(), "两次输入的新密码不一致",
						Toast.LENGTH_SHORT).show();
				return;
			}

			progress.setVisibility(View.VISIBLE);

			new Thread() {
				@Override
				public void run() {
					super.run();
					// Sends four name/value pairs: xjflag 2, the stored id, the old password and
					// the new password. The response string, which may be null, goes to the
					// handler.
					String content = NetworkDataLoader.uploadForResult(null, url,
							new String[] { "xjflag", "2" },
							new String[] { "xjid", xjid }, new String[] {
									"oldpwd", oldpwd },
							new String[] { "newpwd", newpwd });

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

			}.start();
		}
	}
}
