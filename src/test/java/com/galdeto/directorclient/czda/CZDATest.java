/*
 * Walks the growth-record module end to end as wangyz: the department list, a department's day
 * table with day paging, one child's photo grid, and the photo viewer. It finishes with the
 * late-reply check on the day table. Every expected row comes from the server's seed data.
 */
package com.galdeto.directorclient.czda;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.open;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.ReportTestSupport.bold;
import static com.galdeto.directorclient.ReportTestSupport.click;
import static com.galdeto.directorclient.ReportTestSupport.day;
import static com.galdeto.directorclient.ReportTestSupport.nextRefused;
import static com.galdeto.directorclient.ReportTestSupport.previousThenNextWithTheFirstReplyLate;
import static com.galdeto.directorclient.ReportTestSupport.rows;
import static com.galdeto.directorclient.ReportTestSupport.table;
import static com.galdeto.directorclient.ReportTestSupport.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.galdeto.directorclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CZDATest {

	@Test
	public void dayListLeadsToAChildsPhotosAndTheViewer() throws Exception {
		// 6 is the func tag of the 成长档案 icon in the main grid.
		CZDAMainActivity departments = openModule(login("wangyz", "123456"), 6);
		assertEquals(Arrays.asList("阳光分园", "星星分园"), rows(departments));
		CZDANextActivity days = tapAndOpen(departments, 0);
		assertEquals("阳光分园", days.getTitle());
		assertEquals(day(0), text(days, R.id.tvXiangMu));
		// The first row is the bold header; the photo column counts each child's photos for that
		// day.
		assertEquals(Arrays.asList(Arrays.asList("编号", "姓名", "班级", "照片"), Arrays.asList("1001", "王小明", "小一班", "3"),
				Arrays.asList("1002", "李小红", "小一班", "1")), table(days));
		assertTrue(bold(days, 0));
		// Today is the newest day, so Next is refused.
		nextRefused(days);
		click(days, R.id.btnPrevious);
		assertEquals(day(1), text(days, R.id.tvXiangMu));
		assertEquals(Arrays.asList("1001", "王小明", "小一班", "1"), table(days).get(1));
		// Yesterday holds the header and a single child.
		assertEquals(2, table(days).size());
		click(days, R.id.btnNext);
		assertEquals(3, table(days).size());

		// Row 1 is the first child, because row 0 is the header.
		CZDAInfoActivity photos = tapAndOpen(days, 1);
		assertEquals("王小明", photos.getTitle());
		GridView grid = (GridView) photos.findViewById(R.id.mGridView);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("午睡起床", text(grid.getAdapter().getView(1, null, grid), R.id.tvNeiRong));

		tapRow(grid, 1);
		Intent viewer = waitForStarted(photos);
		// The viewer gets all three photos and opens at the tapped one, so the hint reads 2 / 3.
		assertEquals(3, viewer.getStringArrayExtra("images").length);
		Activity pager = open(viewer);
		assertEquals("午睡起床", text(pager, R.id.tvContent));
		assertEquals("2 / 3", text(pager, R.id.textHint));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("户外游戏", text(pager, R.id.tvContent));
		assertEquals("3 / 3", text(pager, R.id.textHint));
		// Runs last because it pages the day table and swaps URL_ROOT while it runs.
		previousThenNextWithTheFirstReplyLate(days);
	}
}
