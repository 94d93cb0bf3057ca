package com.galdeto.directorclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the log-in and every list screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void verificationCodes() {
		assertEquals(101, VerificationTool.checkLoginData(null, "3.0.8"));
		assertEquals(100, VerificationTool.checkLoginData("{\"Result\":\"0\"}", "3.0.8"));
		assertEquals(102, VerificationTool.checkLoginData("{\"List\":{\"JsId\":\"7\",\"bbh\":\"3.1.0\"}}", "3.0.8"));
		assertEquals(200, VerificationTool.checkLoginData("{\"List\":{\"JsId\":\"7\",\"bbh\":\"3.0.8\"}}", "3.0.8"));
		assertEquals(103, VerificationTool.checkIfNotNull(null));
		assertEquals(104, VerificationTool.checkIfNotNull(""));
		assertEquals(201, VerificationTool.checkIfNotNull("{}"));
		assertTrue(VerificationTool.checkPicStatus("http://h/a.jpg"));
		assertFalse(VerificationTool.checkPicStatus("http://h/upload/"));
		assertFalse(VerificationTool.checkPicStatus(null));
	}

	@Test
	public void urlsJoinTheRootThePageAndTheParameters() {
		URLList.URL_ROOT = "http://www.director-login.example:8000/jk/";
		assertEquals("http://www.director-login.example:8000/jk/yz2_2.aspx?operid=7&id=1&depid=2&date=2026-12-18",
				URLList.parse("yz2_2.aspx", "operid", "7", "id", "1", "depid", "2", "date", "2026-12-18"));
		assertEquals("http://www.director-login.example:8000/jk/login_yz.aspx?username=wangyz&pwd=1&token=null",
				URLList.loginParse("http://www.director-login.example:8000/", "username", "wangyz", "pwd", "1", "token", null));
	}

	@Test
	public void calendarStepsByDayOrByMonth() {
		CalendarUtil calendar = CalendarUtil.getCalendarUtil();
		assertEquals("2024-02-29", calendar.getPreviousDate("2024-03-01", CodeList.OUTPUT_DAY));
		assertEquals("2025-01-01", calendar.getNextDate("2024-12-31", CodeList.OUTPUT_DAY));
		assertEquals("2024-02-29", calendar.getNextDate("2024-01-31", CodeList.OUTPUT_MONTH));
		assertEquals("2023-12-05", calendar.getPreviousDate("2024-01-05", CodeList.OUTPUT_MONTH));
		assertTrue(calendar.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	@Test
	public void keysCompareByTheirNumber() {
		String[] keys = { "item10", "item9", "item00", "item1" };
		Arrays.sort(keys, new CompareUtil());
		assertEquals(Arrays.asList("item00", "item1", "item9", "item10"), Arrays.asList(keys));
	}
}
