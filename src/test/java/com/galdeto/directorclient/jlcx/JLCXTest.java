/*
 * Walks the attendance (出勤统计) report from the module grid's entry 3 down through departments,
 * classes and children. It checks titles, the date each screen shows, table contents, which rows
 * can be tapped and day-by-day paging. The ReportTestSupport helpers do the tapping, table reading
 * and paging checks. A child screen opens on the day its parent showed: day(0) is the day a report
 * opens on and day(1) the one before it.
 */
package com.galdeto.directorclient.jlcx;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.ReportTestSupport.bold;
import static com.galdeto.directorclient.ReportTestSupport.click;
import static com.galdeto.directorclient.ReportTestSupport.day;
import static com.galdeto.directorclient.ReportTestSupport.nextRefused;
import static com.galdeto.directorclient.ReportTestSupport.previousThenNextWithTheFirstReplyLate;
import static com.galdeto.directorclient.ReportTestSupport.rows;
import static com.galdeto.directorclient.ReportTestSupport.table;
import static com.galdeto.directorclient.ReportTestSupport.tapAndOpen;
import static com.galdeto.directorclient.ReportTestSupport.tapOpensNothing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galdeto.directorclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JLCXTest {

	private static String date(Activity screen) {
		// Report screens show their current day, or month, in the tvXiangMu view.
		return text(screen, R.id.tvXiangMu);
	}

	@Test
	public void queryLeadsToTheDepartmentTableWithTotalsOr没有数据() throws Exception {
		JLCXMainActivity queries = openModule(login("wangyz", "123456"), 3);
		assertEquals(Arrays.asList("出勤统计", "收费统计"), rows(queries));
		JLCXNextActivity departments = tapAndOpen(queries, 0);
		assertEquals("出勤统计", departments.getTitle());
		assertEquals(day(0), date(departments));
		// Row 0 is the header, and the last row sums the departments: 22+15=37 due, 21+14=35
		// present and 1+1=2 absent.
		assertEquals(Arrays.asList(Arrays.asList("编号", "分园", "应到", "实到", "缺勤"),
				Arrays.asList("1", "阳光分园", "22", "21", "1"), Arrays.asList("2", "星星分园", "15", "14", "1"),
				Arrays.asList("", "合计", "37", "35", "2")), table(departments));
		// Only the header row is bold.
		assertTrue(bold(departments, 0));
		assertFalse(bold(departments, 1));
		// Neither the header (row 0) nor the totals row (row 3) opens a screen.
		tapOpensNothing(departments, 0);
		tapOpensNothing(departments, 3);

		// the monthly query has no table at all: no header row
		JLCXNextActivity empty = tapAndOpen(queries, 1);
		waitForToast("没有数据");
		// The monthly query shows only the first seven characters of today's date string.
		assertEquals(day(0).substring(0, 7), date(empty));
	}

	@Test
	public void departmentLeadsToClassesThenChildrenPagingNoLaterThanTheFirstTablesDay() throws Exception {
		JLCXNextActivity departments = tapAndOpen(openModule(login("wangyz", "123456"), 3), 0);
		// Next is refused on the opening day, so paging can never move past it.
		nextRefused(departments);
		previousThenNextWithTheFirstReplyLate(departments);
		// One step back leads to the day before, when 阳光分园 had 19 of its 22 children present.
		click(departments, R.id.btnPrevious);
		assertEquals(Arrays.asList("1", "阳光分园", "22", "19", "3"), table(departments).get(1));

		// The class screen takes the department's day, day(1), not today.
		JLCXInfoActivity classes = tapAndOpen(departments, 1);
		assertEquals("阳光分园", classes.getTitle());
		assertEquals(day(1), date(classes));
		// The class totals (10+12=22, 8+11=19, 2+1=3) match the department's row for that same
		// day.
		assertEquals(Arrays.asList(Arrays.asList("编号", "班级", "应到", "实到", "缺勤"),
				Arrays.asList("11", "小一班", "10", "8", "2"), Arrays.asList("12", "中一班", "12", "11", "1"),
				Arrays.asList("", "合计", "22", "19", "3")), table(classes));
		// Next moves forward to day(0), where 小一班 has 9 present and 1 absent.
		click(classes, R.id.btnNext);
		assertEquals(day(0), date(classes));
		assertEquals(Arrays.asList("11", "小一班", "10", "9", "1"), table(classes).get(1));
		nextRefused(classes);
		previousThenNextWithTheFirstReplyLate(classes);
		tapOpensNothing(classes, 3);

		JLCXShowActivity children = tapAndOpen(classes, 1);
		assertEquals("小一班", children.getTitle());
		assertEquals(day(0), date(children));
		// The table is kept so that it can be compared again after paging back and forth.
		List<List<String>> today = table(children);
		// item0 … item10 in numeric order; name5 empty leaves four columns
		assertEquals(11, today.size());
		assertEquals(Arrays.asList("姓名", "状态", "入园", "离园"), today.get(0));
		assertEquals(Arrays.asList("周欢欢", "出勤", "07:58", "17:02"), today.get(9));
		assertEquals(Arrays.asList("吴甜甜", "病假", "", ""), today.get(10));
		click(children, R.id.btnPrevious);
		assertEquals(day(1), date(children));
		assertEquals(Arrays.asList("黄豆豆", "事假", "", ""), table(children).get(8));
		click(children, R.id.btnNext);
		// Stepping back and then forward must rebuild an identical table.
		assertEquals(today, table(children));
		nextRefused(children);
		previousThenNextWithTheFirstReplyLate(children);
	}
}
