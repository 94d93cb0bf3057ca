/*
 * Stand-in for the video widget library's VideoView (tv.day.media.widget), which is not available
 * here: android.widget.VideoView plus setMediaBufferingIndicator, whose view shows until the video
 * is prepared.
 */
package tv.day.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaBufferingIndicator(final View indicator) {
		indicator.setVisibility(View.VISIBLE);
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				indicator.setVisibility(View.GONE);
			}
		});
	}
}
