/*
 * Robolectric tests of signing in. With a saved account the welcome screen logs straight in;
 * without one it opens LoginActivity. LoginActivity checks the fields and hands the username and
 * password to LoginNextActivity. That screen either opens MainActivity and saves the user's
 * details to the info preferences, or returns to LoginActivity with an errorCode that turns into a
 * toast. Tests that need the server call server() first, which starts it and reloads its seed
 * data.
 */
package com.galdeto.directorclient;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.server;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.galdeto.directorclient.server.SchoolServer;
import com.galdeto.directorclient.utils.CodeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The preferences file that the tests read the saved account and user details from.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	/**
	 * Types into both fields and taps Login without waiting, so the caller either checks the
	 * refusal toast or follows the LoginNextActivity intent queued on the returned activity.
	 */
	private LoginActivity loginWith(String username, String password) throws Exception {
		server();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.etUserName)).setText(username);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	@Test
	public void withoutSavedAccountWelcomeOpensLoginSaying初次登录() throws Exception {
		WelActivity wel = Robolectric.setupActivity(WelActivity.class);
		// Advances the main looper's clock by two seconds so the welcome screen's delayed hand-off
		// runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(wel).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		AppTestSupport.open(next);
		assertEquals("初次登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedAccountLogsInAutomaticallyWithThatUsersModules() throws Exception {
		server();
		// Saved before the welcome screen starts, so it finds the account and skips the login
		// form.
		prefs().edit().putString("account", "liyz").putString("pwd", "654321").commit();
		WelActivity wel = Robolectric.setupActivity(WelActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = openNext(wel);
		// The welcome screen finishes itself after handing on.
		assertTrue(wel.isFinishing());
		// liyz may use funcs 1, 5, 7 and 11
		assertEquals(4, ((android.widget.GridView) main.findViewById(R.id.mGridView)).getAdapter().getCount());
	}

	@Test
	public void goodAccountOpensMainAndKeepsTheUserInPrefs() throws Exception {
		LoginActivity login = loginWith("wangyz", "123456");
		Intent next = shadowOf(login).getNextStartedActivity();
		// The default false is returned when the extra is absent, so this check fails unless
		// LoginActivity sets isPassword to true.
		assertEquals(true, next.getBooleanExtra("isPassword", false));
		MainActivity main = openNext(AppTestSupport.open(next));
		assertEquals("wangyz", prefs().getString("account", null));
		assertEquals("123456", prefs().getString("pwd", null));
		// These values come from the server's reply for this user in the seed data, not from
		// anything typed.
		assertEquals("7", prefs().getString("yzid", null));
		assertEquals("王园长", prefs().getString("name", null));
		assertEquals("女", prefs().getString("sex", null));
		assertEquals("http://www.director-login.example:8000/pic/avatar7.png", prefs().getString("img", null));
		assertEquals("1", prefs().getString("topdepid", null));
		assertEquals("1", prefs().getString("qx1", null));
		assertFalse(main.isFinishing());
	}

	@Test
	public void uncheckedRememberPasswordKeepsNoAccount() throws Exception {
		server();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Tapping this row turns remember-password off before logging in, so login succeeds and
		// stores yzid but leaves account and pwd unset.
		login.findViewById(R.id.linPassword).performClick();
		((EditText) login.findViewById(R.id.etUserName)).setText("wangyz");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		openNext(AppTestSupport.open(shadowOf(login).getNextStartedActivity()));
		assertNull(prefs().getString("account", null));
		assertNull(prefs().getString("pwd", null));
		assertEquals("7", prefs().getString("yzid", null));
	}

	@Test
	public void emptyUserNameOrPasswordIsRefused() throws Exception {
		// Two spaces count as an empty username. Neither refusal starts another screen.
		LoginActivity login = loginWith("  ", "123");
		assertEquals(login.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		login = loginWith("wangyz", "");
		assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void networkFailureCodeSays网络连接异常() throws Exception {
		// LoginActivity reads errorCode from its start intent and shows the matching toast at
		// once, without contacting the server.
		AppTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("errorCode", CodeList.NETWORK_ERROR));
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordReturnsToLoginSayingSo() throws Exception {
		LoginNextActivity loading = AppTestSupport.open(
				shadowOf(loginWith("wangyz", "wrong")).getNextStartedActivity());
		// On a wrong password, LoginNextActivity starts LoginActivity again with PWD_ERROR and
		// finishes itself.
		Intent back = waitForStarted(loading);
		assertEquals(CodeList.PWD_ERROR, back.getIntExtra("errorCode", 0));
		assertTrue(loading.isFinishing());
		AppTestSupport.open(back);
		assertEquals("用户名/密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherServerVersionGives版本过期AndAsksForTheUpdate() throws Exception {
		Path data = Files.createTempFile("school", ".txt");
		// Only the version line of a copy of the seed data changes, from 3.0.8 to 3.1.0; the
		// accounts stay the same.
		Files.write(data, new String(Files.readAllBytes(Paths.get(AppTestSupport.DATA)), "UTF-8")
				.replace("version|3.0.8", "version|3.1.0").getBytes("UTF-8"));
		SchoolServer.start(data.toString());
		// Starts LoginNextActivity directly, skipping the login form.
		Intent intent = new Intent().putExtra("username", "wangyz").putExtra("password", "123456");
		Intent back = waitForStarted(Robolectric.buildActivity(LoginNextActivity.class, intent).setup().get());
		assertEquals(CodeList.OUT_OF_VERSION, back.getIntExtra("errorCode", 0));
		AppTestSupport.open(back);
		assertEquals("版本过期", ShadowToast.getTextOfLatestToast());
		// Runs what LoginActivity posted after the toast; a log entry under the update agent's tag
		// shows the update was requested.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
	}
}
