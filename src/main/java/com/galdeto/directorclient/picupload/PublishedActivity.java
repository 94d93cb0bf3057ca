/*
 * Compose screen that posts a new topic or a reply with optional pictures. Picked paths build up
 * in the static Bimp.drr through the chooser's result. The submit button uploads them with the
 * text fields on a background thread, and the handler closes the screen only when the server
 * answers "1". finish empties Bimp.drr, and the static getImages and chooseImages let other
 * screens, such as settings, reuse the same chooser.
 */
package com.galdeto.directorclient.picupload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.imagepager.ImageChooseActivity;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家园共育   发帖(type 2，班级classid)或回复(type 3，帖子id)，可附图片
 */
public class PublishedActivity extends BaseActivity {

	private EditText etTitle, etContent;
	private TextView tvSelect;
	private Button btnSubmit, btnAdd;
	private ProgressBar progress;
	private int type;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.setVisibility(View.GONE);
			// Only the exact reply "1" counts as success; a null or any other reply keeps the
			// screen open so the user can try again.
			if ("1".equals(msg.getData().getString("result"))) {
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		// A missing "type" extra counts as a new topic (2). Any other value is treated as a reply,
		// which hides the title field.
		type = getIntent().getIntExtra("type", 2);
		setTitle(type == 2 ? "发帖" : "回复");
		setView();
		if (type != 2) {
			etTitle.setVisibility(View.GONE);
		}
		tvSelect.setText("已选择" + Bimp.drr.size() + "张图片");
	}

	/** 所选图片只属于本页：发送成功或返回离开时都清空 */
	@Override
	public void finish() {
		Bimp.drr.clear();
		super.finish();
	}

	@Override
	public void setView() {
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etNeiRong);
		tvSelect = (TextView) findViewById(R.id.tvSelect);
		btnAdd = (Button) findViewById(R.id.btnTianJia);
		btnAdd.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	/**
	 * 设备上的图片，file://地址
	 */
	public static String[] getImages(Context context) {
		List<String> images = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add("file://" + cursor.getString(0));
			}
			cursor.close();
		}
		return images.toArray(new String[images.size()]);
	}

	/**
	 * 打开图片选择，最多可选maxCount张(含已选)
	 */
	public static void chooseImages(BaseActivity activity, int maxCount, int requestCode) {
		String[] images = getImages(activity);
		// When the device has no images, the chooser is never opened and only a toast is shown.
		if (images.length == 0) {
			Toast.makeText(activity, "没有图片", Toast.LENGTH_SHORT).show();
		} else {
			// The chooser gets every device image, the limit and an empty map under "map". The
			// caller's onActivityResult reads the map back under the same key, using the given
			// request code.
			activity.startActivityForResult(new Intent(activity, ImageChooseActivity.class).putExtra("images", images)
					.putExtra("maxCount", maxCount).putExtra("map", new HashMap<Integer, String>()), requestCode);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTianJia) {
			// Request code 1 matches the check in onActivityResult.
			chooseImages(this, 9, 1);
		} else if (v.getId() == R.id.btnSubmit) {
			progress.setVisibility(View.VISIBLE);
			// All values are read on the main thread before the worker thread starts.
			final String yzid = getSharedPreferences("info", MODE_PRIVATE).getString("yzid", "");
			final String classid = getIntent().getStringExtra("classid");
			final String id = getIntent().getStringExtra("id");
			final String title = etTitle.getText().toString();
			final String content = etContent.getText().toString();
			new Thread() {
				@Override
				public void run() {
					// The paths are sent as files, and each two-element array is one name and
					// value form field. A null "id" extra is sent as an empty string.
					String result = NetworkDataLoader.upload(Bimp.drr.toArray(new String[Bimp.drr.size()]),
							URLList.parse(URLList.URL_JYGY_PICUPLOAD, "xjid", yzid, "xjflag", "2"),
							new String[] { "type", type + "" }, new String[] { "classid", classid },
							new String[] { "id", id == null ? "" : id }, new String[] { "title", title },
							new String[] { "content", content });
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Selected paths are appended, so choosing again adds to the earlier picks instead of
			// replacing them.
			Map<Integer, String> map = (Map<Integer, String>) data.getSerializableExtra("map");
			Bimp.drr.addAll(map.values());
			tvSelect.setText("已选择" + Bimp.drr.size() + "张图片");
		}
	}
}
