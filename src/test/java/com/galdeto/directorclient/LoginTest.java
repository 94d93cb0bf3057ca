package com.galdeto.directorclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void withoutSavedAccountWelcomeOpensLoginSaying初次登录() {
		WelActivity wel = Robolectric.setupActivity(WelActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(wel).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		assertEquals("初次登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyUserNameIsRefused() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.etUserName)).setText("  ");
		((EditText) login.findViewById(R.id.etPassword)).setText("123");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
