/*
 * Robolectric tests of the report module, opened as module 1 from the main screen. A report list
 * leads to a department list, which leads to a table screen. Tables are read back as rows of cell
 * texts with the header first. Dated reports step their date bar by day or month with btnPrevious
 * and btnNext, and the last test stops the server to check the failure path.
 */
package com.galdeto.directorclient.tjbb;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.ReportTestSupport.bold;
import static com.galdeto.directorclient.ReportTestSupport.click;
import static com.galdeto.directorclient.ReportTestSupport.day;
import static com.galdeto.directorclient.ReportTestSupport.month;
import static com.galdeto.directorclient.ReportTestSupport.nextRefused;
import static com.galdeto.directorclient.ReportTestSupport.previousThenNextWithTheFirstReplyLate;
import static com.galdeto.directorclient.ReportTestSupport.rows;
import static com.galdeto.directorclient.ReportTestSupport.table;
import static com.galdeto.directorclient.ReportTestSupport.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galdeto.directorclient.MainActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TJBBTest {

	@Test
	public void dailyReportShowsADepartmentsTableByDay() throws Exception {
		// Module 1 of the main screen opens the report list after logging in.
		TJBBMainActivity reports = openModule(login("wangyz", "123456"), 1);
		assertEquals(Arrays.asList("幼儿出勤日报", "收费月报", "师资情况"), rows(reports));
		// Row 0 is the daily report, and the department list takes the report name as its title.
		TJBBNextActivity departments = tapAndOpen(reports, 0);
		assertEquals("幼儿出勤日报", departments.getTitle());
		assertEquals(Arrays.asList("阳光分园", "星星分园"), rows(departments));
		TJBBShowActivity show = tapAndOpen(departments, 0);
		assertEquals("阳光分园", show.getTitle());
		// The date bar tvXiangMu starts at day(0).
		assertEquals(day(0), text(show, R.id.tvXiangMu));
		// the header's empty r5, r6 leave four columns
		assertEquals(Arrays.asList(Arrays.asList("班级", "应到", "实到", "缺勤"), Arrays.asList("小一班", "10", "9", "1"),
				Arrays.asList("中一班", "12", "12", "0")), table(show));
		// Only the header row is drawn bold.
		assertTrue(bold(show, 0));
		assertFalse(bold(show, 1));

		// From day(0), stepping forward is expected to be refused. The test then walks one day
		// back, where the second row's figures differ, and forward again to the first figures.
		nextRefused(show);
		click(show, R.id.btnPrevious);
		assertEquals(day(1), text(show, R.id.tvXiangMu));
		assertEquals(Arrays.asList("小一班", "10", "8", "2"), table(show).get(1));
		click(show, R.id.btnNext);
		assertEquals(Arrays.asList("小一班", "10", "9", "1"), table(show).get(1));
		previousThenNextWithTheFirstReplyLate(show);
	}

	@Test
	public void monthlyReportPagesByMonthAndUndatedOneHasNoDateBar() throws Exception {
		TJBBMainActivity reports = openModule(login("wangyz", "123456"), 1);
		// Report 1 then department 0 opens the monthly table; report 2 reuses the same screen
		// without a date bar.
		TJBBShowActivity monthly = tapAndOpen(tapAndOpen(reports, 1), 0);
		assertEquals(month(0), text(monthly, R.id.tvXiangMu));
		assertEquals(Arrays.asList(Arrays.asList("班级", "人数", "应收", "实收", "欠费", "备注"),
				Arrays.asList("小一班", "10", "12000", "11200", "800", "1人未缴")), table(monthly));
		click(monthly, R.id.btnPrevious);
		assertEquals(month(1), text(monthly, R.id.tvXiangMu));
		assertEquals(Arrays.asList("小一班", "10", "12000", "12000", "0", ""), table(monthly).get(1));
		click(monthly, R.id.btnPrevious);
		// Two months back, the table holds only its header, so a month without data still shows
		// the column names.
		assertEquals(1, table(monthly).size());

		TJBBShowActivity undated = tapAndOpen(tapAndOpen(reports, 2), 1);
		// The undated report hides relTop, so it has no date to step.
		assertEquals(View.GONE, undated.findViewById(R.id.relTop).getVisibility());
		assertEquals(Arrays.asList(Arrays.asList("职务", "人数"), Arrays.asList("教师", "8")), table(undated));
	}

	@Test
	public void serverDownSays网络访问失败() throws Exception {
		MainActivity main = login("wangyz", "123456");
		// Stopping the server after login means only the report list's own request fails.
		SchoolServer.stop();
		TJBBMainActivity reports = openModule(main, 1);
		waitForToast("网络访问失败");
		// Without data no adapter is set, and the screen stays open instead of closing on the
		// failure.
		assertNull(((ListView) reports.findViewById(R.id.mListView)).getAdapter());
		assertFalse(reports.isFinishing());
	}
}
