/*
 * Robolectric tests of the main screen after login. They cover the user header and avatar, the
 * module grid built from the user's allowed funcs with each icon opening its module, the notice
 * dialog fetched on start, and exiting with a double Back. Pictures are checked by colour:
 * shownColour waits until the image loader has nothing pending for the view and then samples one
 * pixel. assertColour compares channel by channel, with slack for 16-bit bitmaps.
 */
package com.galdeto.directorclient;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.open;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntil;
import static com.galdeto.directorclient.AppTestSupport.waitUntilGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galdeto.directorclient.server.SchoolServer;
import com.galdeto.directorclient.sz.SZMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** The colour of the server's placeholder picture. */
	public static final int PLACEHOLDER = 0x4DB6AC;

	/** Waits until the image view shows a loaded picture and gives its middle pixel's colour. */
	public static int shownColour(ImageView image) {
		// The loader clears a view's loading URI once no load is pending for it, so the drawable
		// read next is the finished picture.
		waitUntil(() -> ImageLoader.getInstance().getLoadingUriForView(image) == null);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Masking drops the alpha byte so only RGB is compared.
		return bitmap.getPixel(24, 24) & 0xFFFFFF;
	}

	/** Colours equal but for the precision of RGB_565. */
	public static void assertColour(int expected, int actual) {
		// Checks blue, then green, then red as separate bytes. RGB_565 keeps only 5 or 6 bits per
		// channel, so the low bits can differ.
		for (int shift = 0; shift <= 16; shift += 8) {
			// The int arguments widen to the double overload, so 8 is the allowed difference per
			// channel.
			assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
		}
	}

	@Test
	public void gridShowsTheUserAndOneIconPerAllowedModuleEachOpeningIt() throws Exception {
		// The twelve modules in grid order: the name each icon shows and its activity class under
		// the app package. wangyz is allowed all of them.
		String[][] modules = { { "统计报表", "tjbb.TJBBMainActivity" }, { "教师考评", "jskp.JSKPMainActivity" },
				{ "经理查询", "jlcx.JLCXMainActivity" }, { "在园监控", "zyjk.ZYJKMainActivity" },
				{ "今日所学", "jrsx.JRSXMainActivity" }, { "成长档案", "czda.CZDAMainActivity" },
				{ "校园公告", "xygg.XYGGMainActivity" }, { "家长建议", "jzjy.JZJYMainActivity" },
				{ "考评日志", "kprz.KPRZMainActivity" }, { "家园共育", "jygy.JYGYNMainActivity" },
				{ "每周食谱", "mzsp.MZSPMainActivity" }, { "家长嘱托", "jzzt.JZZTMainActivity" } };
		MainActivity main = login("wangyz", "123456");
		assertEquals("wangyz", ((TextView) main.findViewById(R.id.tvId)).getText().toString());
		assertEquals("王园长", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		// The avatar shown for wangyz is the server's placeholder picture.
		assertColour(PLACEHOLDER, shownColour((ImageView) main.findViewById(R.id.ivZjmTouXiang)));
		GridView grid = (GridView) main.findViewById(R.id.mGridView);
		waitUntil(() -> grid.getAdapter() != null);
		ListAdapter icons = grid.getAdapter();
		assertEquals(12, icons.getCount());
		// Each intent is taken off the queue right after its click, so every pass checks only its
		// own icon's screen.
		for (int i = 0; i < 12; i++) {
			View cell = icons.getView(i, null, grid);
			assertEquals(modules[i][0], ((TextView) cell.findViewById(R.id.tvName)).getText().toString());
			cell.findViewById(R.id.ivIcon).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals("com.galdeto.directorclient." + modules[i][1], started.getComponent().getClassName());
			Activity module = open(started);
			// Waits for the module's first reply before checking its title.
			waitUntilGone(module, R.id.progress);
			assertEquals(modules[i][0], ((TextView) module.findViewById(R.id.tvTitle)).getText().toString());
		}
		// The gear icon opens the settings screen.
		main.findViewById(R.id.ivSetting).performClick();
		assertEquals(SZMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyModulesWhoseFlagIsOneAreShown() throws Exception {
		MainActivity main = login("liyz", "654321");
		GridView grid = (GridView) main.findViewById(R.id.mGridView);
		waitUntil(() -> grid.getAdapter() != null);
		String names = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names += ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvName)).getText() + " ";
		}
		// liyz's seed flags allow funcs 1, 5, 7 and 11, which show these four names in grid order.
		assertEquals("统计报表 今日所学 校园公告 每周食谱 ", names);
	}

	@Test
	public void noticeShowsTheUsersNoticeAndOkClosesIt() throws Exception {
		MainActivity main = login("liyz", "654321");
		// The notice dialog opens with the main screen, but its text arrives later, hence the
		// wait.
		Dialog notice = ShadowDialog.getLatestDialog();
		TextView content = (TextView) notice.findViewById(R.id.tvContent);
		waitUntil(() -> content.getText().length() > 0);
		assertEquals("请各分园于月底前提交本月安全检查记录。", content.getText().toString());
		notice.findViewById(R.id.btnQueDing).performClick();
		// OK closes only the dialog, not the main screen.
		assertFalse(notice.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void okClosesTheNoticeAlsoWhenItCannotBeFetched() throws Exception {
		MainActivity first = login("liyz", "654321");
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent);
		waitUntil(() -> content.getText().length() > 0);
		// After the first notice has loaded, the server is stopped, so the second main screen's
		// notice request fails with the 网络访问失败 toast; OK must still close that dialog.
		SchoolServer.stop();
		// Reuses the first screen's intent to start a new MainActivity.
		open(first.getIntent());
		waitForToast("网络访问失败");
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.btnQueDing).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = login("wangyz", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only warns; a second within two seconds finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次 退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Advances Robolectric's clock by 500 ms, inside the two-second window.
		SystemClock.sleep(500);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
