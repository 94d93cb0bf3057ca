/*
 * Exercises the 家园共育 reading screens against the SchoolServer: the class list with its unread
 * badges and counts, and a class's post list. The post list is paged at the bottom by scrolling
 * and at the top by pulling down, with failed fetches as a separate case. A post's replies are
 * paged as well, and their thumbnails open ImagePagerActivity. The navigation helpers build on one
 * another (openClasses, then openPosts, then openPost), and the touch helpers send real
 * MotionEvents so that the lists' own gesture handling runs. Checks poll with waitUntil because
 * results appear only after the fetch replies arrive.
 */
package com.galdeto.directorclient.jygy;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.directorclient.AppTestSupport;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.imagepager.ImagePagerActivity;
import com.galdeto.directorclient.server.SchoolServer;
import com.galdeto.directorclient.utils.URLList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 家园共育, reading: departments, classes, a class's posts, a post's replies. */
@RunWith(RobolectricTestRunner.class)
public class JYGYTest {

	/** Logs in as wangyz and opens the classes of the first department (depid 1). */
	static JYGYMainActivity openClasses() throws Exception {
		// Entry 10 of the module grid opens the department list.
		JYGYNMainActivity departments = openModule(login("wangyz", "123456"), 10);
		tapRow(departments.findViewById(R.id.mListView), 0);
		return openNext(departments);
	}

	/** Opens the post list of class 101 (大一班). */
	static JYGYNextActivity openPosts() throws Exception {
		JYGYMainActivity classes = openClasses();
		tapRow(classes.findViewById(R.id.list1), 0);
		JYGYNextActivity posts = openNext(classes);
		ListView list = posts.findViewById(R.id.list1);
		// The pull header counts as a child, so more than one child means at least one post row is
		// laid out.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return posts;
	}

	/** Opens post 6 (手工课作品展) from the post list, its first replies shown. */
	static JYGYShowActivity openPost(JYGYNextActivity posts) throws Exception {
		// Position 1 is the newest post, because position 0 is the pull header.
		tapRow(posts.findViewById(R.id.list1), 1);
		JYGYShowActivity show = openNext(posts);
		ListView list = show.findViewById(R.id.listA);
		// The reply list has no pull header; more than one child means at least two replies are
		// laid out.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return show;
	}

	static boolean shows(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean shows(Activity activity, int id) {
		return shows(activity.getWindow().getDecorView(), id);
	}

	/** The ids of the rows, in the order shown. */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Header and footer positions hold no Map, so only post or reply rows give ids.
			if (list.getItemAtPosition(i) instanceof Map) {
				ids.add(((Map<?, ?>) list.getItemAtPosition(i)).get("id").toString());
			}
		}
		return ids;
	}

	/**
	 * Shows the last row, lets the list settle and tells its scroll listener the scroll stopped, twice
	 * before the page can come: one page is fetched.
	 */
	static void scrollToBottom(ListView list, AbsListView.OnScrollListener listener) throws InterruptedException {
		// Selecting the last position, the footer, brings the bottom of the list into view.
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// time for a second page's reply to come too, were one asked for
		Thread.sleep(300);
	}

	/** Shows the top of the list, drags it down by 300 pixels and lets go. */
	static void pullDown(ListView list) {
		// A very large negative scroll reaches the top whatever the list's length.
		list.scrollListBy(-100000);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves in 20-pixel steps to 310 and lifts there, a
		// 300-pixel drag with rising event times.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 310; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
	}

	/** The text of the list's last footer. */
	static String footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		// A footer that is not a TextView reads as an empty string.
		return footer instanceof TextView ? ((TextView) footer).getText().toString() : "";
	}

	/** Taps the middle of a laid-out view of the list, as a finger does. */
	static void touch(ListView list, View view) {
		long t = SystemClock.uptimeMillis();
		// The coordinates are the view's centre within the list, which is what the list expects
		// for dispatchTouchEvent.
		int x = view.getLeft() + view.getWidth() / 2, y = view.getTop() + view.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper for a second runs the click work that the touch posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The view of the list's row at that position, once laid out. */
	static View row(ListView list, int position) {
		// getChildAt counts only laid-out rows, so the first visible position is subtracted:
		// position 5 with row 2 first visible is child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void departmentListsItsClassesAndOpeningAClassClearsItsBadge() throws Exception {
		JYGYMainActivity classes = openClasses();
		ListView list = classes.findViewById(R.id.list1);
		waitUntil(() -> list.getChildCount() == 2);
		View first = list.getChildAt(0);
		assertEquals("大一班", text(first, R.id.className));
		assertEquals("欢迎家长们常来说说孩子在家的样子", text(first, R.id.classJs));
		// 大一班 has two unread items, so its badge shows 2.
		assertEquals("2", text(first, R.id.redTv));
		assertTrue(shows(first, R.id.redRl));
		// six posts, and five replies to them
		assertEquals("6", text(first, R.id.ztText));
		assertEquals("5", text(first, R.id.htText));
		View second = list.getChildAt(1);
		assertEquals("中二班", text(second, R.id.className));
		assertFalse(shows(second, R.id.redRl));
		assertEquals("1", text(second, R.id.ztText));

		tapRow(list, 0);
		Intent next = waitForStarted(classes);
		// The class row's data map travels to the next screen under "data", with classid 101.
		assertEquals("101", ((Map<?, ?>) next.getSerializableExtra("data")).get("classid"));
		// Opening the class clears its badge in the list left behind.
		waitUntil(() -> !shows(list.getChildAt(0), R.id.redRl));

		// 中二班 does not let the director post
		tapRow(list, 1);
		JYGYNextActivity posts = openNext(classes);
		assertEquals("中二班", text(posts.getWindow().getDecorView(), R.id.className));
		// For 中二班 the submit button is hidden.
		assertFalse(shows(posts, R.id.btnSubmit));
	}

	@Test
	public void postListPagesOlderPostsAtTheBottomAndNewerOnesAtTheTop() throws Exception {
		JYGYNextActivity posts = openPosts();
		View page = posts.getWindow().getDecorView();
		assertEquals("大一班", text(page, R.id.className));
		assertEquals("6", text(page, R.id.ztText));
		assertTrue(shows(posts, R.id.btnSubmit));
		ListView list = posts.findViewById(R.id.list1);
		// The first page holds the five newest posts, newest first.
		assertEquals(List.of("6", "5", "4", "3", "2"), ids(list));
		// row 1 (after the pull header) is post 6: pictures, 精 and new
		View newest = row(list, 1);
		assertEquals("手工课作品展", text(newest, R.id.ttText));
		assertEquals("张老师", text(newest, R.id.nameText));
		assertEquals("5", text(newest, R.id.nmText));
		assertTrue(shows(newest, R.id.picImage));
		assertTrue(shows(newest, R.id.jImage));
		assertTrue(shows(newest, R.id.redRl));
		View plain = row(list, 3);
		assertEquals("孩子最近爱画画", text(plain, R.id.ttText));
		assertFalse(shows(plain, R.id.picImage));
		assertFalse(shows(plain, R.id.jImage));
		assertFalse(shows(plain, R.id.redRl));

		// disid 02 & updownflag -1: the posts older than 2, once each, then none
		scrollToBottom(list, posts);
		waitUntil(() -> ids(list).size() == 6);
		assertEquals(List.of("6", "5", "4", "3", "2", "1"), ids(list));
		scrollToBottom(list, posts);
		// The second scroll finds nothing older: no row is added and the footer turns to 没有更多了.
		waitUntil(() -> footer(list).equals("没有更多了"));
		assertEquals(6, ids(list).size());
		// the footer is no post: tapping it opens nothing
		touch(list, row(list, list.getCount() - 1));
		assertNull(shadowOf(posts).getNextStartedActivity());

		// disid 06 & updownflag 1: nothing newer than 6
		pullDown(list);
		waitForToast("没有新帖子");
		assertEquals(List.of("6", "5", "4", "3", "2", "1"), ids(list));
	}

	@Test
	public void aFailedFetchStopsTheRefreshAndTheLoadingFooter() throws Exception {
		JYGYNextActivity posts = openPosts();
		ListView replies = openPost(posts).findViewById(R.id.listA);
		// Both screens are loaded before the server stops, so only later fetches fail.
		SchoolServer.stop();

		ListView list = posts.findViewById(R.id.list1);
		pullDown(list);
		waitForToast("网络访问失败");
		// the pull header (the list's first view) is folded again
		assertEquals(View.GONE, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility());
		for (ListView paged : new ListView[] { list, replies }) {
			ShadowToast.reset();
			// Each screen is its own list's scroll listener, so the list's context serves as the
			// listener.
			scrollToBottom(paged, (AbsListView.OnScrollListener) paged.getContext());
			waitForToast("网络访问失败");
			// After the failure, the loading footer (the adapter's last view) is hidden again.
			assertEquals(View.GONE, paged.getAdapter().getView(paged.getAdapter().getCount() - 1, null, paged).getVisibility());
		}
	}

	@Test
	public void postShowsItsRepliesPageByPageAndAThumbnailOpensTheViewer() throws Exception {
		JYGYShowActivity show = openPost(openPosts());
		assertEquals("手工课作品展", ((TextView) show.findViewById(R.id.btTv)).getText().toString());
		assertTrue(shows(show, R.id.btnSubmit));
		ListView list = show.findViewById(R.id.listA);
		// Replies are listed oldest first, starting with post 6's own entry.
		assertEquals(List.of("6", "7", "8", "9", "10"), ids(list));
		View first = list.getChildAt(0);
		assertEquals("张老师", text(first, R.id.nameText));
		// Time is shown to the minute.
		assertEquals("2025-03-10 16:40", text(first, R.id.timeText));
		assertEquals("看看孩子们做的小灯笼。", text(first, R.id.nrText));
		assertTrue(shows(first, R.id.image2));
		assertFalse(shows(first, R.id.image3));
		// the writer's picture comes from the login server's upload folder
		String icon = URLList.URL_LOGIN + URLList.URL_JYGY_SHOW_ADP + "t101.png";
		// The writer's icon address joins URL_LOGIN, URL_JYGY_SHOW_ADP and the file name, and it
		// is pinned here in full, so a change to either constant shows up in this test.
		assertEquals("http://www.director-login.example:8000/school/web/upload/t101.png", icon);
		// The icon counts as fetched once the image loader's disk cache holds it.
		waitUntil(() -> DiskCacheUtils.findInCache(icon, ImageLoader.getInstance().getDiskCache()) != null);

		scrollToBottom(list, show);
		waitUntil(() -> ids(list).size() == 6);
		// The reply list has no header row, so position 5 is the sixth reply, from the second
		// page.
		assertEquals("明天还做吗？", text(row(list, 5), R.id.nrText));
		scrollToBottom(list, show);
		waitUntil(() -> footer(list).equals("没有更多了"));

		// Returning to the top lays out row 0 again, so its thumbnail can be clicked.
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		row(list, 0).findViewById(R.id.image2).performClick();
		Intent viewer = waitForStarted(show);
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		String upload = "http://www.director-login.example:8000/school/web/upload/";
		assertArrayEquals(new String[] { upload + "work1.png", upload + "work2.png" }, viewer.getStringArrayExtra("images"));
		// The second thumbnail (image2) opens the viewer on index 1 of the post's two pictures, so
		// the counter reads "2 / 2".
		assertEquals(1, viewer.getIntExtra("image_index", -1));
		ImagePagerActivity pager = AppTestSupport.open(viewer);
		assertEquals("2 / 2", ((TextView) pager.findViewById(R.id.textHint)).getText().toString());
	}
}
