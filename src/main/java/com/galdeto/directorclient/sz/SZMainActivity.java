/*
 * Settings screen with a fixed list whose row positions map to actions in onItemClick: password
 * change, avatar upload, cache clearing, help, about, and closing all registered screens. Avatar
 * upload reuses PublishedActivity's chooser with a limit of one. The chosen path is uploaded on a
 * background thread, and the handler stores the returned "img" value in the "info" preferences.
 */
package com.galdeto.directorclient.sz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.picupload.PublishedActivity;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.ExitApplication;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.PicCacheDeleteUtil;
import com.galdeto.directorclient.utils.URLList;

import java.util.Map;

/**
 * 设置
 */
public class SZMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Order matters, because each index is the case number handled in onItemClick.
	 */
	private static final String[] ITEMS = { "修改密码", "上传头像", "清除缓存", "使用帮助", "关于我们", "退出" };
	private ListView mListView;
	private ProgressBar progress;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.setVisibility(View.GONE);
			// The reply is parsed as JSON. When there is no "img" key, including when parsing
			// fails and gives an empty map, the upload counts as failed.
			String img = (String) new CommonJSONParser().parse(msg.getData().getString("result")).get("img");
			if (img != null) {
				// commit writes the preference synchronously before the toast is shown.
				getSharedPreferences("info", MODE_PRIVATE).edit().putString("img", img).commit();
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjbb_main);
		setTitle("设置");
		setView();
		// Registering here lets the exit row finish this screen along with the others.
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ITEMS));
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			startActivity(new Intent(this, PWDChangeActivity.class));
			break;
		case 1:
			// Request code 1 sends the chooser's result to onActivityResult below.
			PublishedActivity.chooseImages(this, 1, 1);
			break;
		case 2:
			PicCacheDeleteUtil.deleteCache();
			Toast.makeText(getApplicationContext(), "缓存已清除", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			startActivity(new Intent(this, ViewPagerActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, DesprictionActivity.class));
			break;
		case 5:
			ExitApplication.getInstance().exit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Map<Integer, String> map = (Map<Integer, String>) data.getSerializableExtra("map");
			// An empty map means nothing was chosen, so no upload starts; otherwise only the first
			// path is used.
			if (!map.isEmpty()) {
				final String path = map.values().iterator().next();
				final String url = URLList.parse(URLList.URL_SZ_SCTX, "xjid",
						getSharedPreferences("info", MODE_PRIVATE).getString("yzid", ""), "xjflag", "2");
				progress.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						String result = NetworkDataLoader.uploadForResult(new String[] { path }, url);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}
}
