/*
 * Robolectric tests that drive the settings screen reached from the main screen's ivSetting
 * button. Each test logs in anew through settings() and taps list entries by position: 0 changes
 * the password, 1 uploads an avatar, 2 clears picture caches, 3 opens help, 4 opens about and 5
 * exits. Results are read from the screens, toasts, files, the test server's tables and the
 * activity each login starts. The main activity is kept in a field so tests can check it after the
 * settings screen has acted.
 */
package com.galdeto.directorclient.sz;

import static com.galdeto.directorclient.AppTestSupport.devicePictures;
import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.server;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntilGone;
import static com.galdeto.directorclient.MainTest.assertColour;
import static com.galdeto.directorclient.MainTest.shownColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.directorclient.LoginActivity;
import com.galdeto.directorclient.LoginNextActivity;
import com.galdeto.directorclient.MainActivity;
import com.galdeto.directorclient.MainTest;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.imagepager.ImageChooseActivity;
import com.galdeto.directorclient.utils.PicCacheDeleteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Set by settings(); the exit and avatar tests inspect it after the settings screen has acted.
	 */
	private MainActivity main;

	/**
	 * Logs in with the test account, taps ivSetting and returns the activity that tap starts, so
	 * every test begins from a fresh login.
	 */
	private SZMainActivity settings() throws Exception {
		main = login("wangyz", "123456");
		main.findViewById(R.id.ivSetting).performClick();
		return openNext(main);
	}

	/** Taps an entry of the settings list. */
	private void tap(SZMainActivity settings, int entry) {
		// Positions follow the settings list order: 0 password, 1 avatar, 2 cache, 3 help, 4
		// about, 5 exit.
		tapRow((ListView) settings.findViewById(R.id.mListView), entry);
	}

	@Test
	public void clearCacheEmptiesThePictureFolders() throws Exception {
		SZMainActivity settings = settings();
		File picture = new File(PicCacheDeleteUtil.SDPATH_1, "a.jpg");
		File camera = new File(PicCacheDeleteUtil.SDPATH_4, "b.jpg");
		// The parent folders may not exist yet, and createNewFile cannot create a file in a
		// missing folder, so mkdirs runs first.
		picture.getParentFile().mkdirs();
		camera.getParentFile().mkdirs();
		// Both files must be newly made so that their later absence proves entry 2 deleted them;
		// && stops at the first failure.
		assertTrue(picture.createNewFile() && camera.createNewFile());
		tap(settings, 2);
		assertFalse(picture.exists());
		assertFalse(camera.exists());
	}

	@Test
	public void exitFinishesTheAppsScreens() throws Exception {
		SZMainActivity settings = settings();
		tap(settings, 5);
		// Exit must close both the settings screen and the main screen under it, not just the top
		// one.
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutShowsTheServersText() throws Exception {
		SZMainActivity settings = settings();
		tap(settings, 4);
		Activity about = openNext(settings);
		// The about text comes from the server, so the test waits for the progress view to go
		// before it reads tvNeiRong.
		waitUntilGone(about, R.id.progress);
		// The expected text is the server's "server" row whose key is "about", so the check
		// follows whatever the server holds.
		assertEquals(server().first("server", "key", "about").get("value"),
				((TextView) about.findViewById(R.id.tvNeiRong)).getText().toString());
	}

	@Test
	public void helpHasFourPagesAndTheLastOnesButtonCloses() throws Exception {
		SZMainActivity settings = settings();
		tap(settings, 3);
		Activity help = openNext(settings);
		ViewPager pager = (ViewPager) help.findViewById(R.id.helperviewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the last page; idling the main looper lets the pager lay out that page before
		// its children are searched.
		pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View close = null;
		// The pager holds only pages near the current one as children, in no fixed order, so the
		// button is found by visibility rather than by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.ivImageBtn);
			if (button.getVisibility() == View.VISIBLE) {
				close = button;
			}
		}
		close.performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void passwordChecksRunInOrderWithoutSending() throws Exception {
		SZMainActivity settings = settings();
		tap(settings, 0);
		Activity change = openNext(settings);
		// Each row is old, new and repeat password plus the expected toast; one field changes per
		// row so the checks fire in turn: empty old, empty new, empty repeat, then "abc" against
		// "abd".
		String[][] cases = { { "", "", "", "请输入原密码" }, { "123456", "", "x", "密码不能为空" },
				{ "123456", "abc", "", "密码不能为空" }, { "123456", "abc", "abd", "两次输入的新密码不一致" } };
		for (String[] c : cases) {
			((EditText) change.findViewById(R.id.et_02)).setText(c[0]);
			((EditText) change.findViewById(R.id.et_03)).setText(c[1]);
			((EditText) change.findViewById(R.id.et_04)).setText(c[2]);
			change.findViewById(R.id.btnSubmit).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// The progress view staying GONE shows that no request went out for any failing case.
			assertEquals(View.GONE, change.findViewById(R.id.progress).getVisibility());
		}
	}

	/**
	 * Opens the password screen from settings, fills the old password once and the new one twice,
	 * then submits; callers wait for the server's answer.
	 */
	private Activity changePassword(String old, String fresh) throws Exception {
		SZMainActivity settings = settings();
		tap(settings, 0);
		Activity change = openNext(settings);
		// The user name field comes prefilled with the logged-in account.
		assertEquals("wangyz", ((EditText) change.findViewById(R.id.et_01)).getText().toString());
		((EditText) change.findViewById(R.id.et_02)).setText(old);
		((EditText) change.findViewById(R.id.et_03)).setText(fresh);
		((EditText) change.findViewById(R.id.et_04)).setText(fresh);
		change.findViewById(R.id.btnSubmit).performClick();
		return change;
	}

	/** The screen a login with this password leads to. */
	private String loginLeadsTo(String password) throws Exception {
		// Builds the post-login screen directly with the credentials as extras and returns the
		// class it starts: MainActivity when the server accepts the password, LoginActivity when
		// it refuses.
		Intent intent = new Intent().putExtra("username", "wangyz").putExtra("password", password);
		return waitForStarted(Robolectric.buildActivity(LoginNextActivity.class, intent).setup().get())
				.getComponent().getClassName();
	}

	@Test
	public void wrongOldPasswordIsRefusedByTheServer() throws Exception {
		Activity change = changePassword("000000", "abc");
		waitForToast("原密码不正确，请重新输入");
		// A refused change keeps the screen open, and the original password still logs in, so
		// nothing changed on the server.
		assertFalse(change.isFinishing());
		assertEquals(MainActivity.class.getName(), loginLeadsTo("123456"));
	}

	@Test
	public void changedPasswordLogsInNextTimeAndTheOldOneNoLonger() throws Exception {
		Activity change = changePassword("123456", "abc");
		waitForToast("修改成功");
		assertTrue(change.isFinishing());
		assertEquals(MainActivity.class.getName(), loginLeadsTo("abc"));
		// After the change, the new password reaches MainActivity while the old one falls back to
		// LoginActivity.
		assertEquals(LoginActivity.class.getName(), loginLeadsTo("123456"));
	}

	@Test
	public void uploadedAvatarBecomesTheUsersPictureOnTheMainScreen() throws Exception {
		SZMainActivity settings = settings();
		// Before any upload, the main screen shows the placeholder colour.
		assertColour(MainTest.PLACEHOLDER, shownColour((ImageView) main.findViewById(R.id.ivZjmTouXiang)));
		// Seeds the device picture store with one picture of this colour, which the chooser offers
		// and the main screen later shows.
		devicePictures(0x2962FF);
		tap(settings, 1);
		Intent choose = waitForStarted(settings);
		// The chooser is asked for a single picture.
		assertEquals(1, choose.getIntExtra("maxCount", 0));
		ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, choose).setup().get();
		chooser.findViewById(R.id.cbChecked).performClick();
		chooser.findViewById(R.id.btnSubmit).performClick();
		// Hands the chooser's result back to settings as the answer to the intent it started,
		// which leads to the upload.
		shadowOf(settings).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitForToast("上传成功");
		// The uploaded picture's server address ends up in the "info" preferences under "img".
		String img = settings.getSharedPreferences("info", 0).getString("img", "");
		assertEquals("http://www.director-login.example:8000/upload/up1.jpg", img);
		// Resuming the main activity brings the chosen colour in place of the placeholder.
		new Instrumentation().callActivityOnResume(main);
		assertColour(0x2962FF, shownColour((ImageView) main.findViewById(R.id.ivZjmTouXiang)));
	}
}
