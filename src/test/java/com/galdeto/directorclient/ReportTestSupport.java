package com.galdeto.directorclient;

import static com.galdeto.directorclient.AppTestSupport.loaded;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.directorclient.server.SchoolServer;
import com.galdeto.directorclient.utils.URLList;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Helpers for the report and day-list modules' tests (tjbb, jlcx, kprz, czda, jrsx). */
public class ReportTestSupport {

	/** Taps a row and returns the screen it opens, its first load done. */
	public static <T extends Activity> T tapAndOpen(Activity activity, int position) throws Exception {
		AppTestSupport.tapRow((AdapterView<?>) activity.findViewById(activityList(activity)), position);
		T next = openNext(activity);
		loaded(next);
		return next;
	}

	/** Taps a row and checks that no screen opens. */
	public static void tapOpensNothing(Activity activity, int position) {
		AppTestSupport.tapRow((AdapterView<?>) activity.findViewById(activityList(activity)), position);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Clicks a view (Previous, Next) and waits for the reload. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		loaded(activity);
	}

	/** Next at the period the screen started on: it says 已经是最后一条了 and stays on that period. */
	public static void nextRefused(Activity activity) {
		String date = text(activity, R.id.tvXiangMu);
		ShadowToast.reset();
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals("已经是最后一条了", ShadowToast.getTextOfLatestToast());
		assertEquals(date, text(activity, R.id.tvXiangMu));
	}

	private static int activityList(Activity activity) {
		return activity.findViewById(R.id.mListView) != null ? R.id.mListView : R.id.mGridView;
	}

	/** The rows of a table screen, each the texts of its columns. */
	public static List<List<String>> table(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.mListView);
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			LinearLayout lin = (LinearLayout) list.getAdapter().getView(i, null, list).findViewById(R.id.lin);
			List<String> cells = new ArrayList<>();
			for (int c = 0; c < lin.getChildCount(); c++) {
				cells.add(((TextView) lin.getChildAt(c)).getText().toString());
			}
			rows.add(cells);
		}
		return rows;
	}

	/** The texts a list screen shows, one a row (the department and report lists). */
	public static List<String> rows(Activity activity) {
		return AppTestSupport.rows((ListView) activity.findViewById(R.id.mListView));
	}

	/** Whether a table row is drawn bold. */
	public static boolean bold(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.mListView);
		LinearLayout lin = (LinearLayout) list.getAdapter().getView(position, null, list).findViewById(R.id.lin);
		return ((TextView) lin.getChildAt(0)).getPaint().isFakeBoldText();
	}

	/** The date the app shows (yyyy-MM-dd, GMT+8), days before today. */
	public static String day(int back) {
		return LocalDate.now(ZoneId.of("GMT+08:00")).minusDays(back).toString();
	}

	/** The month the app shows (yyyy-MM, GMT+8), months before this one. */
	public static String month(int back) {
		return LocalDate.now(ZoneId.of("GMT+08:00")).minusMonths(back).toString().substring(0, 7);
	}

	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return items;
	}

	/**
	 * Previous, then Next on a slow network: the reply for the earlier period is held back until the
	 * screen shows its period again. While it is held the list knows its rows are gone and can be
	 * scrolled; when it comes late the screen keeps its period's rows under its date.
	 */
	public static void previousThenNextWithTheFirstReplyLate(Activity screen) throws Exception {
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1), sent = new CountDownLatch(1);
		AtomicBoolean first = new AtomicBoolean(true);
		// passes the app's requests on to the server, the first one only once released
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			boolean hold = first.getAndSet(false);
			try {
				if (hold) {
					held.countDown();
					release.await();
				}
				byte[] body = new URL("http://127.0.0.1:" + SchoolServer.PORT + exchange.getRequestURI()).openStream().readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			} finally {
				exchange.close();
				if (hold) {
					sent.countDown();
				}
			}
		});
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		String root = URLList.URL_ROOT;
		URLList.URL_ROOT = "http://127.0.0.1:" + slow.getAddress().getPort() + "/jk/";
		try {
			ListView list = (ListView) screen.findViewById(R.id.mListView);
			screen.findViewById(R.id.btnPrevious).performClick();
			assertTrue(held.await(10, TimeUnit.SECONDS));
			assertEquals(list.getAdapter().getCount(), list.getCount());
			list.scrollListBy(200);
			click(screen, R.id.btnNext);
			String date = text(screen, R.id.tvXiangMu);
			List<Object> rows = items(list);
			release.countDown();
			assertTrue(sent.await(10, TimeUnit.SECONDS));
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(date, text(screen, R.id.tvXiangMu));
			assertEquals(rows, items(list));
		} finally {
			URLList.URL_ROOT = root;
			slow.stop(0);
		}
	}
}
