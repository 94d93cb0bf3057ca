/*
 * Walks 考评日志 (module 9) from the departments to a department's day table, then to one person's
 * entries and the picture viewer. ReportTestSupport helpers read the tables and open the next
 * screen. Header rows, and entries without pictures, open nothing when tapped. Finally both the
 * eleven-person table and the person's page go through previousThenNextWithTheFirstReplyLate.
 */
package com.galdeto.directorclient.kprz;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.open;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.ReportTestSupport.bold;
import static com.galdeto.directorclient.ReportTestSupport.day;
import static com.galdeto.directorclient.ReportTestSupport.previousThenNextWithTheFirstReplyLate;
import static com.galdeto.directorclient.ReportTestSupport.rows;
import static com.galdeto.directorclient.ReportTestSupport.table;
import static com.galdeto.directorclient.ReportTestSupport.tapAndOpen;
import static com.galdeto.directorclient.ReportTestSupport.tapOpensNothing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.URLList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KPRZTest {

	@Test
	public void departmentDayTableLeadsToAPersonsDayAndItsPictures() throws Exception {
		KPRZMainActivity departments = openModule(login("wangyz", "123456"), 9);
		assertEquals(Arrays.asList("阳光分园", "星星分园"), rows(departments));
		KPRZNextActivity day = tapAndOpen(departments, 0);
		assertEquals("阳光分园", day.getTitle());
		assertEquals(day(0), text(day, R.id.tvXiangMu));
		assertEquals(Arrays.asList(Arrays.asList("编号", "姓名", "考评项", "得分"), Arrays.asList("101", "张老师", "2", "18"),
				Arrays.asList("102", "刘老师", "1", "9")), table(day));
		// Row 0 is the header, drawn bold and opening nothing.
		assertTrue(bold(day, 0));
		tapOpensNothing(day, 0);

		// Eleven people in 星星分园: the rows keep the reply's order, item0 (the header) to item11.
		KPRZNextActivity eleven = tapAndOpen(departments, 1);
		List<String> ids = new ArrayList<>();
		for (List<String> row : table(eleven)) {
			ids.add(row.get(0));
		}
		assertEquals(Arrays.asList("编号", "201", "202", "203", "204", "205", "206", "207", "208", "209", "210", "211"), ids);
		// Row 11, the last person, opens a screen titled with that person's name.
		assertEquals("韩老师", tapAndOpen(eleven, 11).getTitle());

		// day is still the 阳光分园 table, where row 1 is person 101.
		KPRZInfoActivity person = tapAndOpen(day, 1);
		assertEquals("张老师", person.getTitle());
		assertEquals(day(0), text(person, R.id.tvXiangMu));
		assertEquals(Arrays.asList(Arrays.asList("时间", "项目", "得分", "考评人", "备注", "图片"),
				Arrays.asList("09:30", "晨间接待", "10", "王园长", "热情周到", "点击查看"),
				Arrays.asList("15:00", "户外活动", "8", "王园长", "注意安全", "")), table(person));
		// Row 2's picture column is empty, so tapping it opens nothing.
		tapOpensNothing(person, 2);

		tapRow((ListView) person.findViewById(R.id.mListView), 1);
		Intent viewer = waitForStarted(person);
		// The picture address is URL_ROOT with its "/jk/" replaced, so a root ending in "/jk/"
		// becomes one ending in "/pic/kprz/101-1.jpg".
		String picture = URLList.URL_ROOT.replace("/jk/", "/pic/kprz/101-1.jpg");
		assertArrayEquals(new String[] {picture}, viewer.getStringArrayExtra("images"));
		Activity pager = open(viewer);
		assertEquals("考评图片详情", text(pager, R.id.tvContent));
		assertEquals("1 / 1", text(pager, R.id.textHint));
		// Both tables are checked for day changes only after all of the navigation above.
		previousThenNextWithTheFirstReplyLate(eleven);
		previousThenNextWithTheFirstReplyLate(person);
	}
}
