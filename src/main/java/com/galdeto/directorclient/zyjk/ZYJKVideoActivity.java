/*
 * Plays the video at the address passed in the "url" extra, using the layout's VideoView and
 * buffering indicator. When no usable address is given, a toast is shown and the player is left
 * unset.
 */
package com.galdeto.directorclient.zyjk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galdeto.directorclient.R;

import tv.day.media.widget.VideoView;

/** 通过url地址得到视频 */
public class ZYJKVideoActivity extends Activity {

	private String mVideoPath;
	private VideoView mVideoView;
	private View mBufferingIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		// An empty or absent extra leaves mVideoPath null. The toast then shows, and the player is
		// not set up.
		String path = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(path)) {
			mVideoPath = path;
		}

		if (TextUtils.isEmpty(mVideoPath)) {
			Toast.makeText(getApplicationContext(), "视频地址不正确", Toast.LENGTH_SHORT).show();
			// Returning early leaves the bare layout on screen with no views looked up.
			return;
		}
		mBufferingIndicator = findViewById(R.id.buffering_indicator);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		
		// The indicator view comes from the same layout as the player.
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.requestFocus();
		mVideoView.start();

	}

}
