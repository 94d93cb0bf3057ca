/*
 * Drives the publish flow through Robolectric against the server returned by server(). The post
 * list opens PublishedActivity, whose add-picture button starts ImageChooseActivity, and ticks on
 * the chooser's pages build its result. That result is handed back to the same publish screen
 * before sending. The helpers addPictures, tick and done must run in that order, because done
 * reads the result the chooser set and gives it to the publish activity. Assertions check the
 * stored server rows, fetch uploaded files back over HTTP and compare their bytes with the device
 * files. Bimp.drr is static state seen across screens, so tests check that it is emptied or holds
 * only the chosen paths.
 */
package com.galdeto.directorclient.jygy;

import static com.galdeto.directorclient.AppTestSupport.open;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.server;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntil;
import static com.galdeto.directorclient.jygy.JYGYTest.ids;
import static com.galdeto.directorclient.jygy.JYGYTest.openPosts;
import static com.galdeto.directorclient.jygy.JYGYTest.pullDown;
import static com.galdeto.directorclient.jygy.JYGYTest.row;
import static com.galdeto.directorclient.jygy.JYGYTest.scrollToBottom;
import static com.galdeto.directorclient.jygy.JYGYTest.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.directorclient.AppTestSupport;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.imagepager.ImageChooseActivity;
import com.galdeto.directorclient.picupload.Bimp;
import com.galdeto.directorclient.picupload.PublishedActivity;
import com.galdeto.directorclient.server.SchoolServer;
import com.galdeto.directorclient.utils.URLList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 家园共育, publishing: a new post and a reply, with pictures chosen among the device's. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/** Ten pictures on the device. */
	private File[] pictures;

	/**
	 * Runs before each test, so every test gets its own device files. The chooser's image list and
	 * the byte comparisons index into this array.
	 */
	@Before
	public void devicePictures() throws Exception {
		// The tests count on ten files from these ten arguments: the chooser receives 10 images
		// and its hint reads n / 10.
		pictures = AppTestSupport.devicePictures(0xE53935, 0x1E88E5, 0x43A047, 0xFDD835, 0x8E24AA, 0xFB8C00, 0x00ACC1,
				0x6D4C41, 0x546E7A, 0xD81B60);
	}

	/** Taps 添加图片 and opens ImageChooseActivity with the intent it was started by. */
	static ImageChooseActivity addPictures(PublishedActivity publish) throws Exception {
		// The click only starts an intent. waitForStarted retrieves that intent and open builds
		// the chooser from it, so the chooser sees the extras the publish screen put in, such as
		// images and maxCount.
		publish.findViewById(R.id.btnTianJia).performClick();
		return open(waitForStarted(publish));
	}

	/** Ticks the picture on that page of the chooser. */
	static void tick(ImageChooseActivity chooser, int page) {
		((ViewPager) chooser.findViewById(R.id.pager)).setCurrentItem(page);
		// One checkbox serves every page, so the pager must be moved first. A click toggles the
		// current page's tick, which is why ticking a page again unticks it, as the reply test
		// relies on.
		chooser.findViewById(R.id.cbChecked).performClick();
	}

	/** Taps 已选n/max and hands the chooser's result back to PublishedActivity. */
	static void done(ImageChooseActivity chooser, PublishedActivity publish) {
		chooser.findViewById(R.id.btnSubmit).performClick();
		// Robolectric does not pass results between these activities by itself. The chooser's
		// result code and intent are delivered to the publish screen by hand, paired with the
		// intent that started the chooser.
		shadowOf(publish).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** An uploaded picture, fetched from its address. */
	static byte[] fetch(String path) throws Exception {
		// The first character of the stored path is dropped before it is appended to URL_LOGIN;
		// for example "abc" is fetched as URL_LOGIN + "bc". The stream is closed by
		// try-with-resources.
		try (InputStream in = new URL(URLList.URL_LOGIN + path.substring(1)).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The intent as another process receives it. */
	static Intent parcelled(Intent intent) {
		// Writing the intent to a Parcel and reading it back yields a separate Intent built only
		// from the written extras, as when it crosses processes.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start, otherwise createFromParcel would read past the data just written.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/**
	 * Builds a chooser, ticks page 0 and moves to page 2, then destroys it after saving its state.
	 * A second chooser restored from that bundle must still show page 3 of 10 and one pick.
	 */
	@Test
	public void aChooserRecreatedFromItsSavedStateKeepsItsPageAndTicks() throws Exception {
		server();
		JYGYNextActivity posts = openPosts();
		posts.findViewById(R.id.btnSubmit).performClick();
		PublishedActivity publish = openNext(posts);
		publish.findViewById(R.id.btnTianJia).performClick();
		Intent started = waitForStarted(publish);
		// Built through a controller rather than open, so the same instance can later be driven
		// through save, pause, stop and destroy.
		ActivityController<ImageChooseActivity> controller = Robolectric.buildActivity(ImageChooseActivity.class,
				parcelled(started)).setup();
		tick(controller.get(), 0);
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
		// rotated, or brought back after Android stopped the process: a new screen with the saved state
		Bundle state = new Bundle();
		// saveInstanceState fills the bundle while the screen is still running. After destroy,
		// only the bundle carries the page and the ticks into the second instance.
		controller.saveInstanceState(state).pause().stop().destroy();
		ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, parcelled(started)).setup(state).get();
		// Page index 2 reads "3 / 10" because the hint counts from one.
		assertEquals("3 / 10", text(chooser, R.id.textHint));
		// Only the page-0 tick counts, because moving to page 2 did not tick it.
		assertEquals("已选1/9", text(chooser, R.id.btnSubmit));
		// The checkbox shows page 2's state, and page 2 was never ticked.
		assertFalse(((CheckBox) chooser.findViewById(R.id.cbChecked)).isChecked());
		chooser.findViewById(R.id.cbChecked).performClick();
		chooser.findViewById(R.id.btnSubmit).performClick();
		// The result map is keyed by page index, so ticks on pages 0 and 2 give the keys 0 and 2.
		assertEquals(Set.of(0, 2), ((Map<?, ?>) shadowOf(chooser).getResultIntent().getSerializableExtra("map")).keySet());
	}

	@Test
	public void newPostWithTwoDevicePicturesIsSentAndShowsOnPullToRefresh() throws Exception {
		SchoolServer school = server();
		JYGYNextActivity posts = openPosts();
		posts.findViewById(R.id.btnSubmit).performClick();
		PublishedActivity publish = openNext(posts);
		// A new post shows the title field; the reply test checks that a reply hides it.
		assertTrue(shows(publish, R.id.etTitle));
		((EditText) publish.findViewById(R.id.etTitle)).setText("家长开放日");
		((EditText) publish.findViewById(R.id.etNeiRong)).setText("周五上午欢迎来园参观。");

		ImageChooseActivity chooser = addPictures(publish);
		String[] images = chooser.getIntent().getStringArrayExtra("images");
		assertEquals(10, images.length);
		assertEquals("file://" + pictures[0].getPath(), images[0]);
		assertEquals(9, chooser.getIntent().getIntExtra("maxCount", 0));
		Button count = chooser.findViewById(R.id.btnSubmit);
		assertEquals("已选0/9", count.getText().toString());
		tick(chooser, 0);
		tick(chooser, 2);
		// The hint follows the page last moved to: index 2 reads "3 / 10".
		assertEquals("3 / 10", ((TextView) chooser.findViewById(R.id.textHint)).getText().toString());
		assertEquals("已选2/9", count.getText().toString());
		done(chooser, publish);
		// The count here comes only from the result that done delivered.
		assertEquals("已选择2张图片", ((TextView) publish.findViewById(R.id.tvSelect)).getText().toString());

		publish.findViewById(R.id.btnSubmit).performClick();
		waitForToast("发送成功");
		assertTrue(publish.isFinishing());
		// Sending empties the static Bimp.drr, so a later publish screen starts without pictures.
		assertTrue(Bimp.drr.isEmpty());
		// The title is stored in jygy_posts, and the body text in a jygy_replies row whose postid
		// is the new post's id.
		Map<String, String> post = school.first("jygy_posts", "title", "家长开放日");
		assertEquals("101", post.get("classid"));
		assertEquals("王园长", post.get("t_name"));
		Map<String, String> text = school.first("jygy_replies", "postid", post.get("id"));
		assertEquals("周五上午欢迎来园参观。", text.get("content"));
		// imgs holds the uploaded paths separated by commas, in tick order: page 0, then page 2.
		String[] sent = text.get("imgs").split(",");
		assertEquals(2, sent.length);
		assertArrayEquals(Files.readAllBytes(pictures[0].toPath()), fetch(sent[0]));
		assertArrayEquals(Files.readAllBytes(pictures[2].toPath()), fetch(sent[1]));

		ListView list = posts.findViewById(R.id.list1);
		pullDown(list);
		waitForToast("更新了1条新帖子");
		// After the pull-down the new post comes first, ahead of ids 6 down to 2, which the list
		// already held.
		assertEquals(List.of(post.get("id"), "6", "5", "4", "3", "2"), ids(list).subList(0, 6));
		View newest = row(list, 1);
		assertEquals("家长开放日", text(newest, R.id.ttText));
		assertTrue(shows(newest, R.id.picImage));
	}

	@Test
	public void picturesOfAPostLeftWithBackAreNotKeptForTheNextOne() throws Exception {
		SchoolServer school = server();
		JYGYNextActivity posts = openPosts();
		posts.findViewById(R.id.btnSubmit).performClick();
		PublishedActivity left = openNext(posts);
		ImageChooseActivity chooser = addPictures(left);
		tick(chooser, 0);
		done(chooser, left);
		assertEquals("已选择1张图片", text(left, R.id.tvSelect));
		left.findViewById(R.id.btnBack).performClick();

		posts.findViewById(R.id.btnSubmit).performClick();
		PublishedActivity publish = openNext(posts);
		assertEquals("已选择0张图片", text(publish, R.id.tvSelect));
		((EditText) publish.findViewById(R.id.etTitle)).setText("不带图片");
		publish.findViewById(R.id.btnSubmit).performClick();
		waitForToast("发送成功");
		Map<String, String> post = school.first("jygy_posts", "title", "不带图片");
		// The imgs key is present and holds the empty string.
		assertEquals("", school.first("jygy_replies", "postid", post.get("id")).get("imgs"));
	}

	@Test
	public void replyWithAPictureShowsAtTheEndOfTheRepliesWhenScrolledToTheBottom() throws Exception {
		JYGYNextActivity posts = openPosts();
		tapRow(posts.findViewById(R.id.list1), 2);
		Intent opened = waitForStarted(posts);
		// Tapping row 2 of the list opens post 5.
		assertEquals("5", opened.getStringExtra("id"));
		ActivityController<JYGYShowActivity> controller = Robolectric.buildActivity(JYGYShowActivity.class, opened).setup();
		JYGYShowActivity show = controller.get();
		ListView list = show.findViewById(R.id.listA);
		// Waits for the adapter and the post's single existing reply before scrolling, so the
		// footer check reads the loaded state.
		waitUntil(() -> list.getAdapter() != null && ids(list).size() == 1);
		scrollToBottom(list, show);
		// The footer confirms that no more replies exist, so the new reply shows up only after a
		// later scroll.
		waitUntil(() -> JYGYTest.footer(list).equals("没有更多了"));

		Button reply = show.findViewById(R.id.btnSubmit);
		assertEquals("回复", reply.getText().toString());
		reply.performClick();
		PublishedActivity publish = openNext(show);
		// type 3 marks this publish screen as a reply, which has no visible title field.
		assertEquals(3, publish.getIntent().getIntExtra("type", 0));
		assertFalse(shows(publish, R.id.etTitle));
		((EditText) publish.findViewById(R.id.etNeiRong)).setText("可以午饭后讲个故事。");
		ImageChooseActivity chooser = addPictures(publish);
		// nine pictures at most: the tenth is refused and left unticked
		for (int page = 0; page < 10; page++) {
			tick(chooser, page);
		}
		// The tenth tick goes over the cap of nine and is refused with a toast.
		assertTrue(ShadowToast.showedToast("最多选择9张图片"));
		assertFalse(((CheckBox) chooser.findViewById(R.id.cbChecked)).isChecked());
		// Toggling pages 1 to 8 again unticks them, leaving only page 0, so the button reads 1 of
		// 9.
		for (int page = 1; page < 9; page++) {
			tick(chooser, page);
		}
		assertEquals("已选1/9", ((Button) chooser.findViewById(R.id.btnSubmit)).getText().toString());
		done(chooser, publish);
		// new File(p).getPath() normalises each path in Bimp.drr before it is compared with the
		// device file's path.
		assertEquals(List.of(pictures[0].getPath()), Bimp.drr.stream().map(p -> new File(p).getPath()).toList());
		publish.findViewById(R.id.btnSubmit).performClick();
		waitForToast("发送成功");

		// The show screen goes through pause and resume before the scroll that must load the new
		// reply.
		controller.pause().resume();
		scrollToBottom(list, show);
		waitUntil(() -> ids(list).size() == 2);
		View last = row(list, 1);
		assertEquals("王园长", text(last, R.id.nameText));
		assertEquals("可以午饭后讲个故事。", text(last, R.id.nrText));
		// One picture was sent, so only the first image view shows in the new row.
		assertTrue(shows(last, R.id.image1));
		assertFalse(shows(last, R.id.image2));
	}
}
