/*
 * Unit tests of the helpers the screens share: login and data checks in VerificationTool, URL
 * building in URLList, date stepping in CalendarUtil, the key order of CompareUtil and the
 * callbacks of SimpleNetworkDL. URLList.URL_ROOT is static, and each test that builds URLs sets it
 * itself, so results don't depend on test order. The loader test starts the test server, then
 * stops it to see the failure path.
 */
package com.galdeto.directorclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdeto.directorclient.AppTestSupport;
import com.galdeto.directorclient.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The rules the log-in and every list screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void verificationCodes() {
		// A null reply means the request failed and a Result of "0" means a wrong password. A List
		// whose bbh differs from the given version asks for an update, while an equal bbh logs in.
		assertEquals(CodeList.NETWORK_ERROR, VerificationTool.checkLoginData(null, "3.0.8"));
		assertEquals(CodeList.PWD_ERROR, VerificationTool.checkLoginData("{\"Result\":\"0\"}", "3.0.8"));
		assertEquals(CodeList.OUT_OF_VERSION, VerificationTool.checkLoginData("{\"List\":{\"JsId\":\"7\",\"bbh\":\"3.1.0\"}}", "3.0.8"));
		assertEquals(CodeList.LOGIN_SUCCESS, VerificationTool.checkLoginData("{\"List\":{\"JsId\":\"7\",\"bbh\":\"3.0.8\"}}", "3.0.8"));
		assertEquals(CodeList.DATA_EQUAL_NULL, VerificationTool.checkIfNotNull(null));
		assertEquals(CodeList.DATA_IS_EMPTY, VerificationTool.checkIfNotNull(""));
		assertEquals(CodeList.VERIFY_OK, VerificationTool.checkIfNotNull("{}"));
		// A picture address counts only when it names a file; one ending in the upload folder, or
		// null, does not.
		assertTrue(VerificationTool.checkPicStatus("http://h/a.jpg"));
		assertFalse(VerificationTool.checkPicStatus("http://h/upload/"));
		assertFalse(VerificationTool.checkPicStatus(null));
	}

	@Test
	public void urlsJoinTheRootThePageAndTheParameters() {
		// URL_ROOT is a static field, set here so the result doesn't depend on which test ran
		// first.
		URLList.URL_ROOT = "http://www.director-login.example:8000/jk/";
		// parse appends the page, then "?", then each name and value as name=value joined by "&",
		// in argument order.
		assertEquals("http://www.director-login.example:8000/jk/yz2_2.aspx?operid=7&id=1&depid=2&date=2026-12-18",
				URLList.parse("yz2_2.aspx", "operid", "7", "id", "1", "depid", "2", "date", "2026-12-18"));
		// loginParse takes its own root and adds the jk/login_yz.aspx path itself; a null value is
		// written as the text null.
		assertEquals("http://www.director-login.example:8000/jk/login_yz.aspx?username=wangyz&pwd=1&token=null",
				URLList.loginParse("http://www.director-login.example:8000/", "username", "wangyz", "pwd", "1", "token", null));
	}

	@Test
	public void calendarStepsByDayOrByMonth() {
		CalendarUtil calendar = CalendarUtil.getCalendarUtil();
		// By day, the steps cross a leap-year month end and a year end. By month, the 31st of
		// January becomes the 29th of February, the last day of that month, while other days keep
		// their number.
		assertEquals("2024-02-29", calendar.getPreviousDate("2024-03-01", CodeList.OUTPUT_DAY));
		assertEquals("2025-01-01", calendar.getNextDate("2024-12-31", CodeList.OUTPUT_DAY));
		assertEquals("2024-02-29", calendar.getNextDate("2024-01-31", CodeList.OUTPUT_MONTH));
		assertEquals("2023-12-05", calendar.getPreviousDate("2024-01-05", CodeList.OUTPUT_MONTH));
		// Today's date uses the same yyyy-MM-dd form as the steps.
		assertTrue(calendar.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	@Test
	public void keysCompareByTheirNumber() {
		String[] keys = { "item10", "item9", "item00", "item1" };
		// Keys compare by their trailing number, so item10 comes after item9, unlike string order,
		// and item00 counts as 0.
		Arrays.sort(keys, new CompareUtil());
		assertEquals(Arrays.asList("item00", "item1", "item9", "item10"), Arrays.asList(keys));
	}

	/** What SimpleNetworkDL hands its callback: the reply, or onFailure when the request fails. */
	@Test
	public void simpleLoaderGivesRepliesAndReportsFailures() throws Exception {
		AppTestSupport.server();
		URLList.URL_ROOT = "http://www.director-login.example:8000/jk/";
		String avatar = URLList.parse(URLList.URL_SZ_SCTX, "xjid", "7", "xjflag", "2");
		String picture = AppTestSupport.devicePictures(0xE53935)[0].getPath();
		// A one-element array lets the anonymous callbacks and lambdas store the answer, since
		// captured locals must be effectively final.
		String[] got = new String[1];
		SimpleNetworkDL.JsonCallback json = new SimpleNetworkDL.JsonCallback() {
			public void onSuccess(Map<String, Object> result) {
				// Both callbacks write to the same slot, so each check reads whichever reply came
				// last.
				got[0] = "Result " + result.get("Result");
			}

			public void onFailure(int errorCode, String errorMsg) {
				got[0] = errorCode + " " + errorMsg;
			}
		};
		SimpleNetworkDL.DataCallback data = new SimpleNetworkDL.DataCallback() {
			public void onSuccess(String result) {
				got[0] = result;
			}

			public void onFailure(int errorCode, String errorMsg) {
				got[0] = errorCode + " " + errorMsg;
			}
		};
		SimpleNetworkDL loader = new SimpleNetworkDL();
		// a picture without a video
		loader.requestJsonOnForm(RuntimeEnvironment.getApplication(), picture, null, avatar, json);
		AppTestSupport.waitUntil(() -> got[0] != null);
		assertEquals("Result 1", got[0]);

		// With the server stopped, each of the four request kinds must answer through onFailure
		// instead of onSuccess.
		SchoolServer.stop();
		for (Runnable request : new Runnable[] {
				() -> loader.requestData(RuntimeEnvironment.getApplication(), avatar, data),
				() -> loader.requestJson(RuntimeEnvironment.getApplication(), avatar, json),
				() -> loader.requestJsonOnForm(RuntimeEnvironment.getApplication(), new String[] { picture }, avatar, json),
				() -> loader.requestJsonOnForm(RuntimeEnvironment.getApplication(), picture, null, avatar, json) }) {
			// Cleared before each request so that waitUntil waits for that request's own answer,
			// not the previous one.
			got[0] = null;
			request.run();
			AppTestSupport.waitUntil(() -> got[0] != null);
			// Every failure arrives as code 103 with the network failure message.
			assertEquals("103 网络访问失败", got[0]);
		}
	}
}
