/*
 * Checks the 今日所学 module (grid entry 5): the department list, a department's per-day list of class
 * entries with day paging, and an entry's detail screen. On the detail screen, the picture opens
 * the image viewer with the right address and caption. entries() turns each list row into plain
 * strings so that whole days can be compared at once.
 */
package com.galdeto.directorclient.jrsx;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.open;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.ReportTestSupport.click;
import static com.galdeto.directorclient.ReportTestSupport.day;
import static com.galdeto.directorclient.ReportTestSupport.nextRefused;
import static com.galdeto.directorclient.ReportTestSupport.previousThenNextWithTheFirstReplyLate;
import static com.galdeto.directorclient.ReportTestSupport.rows;
import static com.galdeto.directorclient.ReportTestSupport.tapAndOpen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
public class JRSXTest {

	/** Each row as classname, opername, c1, c2, c3 and whether its picture shows. */
	private static List<List<String>> entries(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		List<List<String>> entries = new ArrayList<>();
		// Rows are built straight from the adapter with no recycled view, so rows that are off
		// screen are read as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			entries.add(Arrays.asList(text(row, R.id.tvClassName), text(row, R.id.tvBiaoTi), text(row, R.id.tv_01),
					text(row, R.id.tv_02), text(row, R.id.tv_03),
					row.findViewById(R.id.ivTuPian).getVisibility() == View.VISIBLE ? "picture" : "none"));
		}
		return entries;
	}

	@Test
	public void dayListPagesByDayAndAnEntryOpensItsPicture() throws Exception {
		JRSXMainActivity departments = openModule(login("wangyz", "123456"), 5);
		assertEquals(Arrays.asList("阳光分园", "星星分园"), rows(departments));
		JRSXNextActivity days = tapAndOpen(departments, 0);
		assertEquals("阳光分园", days.getTitle());
		assertEquals(day(0), text(days, R.id.tvXiangMu));
		List<List<String>> today = Arrays.asList(
				Arrays.asList("小一班", "张老师", "儿歌《小星星》", "认识颜色：红黄蓝", "户外：拍皮球", "picture"),
				Arrays.asList("中一班", "刘老师", "数一数：1到10", "故事《三只小猪》", "手工：折纸船", "none"));
		assertEquals(today, entries(days));
		// Next is refused on today, so the day list never goes past it.
		nextRefused(days);
		click(days, R.id.btnPrevious);
		// The day before has a single entry, for 小一班.
		assertEquals(Arrays.asList(Arrays.asList("小一班", "张老师", "儿歌《两只老虎》", "认识形状：圆和方", "户外：跳圈", "picture")),
				entries(days));
		click(days, R.id.btnNext);
		assertEquals(today, entries(days));

		JRSXShowActivity entry = tapAndOpen(days, 0);
		assertEquals("信息详情", entry.getTitle());
		// The detail title joins the class and the teacher with " - ".
		assertEquals("小一班 - 张老师", text(entry, R.id.tvBiaoTi));
		assertEquals("户外：拍皮球", text(entry, R.id.tv_03));
		entry.findViewById(R.id.ivTuPian).performClick();
		Intent viewer = waitForStarted(entry);
		// The viewer gets one address, made from URL_ROOT by replacing its "/jk/" segment with the
		// picture's path under pic/jrsx.
		assertArrayEquals(new String[] {URLList.URL_ROOT.replace("/jk/", "/pic/jrsx/1-1.jpg")},
				viewer.getStringArrayExtra("images"));
		Activity pager = open(viewer);
		// The viewer caption is "今日所学" followed by a space and the class name.
		assertEquals("今日所学 小一班", text(pager, R.id.tvContent));
		assertEquals("1 / 1", text(pager, R.id.textHint));
		// The day list underneath must still page correctly after the detail screen and the viewer
		// were opened.
		previousThenNextWithTheFirstReplyLate(days);
	}
}
