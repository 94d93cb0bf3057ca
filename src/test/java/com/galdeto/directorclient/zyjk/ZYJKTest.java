/*
 * Robolectric tests of the camera module, opened as module 4. A department list leads to a grid of
 * cameras, and tapping one opens a video screen whose VideoView is checked through its Robolectric
 * shadow. A camera with an address starts playing; one without an address only shows a toast.
 */
package com.galdeto.directorclient.zyjk;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdeto.directorclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ZYJKTest {

	/** From the main grid as wangyz: the department's camera grid, then its camera's video screen. */
	private static ShadowVideoView play(int department, int cameras, int camera) throws Exception {
		ZYJKMainActivity deps = openModule(login("wangyz", "123456"), 4);
		ListView list = (ListView) deps.findViewById(R.id.mListView);
		tapRow(list, department);
		// The department list has two rows, department 0 and department 1 below.
		assertEquals(2, list.getAdapter().getCount());
		ZYJKNextActivity next = openNext(deps);
		GridView grid = (GridView) next.findViewById(R.id.mGridView);
		// Waits until the grid has drawn every camera, then checks that the last cell is labelled
		// with the camera count.
		waitUntil(() -> grid.getChildCount() == cameras);
		assertEquals("摄像头" + cameras, ((TextView) grid.getChildAt(cameras - 1).findViewById(R.id.tvNeiRong)).getText());
		tapRow(grid, camera);
		ZYJKVideoActivity video = openNext(next);
		// The shadow records the path given to the VideoView and whether it was started.
		return shadowOf((VideoView) video.findViewById(R.id.video_view));
	}

	@Test
	public void aCameraHandsItsAddressToTheVideoWidgetAndStartsIt() throws Exception {
		// Department 0 has two cameras, and camera 1, the second, has an address.
		ShadowVideoView player = play(0, 2, 1);
		assertEquals("http://www.director-login.example:8000/video/xiaoyi-2.mp4", player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	@Test
	public void aCameraWithoutAddressSaysSoAndPlaysNothing() throws Exception {
		// Department 1 has a single camera with no address, so the screen shows a toast and leaves
		// the VideoView without a path and not started.
		ShadowVideoView player = play(1, 1, 0);
		assertEquals("视频地址不正确", ShadowToast.getTextOfLatestToast());
		assertNull(player.getVideoPath());
		assertNotEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}
}
