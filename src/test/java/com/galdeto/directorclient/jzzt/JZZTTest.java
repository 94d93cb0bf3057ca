/*
 * Tests 家长嘱托 (module 12): the department list, one department's requests with their optional
 * replies, and a department without requests. menuItemDoesNothing checks the option menu of both
 * screens: it has one item, which is handled without starting or finishing anything. Rows are read
 * through freshly built adapter views, so the checks do not depend on what is laid out.
 */
package com.galdeto.directorclient.jzzt;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.rows;
import static com.galdeto.directorclient.AppTestSupport.server;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.title;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntilGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.directorclient.MainActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JZZTTest {

	/** The menu inflates its one item, and choosing it does nothing. */
	private static void menuItemDoesNothing(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		// Returning true means the item was handled, although no screen starts and the activity
		// keeps running.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void departmentsComeInTheKeysNumericOrder() throws Exception {
		SchoolServer server = server();
		MainActivity home = login("wangyz", "123456");
		// eleven departments: keys item0 … item10, which as text would put item10 second
		for (int depid = 11; depid <= 18; depid++) {
			// Eight more departments for operator 7 join the three already stored, making eleven.
			// Wrapping Map.of in a LinkedHashMap gives a mutable row.
			server.table("departments").add(new LinkedHashMap<>(Map.of("depid", "" + depid, "depname", "分部" + depid, "operid", "7")));
		}
		List<String> names = new ArrayList<>();
		// The expected names are taken from the server in its own row order, and the list must
		// match them one to one.
		for (Map<String, String> dep : server.select("departments", "operid", "7")) {
			names.add(dep.get("depname"));
		}
		JZZTMainActivity main = openModule(home, 12);
		assertEquals("家长嘱托", title(main));
		assertEquals(11, names.size());
		assertEquals(names, rows((ListView) main.findViewById(R.id.mListView)));
		menuItemDoesNothing(main);
	}

	@Test
	public void aDepartmentListsItsRequestsWithRepliesWhereGiven() throws Exception {
		JZZTMainActivity main = openModule(login("wangyz", "123456"), 12);
		tapRow((ListView) main.findViewById(R.id.mListView), 0);
		JZZTNextActivity next = openNext(main);
		assertEquals("阳光幼儿园", title(next));
		waitUntilGone(next, R.id.progress);
		ListView list = next.findViewById(R.id.mListView);
		String[][] expected = { { "大一班", "张小明", "2024-05-06", "孩子感冒刚好，请提醒他多喝水。", "好的，老师会留意。" },
				{ "中二班", "李小红", "2024-05-07", "今天下午由奶奶来接。", null } };
		// The first four ids are text columns checked on every row. tvHf is read only when a reply
		// exists, because its block is hidden otherwise.
		int[] ids = { R.id.tvClassName, R.id.tvName, R.id.tvTime, R.id.tvZt, R.id.tvHf };
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int c = 0; c < 4; c++) {
				assertEquals(expected[i][c], ((TextView) row.findViewById(ids[c])).getText().toString());
			}
			// A null reply requires the relHf block to be GONE; the 中二班 row is such a case.
			assertEquals(expected[i][4] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.relHf).getVisibility());
			if (expected[i][4] != null) {
				assertEquals(expected[i][4], ((TextView) row.findViewById(R.id.tvHf)).getText().toString());
			}
		}
		menuItemDoesNothing(next);
	}

	@Test
	public void aDepartmentWithoutRequestsSays没有数据() throws Exception {
		JZZTMainActivity main = openModule(login("wangyz", "123456"), 12);
		tapRow((ListView) main.findViewById(R.id.mListView), 1);
		JZZTNextActivity next = openNext(main);
		// A department without requests shows a toast and never gets an adapter.
		waitForToast("没有数据");
		waitUntilGone(next, R.id.progress);
		assertNull(((ListView) next.findViewById(R.id.mListView)).getAdapter());
	}
}
