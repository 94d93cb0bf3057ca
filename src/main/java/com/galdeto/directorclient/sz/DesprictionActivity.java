/*
 * Shows a single text loaded from the server. onCreate binds the views, shows the progress bar and
 * starts a worker thread, which fetches the URL and passes the response body to the handler in a
 * Bundle. On the main thread, the handler parses the JSON and reads List, then info00, then
 * content into the text view. If the body is null it shows a network-failure toast instead, and it
 * hides the progress bar in both cases.
 */
package com.galdeto.directorclient.sz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;

import java.util.Map;

public class DesprictionActivity extends BaseActivity {
	private TextView tvContent;
	private ProgressBar progress;
	private String url;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String content = msg.getData().getString("content");
			if (content == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Object> resultList = parser.parse(content);
				Map<String, Object> map = (Map<String, Object>) resultList.get("List");
				Map<String, Object> itemList = (Map<String, Object>) map.get("info00");
				String content1 = (String) itemList.get("content");
				tvContent.setText(content1);
			}
			progress.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sz_gywm_main);
		setTitle("关于我们");
		// setView must run before the progress bar is used below, because it assigns the view
		// fields.
		setView();

		url = "http://www.director-server.example:8000/" + URLList.URL_SZ_GYWM;
		progress.setVisibility(View.VISIBLE);

		new Thread() {
			@Override
			public void run() {
				super.run();
				// The fetch runs off the main thread; a null result is passed on unchanged, and
				// the handler treats it as failure.
				String content = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

		}.start();
	}

	@Override
	public void setView() {
		tvContent = (TextView) findViewById(R.id.tvNeiRong);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
}
