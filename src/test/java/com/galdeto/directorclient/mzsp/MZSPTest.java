/*
 * Tests 每周食谱 (module 11): from a department to its weeks, to the seven-page day pager, to
 * MZSPLastActivity, where a meal's dishes are chosen. The helpers chain: openWeeks waits for the
 * week labels, openWeek taps one week, and openMeal opens a meal block on Monday and waits for
 * eight dish cells. dishes reads a day grid's adapter, marked reads which cells carry the mzsp_bg2
 * background, and meal reads the stored cpids for depid 1 in 2025, so each test can compare the
 * screen with the server.
 */
package com.galdeto.directorclient.mzsp;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.server;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galdeto.directorclient.AppTestSupport;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 每周食谱: departments, this and next week, the seven day pages, choosing a meal's dishes. */
@RunWith(RobolectricTestRunner.class)
public class MZSPTest {

	/** Logs in as wangyz and opens the weeks of the first department (depid 1). */
	static MZSPNext1Activity openWeeks() throws Exception {
		MZSPMainActivity departments = openModule(login("wangyz", "123456"), 11);
		tapRow(departments.findViewById(R.id.mListView), 0);
		MZSPNext1Activity weeks = openNext(departments);
		assertEquals("1", weeks.getIntent().getStringExtra("depId"));
		// tvYd is filled once the week reply arrives, so both labels are set before anything is
		// tapped.
		waitUntil(() -> ((TextView) weeks.findViewById(R.id.tvYd)).length() > 0);
		return weeks;
	}

	/** Taps this week (relTd) or next week (relYd) and opens the day pages. */
	static MZSPNextActivity openWeek(int which) throws Exception {
		MZSPNext1Activity weeks = openWeeks();
		weeks.findViewById(which).performClick();
		return openNext(weeks);
	}

	/** The day page at that position (0 Monday .. 6 Sunday) once the pager has laid it out. */
	static View page(MZSPNextActivity week, int position) {
		ViewPager pager = week.findViewById(R.id.pager);
		// A one-element array lets the lambda hand back the page it finds.
		View[] found = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Page n lies at left = n × pager width; for example, with a width of 480, Tuesday
				// starts at 480. A width of 0 means the pager is not laid out yet, and every page
				// would then sit at 0.
				if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
					found[0] = pager.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The dish names a grid shows. */
	static List<String> dishes(View page, int grid) {
		GridView view = page.findViewById(grid);
		List<String> names = new ArrayList<>();
		// A grid without an adapter gives an empty list rather than failing.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			names.add(((Map<?, ?>) view.getAdapter().getItem(i)).get("cpname").toString());
		}
		return names;
	}

	/** The dishes MZSPLastActivity shows marked (mzsp_bg2). */
	static List<String> marked(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = (TextView) grid.getChildAt(i);
			// Only cells whose background was created from mzsp_bg2 count as marked; cells without
			// a background are skipped.
			if (cell.getBackground() != null && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.mzsp_bg2) {
				names.add(cell.getText().toString());
			}
		}
		return names;
	}

	/** The cpids of a meal in the server's data. */
	static List<String> meal(SchoolServer school, String week, String day, String type) {
		// select takes column and value pairs, and the cpids keep the server's row order.
		return school.select("mzsp_menus", "depid", "1", "year", "2025", "week", week, "day", day, "type", type).stream()
				.map(row -> row.get("cpid")).toList();
	}

	@Test
	public void sevenDayPagesEachShowAndEditTheirOwnDay() throws Exception {
		MZSPNext1Activity weeks = openWeeks();
		assertEquals("2025年 第10周", ((TextView) weeks.findViewById(R.id.tvTd)).getText().toString());
		assertEquals("2025年 第11周", ((TextView) weeks.findViewById(R.id.tvYd)).getText().toString());
		weeks.findViewById(R.id.relTd).performClick();
		MZSPNextActivity week = openNext(weeks);
		assertEquals("2025", week.getIntent().getStringExtra("c_year"));
		assertEquals("10", week.getIntent().getStringExtra("c_week"));

		View monday = page(week, 0);
		View tuesday = page(week, 1);
		ViewPager pager = week.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		// btn2 moves the pager to index 1, Tuesday.
		week.findViewById(R.id.btn2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(List.of("牛奶", "鸡蛋"), dishes(monday, R.id.zcGridView));
		assertEquals(List.of("米饭"), dishes(monday, R.id.wcGridView));
		assertEquals(List.of(), dishes(monday, R.id.jc1GridView));
		assertEquals(List.of("小米粥", "馒头"), dishes(tuesday, R.id.zcGridView));
		assertEquals(List.of("苹果"), dishes(tuesday, R.id.jc1GridView));

		// Tapping Monday's rel_zaocan block starts the meal screen with day 1, type 1 and Monday's
		// two dishes in minfo, and it finishes the week screen.
		monday.findViewById(R.id.rel_zaocan).performClick();
		Intent last = waitForStarted(week);
		assertEquals("1", last.getStringExtra("day"));
		assertEquals("1", last.getStringExtra("type"));
		assertEquals(2, ((List<?>) last.getSerializableExtra("minfo")).size());
		assertTrue(week.isFinishing());
	}

	/** Opens MZSPLastActivity from that meal block of this week's Monday. */
	static MZSPLastActivity openMeal(int block) throws Exception {
		MZSPNextActivity week = openWeek(R.id.relTd);
		page(week, 0).findViewById(block).performClick();
		MZSPLastActivity last = openNext(week);
		GridView grid = last.findViewById(R.id.mGridView);
		// Waits for all eight dish cells to be laid out before any marking is read.
		waitUntil(() -> grid.getChildCount() == 8);
		return last;
	}

	@Test
	public void chosenDishesAreMarkedAndTheMarkedOnesAreSent() throws Exception {
		SchoolServer school = server();
		MZSPLastActivity last = openMeal(R.id.rel_zaocan);
		GridView grid = last.findViewById(R.id.mGridView);
		assertEquals(List.of("牛奶", "鸡蛋"), marked(grid));
		// taps toggle; of the seven chosen, the first five are kept
		for (int position : new int[] { 1, 2, 1, 3, 4, 5, 6 }) {
			tapRow(grid, position);
		}
		waitUntil(() -> marked(grid).equals(List.of("牛奶", "鸡蛋", "小米粥", "馒头", "豆浆")));
		last.findViewById(R.id.btnSubmit).performClick();
		waitForToast("上传成功");
		// yz_13_4 got cdstr=1$2$3$4$5$
		assertEquals(List.of("1", "2", "3", "4", "5"), meal(school, "10", "1", "1"));
		assertEquals(List.of("6"), meal(school, "10", "1", "2"));

		// After the upload the meal screen starts the week screen again on day 1, whose grid now
		// lists the five dishes.
		MZSPNextActivity week = openNext(last);
		assertEquals("1", week.getIntent().getStringExtra("day"));
		assertEquals(List.of("牛奶", "鸡蛋", "小米粥", "馒头", "豆浆"), dishes(page(week, 0), R.id.zcGridView));
	}

	@Test
	public void weekWithoutMenuIsEmptyButEditableAndBackSavesNothing() throws Exception {
		SchoolServer school = server();
		MZSPNextActivity week = openWeek(R.id.relYd);
		assertEquals("11", week.getIntent().getStringExtra("c_week"));
		View monday = page(week, 0);
		// Next week has no menu, so all five meal grids on Monday are empty.
		for (int grid : new int[] { R.id.zcGridView, R.id.wcGridView, R.id.ntGridView, R.id.jc1GridView, R.id.jc2GridView }) {
			assertEquals(List.of(), dishes(monday, grid));
		}
		monday.findViewById(R.id.rel_wucan).performClick();
		MZSPLastActivity last = openNext(week);
		GridView grid = last.findViewById(R.id.mGridView);
		waitUntil(() -> grid.getChildCount() == 8);
		assertEquals(List.of(), marked(grid));
		// Position 5 becomes marked, but leaving with back must store nothing.
		tapRow(grid, 5);
		waitUntil(() -> marked(grid).equals(List.of("米饭")));
		last.findViewById(R.id.btnBack).performClick();
		assertTrue(last.isFinishing());
		// Back starts the week screen again for week 11.
		assertEquals("11", waitForStarted(last).getStringExtra("c_week"));
		assertEquals(List.of(), meal(school, "11", "1", "2"));
	}

	@Test
	public void departmentWithoutDishesSays没有内容() throws Exception {
		MZSPNext1Activity weeks = openWeeks();
		Path data = Files.createTempFile("school", ".txt");
		// A copy of the data file with the mzsp_dishes section renamed, so the server started on
		// it has no dishes.
		Files.writeString(data, Files.readString(Paths.get(AppTestSupport.DATA)).replace("[mzsp_dishes]", "[gone]"));
		// Started after openWeeks, so the week labels load from the full data and only the later
		// dish request sees the change.
		SchoolServer.start(data.toString());
		weeks.findViewById(R.id.relTd).performClick();
		MZSPNextActivity week = openNext(weeks);
		waitForToast("没有内容");
		// With no dishes the pager gets no adapter, so no day pages are built.
		assertNull(((ViewPager) week.findViewById(R.id.pager)).getAdapter());
	}
}
