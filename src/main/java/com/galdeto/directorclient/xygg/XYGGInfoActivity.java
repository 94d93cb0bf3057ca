/*
 * Edits a notice: its title, body, audience (students, teachers or both) and the branches it goes
 * to. The "type" extra chooses between a new post and a change to an existing one. In modify mode
 * onCreate fills the form from the "data" map, and a worker thread fetches the branch list; the
 * handler counts the branches already flagged into ms and depstr. Picking branches goes through
 * XYGGChoiceActivity with request code 100, and onActivityResult overwrites pos, depstr and ms.
 * upload and check post to the same url on worker threads, and a reply of exactly "1" arrives as
 * message 3, which closes the screen.
 */
package com.galdeto.directorclient.xygg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.Arrays;
import java.util.Map;

public class XYGGInfoActivity extends BaseActivity {
	private TextView tvSelect;
	private RelativeLayout rlSelect;
	private EditText etTitle, etContent;
	private CheckBox cbStudent, cbTeacher;
	private Button btnPost, btnCheck;
	/**
	 * Set at the end of onCreate and read by the worker threads in upload and check.
	 */
	private String url;
	/**
	 * The notice row passed in modify mode, and null for a new post. That is why id falls back to
	 * "0" or "" wherever it is read.
	 */
	private Map<String, String> data;
	private ProgressDialog dialog;
	private int type;
	private ProgressBar progress;

	/**
	 * Branch selection shared by the handler, the choice-screen result and upload. pos holds
	 * checked row positions for XYGGChoiceActivity. depstr, as the handler builds it, holds
	 * comma-terminated branch ids such as "5,8,", and ms holds their count.
	 */
	private String pos = "", depstr = "";
	private int ms = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch (flag) {
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				// Message 3 is only sent after a reply of "1" from upload or check, so it closes
				// the progress dialog and the screen. The only other what value sent is 2, the
				// branch-list load from onCreate.
				if (msg.what == 3) {
					Toast.makeText(getApplicationContext(), "发送成功",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					finish();
				} else {
					CommonJSONParser parser = new CommonJSONParser();
					Map<String, Object> map = parser.parse(jsonStr);
					Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) map
							.get("List");
					Object[] key_arr = data.keySet().toArray();
					Arrays.sort(key_arr);
					// collect the branches already selected for this notice
					for (Object key : key_arr) {
						// Rows whose flag is "1" are already assigned. For example, two such rows
						// with depid 5 and 8 give depstr "5,8," and ms 2. depstr is appended to
						// here, not reset.
						if (data.get(key).get("flag").equals("1")) {
							depstr += data.get(key).get("depid") + ",";
							ms++;
						}
					}
					tvSelect.setText("选择分园 [已选择" + ms + "个分园]");
				}
				break;
			}
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xygg_next2);
		setView();

		dialog = new ProgressDialog(this);
		dialog.setTitle("正在上传");
		dialog.setMessage("正在上传数据，请稍候……");
		dialog.setCancelable(false);

		type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case CodeList.POST_NEW:
			setTitle("发布新公告");
			break;
		case CodeList.MODIFY:
			setTitle("修改或审核");
			progress.setVisibility(View.VISIBLE);
			data = (Map<String, String>) getIntent()
					.getSerializableExtra("data");
			etTitle.setText(data.get("titlename"));
			etContent.setText(data.get("memo"));
			// flag "1" means students, "2" teachers, and any other value both. This is the same
			// coding getXJFlag produces for upload.
			if (data.get("flag").equals("1")) {
				cbStudent.setChecked(true);
			} else if (data.get("flag").equals("2")) {
				cbTeacher.setChecked(true);
			} else {
				cbStudent.setChecked(true);
				cbTeacher.setChecked(true);
			}
			// The review button appears only for notices whose shbz is not "是"; check sets it to
			// "是".
			if (!data.get("shbz").equals("是")) {
				btnCheck.setVisibility(View.VISIBLE);
			}

			new Thread() {
				@Override
				public void run() {
					String jsonString = NetworkDataLoader
							.getStringResFromUrl(URLList.parse(
									URLList.URL_XYGG_NEXT3, "depid",
									getIntent().getStringExtra("depId"), "id",
									data.get("id")));

					Message msg = new Message();
					// what 2 tells the handler to parse the reply as the branch list rather than
					// treat it as a post result.
					msg.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("jsonStr", jsonString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}.start();
			break;
		}
		url = URLList.URL_ROOT + URLList.URL_XYGG_NEXT2;
	}

	@Override
	public void setView() {
		tvSelect = (TextView) findViewById(R.id.tvSelect);
		rlSelect = (RelativeLayout) findViewById(R.id.relFenYuan);
		rlSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable(XYGGInfoActivity.this)) {
					// Passes the current pos so the choice screen can re-check earlier picks. id
					// "0" is sent when creating a new notice.
					startActivityForResult(new Intent(XYGGInfoActivity.this,
							XYGGChoiceActivity.class).putExtra(
							"id",
							data == null ? "0" : data.get("id")).putExtra(
							"depId", getIntent().getStringExtra("depId"))
							.putExtra("pos", pos), 100);
				} else {
					Toast.makeText(getApplicationContext(), "网络访问失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etNeiRong);
		cbStudent = (CheckBox) findViewById(R.id.cbStudent);
		cbTeacher = (CheckBox) findViewById(R.id.cbTeacher);
		btnPost = (Button) findViewById(R.id.btnSubmit);
		btnPost.setVisibility(View.VISIBLE);
		btnPost.setBackgroundResource(R.drawable.button_title_yes);
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable(XYGGInfoActivity.this)) {
					upload();
				} else {
					Toast.makeText(getApplicationContext(), "网络访问失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnCheck = (Button) findViewById(R.id.btnShenHe);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable(XYGGInfoActivity.this)) {
					check();
				} else {
					Toast.makeText(getApplicationContext(), "网络访问失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed selection replaces the branch state. A back press leaves pos, depstr
		// and ms as they were.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ms = data.getIntExtra("ms", 0);
			pos = data.getStringArrayExtra("result")[0];
			depstr = data.getStringArrayExtra("result")[1];
			tvSelect.setText("选择分园 [已选择" + ms + "个分园]");
		}
	}

	protected void upload() {
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);

		// The fields are read into finals on the main thread before the worker thread sends them.
		final String id = this.data == null ? ""
				: this.data.get("id");
		final String titlename = etTitle.getText().toString().trim();
		final String memo = etContent.getText().toString().trim();
		final String fbr = sp.getString("name", "");
		final String xjflag = getXJFlag();
		// flag "1" posts a new notice and "2" saves changes, matching the type the screen was
		// opened with.
		final String flag = getIntent().getIntExtra("type", -1) == CodeList.POST_NEW ? "1" : "2";

		// The checks run in order and stop at the first failure, so only one toast shows. depstr
		// must be non-empty, so a branch has to be chosen or already loaded.
		if (titlename.equals("")) {
			Toast.makeText(getApplicationContext(), "标题不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (memo.equals("")) {
			Toast.makeText(getApplicationContext(), "内容不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (xjflag.equals("0")) {
			Toast.makeText(getApplicationContext(), "请选择发送对象",
					Toast.LENGTH_SHORT).show();
		} else if (depstr.equals("")) {
			Toast.makeText(getApplicationContext(), "请选择分园",
					Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			new Thread() {
				@Override
				public void run() {
					String jsonString = NetworkDataLoader.upload(null, url,
							new String[] { "id", id }, new String[] {
									"titlename", titlename }, new String[] {
									"memo", memo }, new String[] { "fbr", fbr },
							new String[] { "depid",
									getIntent().getStringExtra("depId") },
							new String[] { "xjflag", xjflag }, new String[] {
									"flag", flag }, new String[] {
									"depstr", depstr }, new String[] {
									"shbz", "否" });

					// Only "1" (the server's Result 1) counts as sent; "0" or a failed request is
					// reported as a network failure. The dialog is dismissed on both paths so the
					// screen is not left blocked.
					if ("1".equals(jsonString)) {
						Message msg = new Message();
						msg.what = 3;
						Bundle b = new Bundle();
						b.putString("jsonStr", jsonString);
						msg.setData(b);
						handler.sendMessage(msg);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(getApplicationContext(), "网络访问失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}.start();
		}
	}

	protected void check() {
		dialog.show();
		// Approval posts only the id, shbz "是" and flag "4", without the form fields. Its reply is
		// handled exactly as upload's.
		final String id = data == null ? "" : this.data.get("id");
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader
						.upload(null, url, new String[] { "id", id },
								new String[] { "shbz", "是" }, new String[] {
										"flag", "4" });
				if ("1".equals(jsonString)) {
					Message msg = new Message();
					msg.what = 3;
					Bundle b = new Bundle();
					b.putString("jsonStr", jsonString);
					msg.setData(b);
					handler.sendMessage(msg);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络访问失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Encodes the audience checkboxes: students only "1", teachers only "2", both "3", neither
	 * "0". upload rejects "0".
	 */
	private String getXJFlag() {
		if (cbStudent.isChecked() && !cbTeacher.isChecked()) {
			return "1";
		} else if (!cbStudent.isChecked() && cbTeacher.isChecked()) {
			return "2";
		} else if (cbStudent.isChecked() && cbTeacher.isChecked()) {
			return "3";
		} else {
			return "0";
		}
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED, printing each entry's state and
	 * type on the way. A missing ConnectivityManager or an empty list gives false.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
