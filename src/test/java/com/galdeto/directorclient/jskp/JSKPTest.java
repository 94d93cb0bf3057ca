/*
 * Covers teacher evaluation: reaching a teacher's score screen through the department list, the
 * teacher grid and the project list, entering scores and submitting them. Entered scores are
 * clamped to each item's full score, and the saved rows are read back from the SchoolServer's
 * jskp_scores table. Other tests cover the empty and failed submits, the item info screen, and
 * switching teacher with or without saving, including a save whose screen is destroyed before the
 * reply arrives. scoreScreenOfZhang returns only the intent, so a test can open it directly or
 * build it through a lifecycle controller.
 */
package com.galdeto.directorclient.jskp;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.open;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.server;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntilGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JSKPTest {

	/** From the main grid as wangyz: 小班组 → 张老师 → 教学常规考评; gives the score screen's intent. */
	private static Intent scoreScreenOfZhang() throws Exception {
		JSKPMainActivity deps = openModule(login("wangyz", "123456"), 2);
		ListView depList = (ListView) deps.findViewById(R.id.mListView);
		tapRow(depList, 0);
		// Each tap is followed by a count check that the list was loaded: 2 departments, then 3
		// teachers, then 2 projects.
		assertEquals(2, depList.getAdapter().getCount());
		JSKPNextActivity teachers = openNext(deps);
		assertEquals("小班组", text(teachers, R.id.tvTitle));
		GridView grid = (GridView) teachers.findViewById(R.id.mGridView);
		tapRow(grid, 0);
		assertEquals(3, grid.getAdapter().getCount());
		JSKPListActivity projects = openNext(teachers);
		assertEquals("考评项目", text(projects, R.id.tvTitle));
		ListView projectList = (ListView) projects.findViewById(R.id.mListView);
		tapRow(projectList, 0);
		assertEquals(2, projectList.getAdapter().getCount());
		// The score screen is started but not opened here; the caller decides how to run it.
		return waitForStarted(projects);
	}

	private static JSKPScoreActivity loaded(JSKPScoreActivity score) {
		// Rows are read only after the progress view is gone, because before that dataView is not
		// yet filled.
		waitUntilGone(score, R.id.progress);
		return score;
	}

	private static View row(Activity score, int i) {
		// Score rows are the direct children of dataView, in item order.
		return ((ViewGroup) score.findViewById(R.id.dataView)).getChildAt(i);
	}

	private static EditText field(Activity score, int i) {
		return (EditText) row(score, i).findViewById(R.id.edFenShu);
	}

	private static Dialog askToSave(Activity score) {
		score.findViewById(R.id.btnName).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Tapping the name button while scores are unsaved must bring up this confirmation dialog.
		assertEquals("是否保存当前考评", text(ask.getWindow().getDecorView(), R.id.tvContent));
		return ask;
	}

	@Test
	public void scoresAreClampedToTheFullScoreAndSentOnePerScoredItem() throws Exception {
		SchoolServer server = server();
		JSKPScoreActivity score = loaded(open(scoreScreenOfZhang()));
		assertEquals("当前教师：张老师", text(score, R.id.tvName));
		// The leading spaces and dash belong to the shown text and mark nested items.
		String[] texts = { "教学准备", "   - 备课笔记", "   - 教具准备", "         自制教具", "课堂纪律" };
		// A null hint means the row is a heading with no score field; otherwise the hint is the
		// item's full score.
		String[] hints = { null, "10", null, "5", "20" };
		assertEquals(5, ((ViewGroup) score.findViewById(R.id.dataView)).getChildCount());
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], text(row(score, i), R.id.tvXiangMu));
			assertEquals(hints[i] == null ? View.GONE : View.VISIBLE, field(score, i).getVisibility());
			if (hints[i] != null) {
				assertEquals(hints[i], field(score, i).getHint().toString());
			}
		}
		field(score, 1).setText("15");
		// 15 exceeds the full score of 10, so the field is rewritten to 10 as the text is set.
		assertEquals("10", field(score, 1).getText().toString());
		field(score, 3).setText("3");
		score.findViewById(R.id.btnSubmit).performClick();
		waitForToast("发布成功");
		// only the two items scored: 课堂纪律 was left empty
		List<Map<String, String>> saved = server.select("jskp_scores", "czid", "7", "operid", "101");
		assertEquals(2, saved.size());
		// kpid 1002 and 1004 hold the scores of rows 1 and 3, with the clamped 10 stored and not
		// the 15 typed.
		assertEquals("10", server.first("jskp_scores", "operid", "101", "kpid", "1002").get("pf"));
		assertEquals("3", server.first("jskp_scores", "operid", "101", "kpid", "1004").get("pf"));
		// once saved, the name button no longer asks
		score.findViewById(R.id.btnName).performClick();
		// After a successful submit, the name button goes straight to the teacher choice with no
		// prompt.
		assertEquals(JSPKSZActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void submitWithoutAnAnsweringServerSays上传失败() throws Exception {
		JSKPScoreActivity score = loaded(open(scoreScreenOfZhang()));
		field(score, 1).setText("8");
		// The server is stopped only after the screen loaded, so only the upload fails.
		SchoolServer.stop();
		score.findViewById(R.id.btnSubmit).performClick();
		waitForToast("上传失败");
	}

	@Test
	public void submitWithNothingScoredSaysSo() throws Exception {
		SchoolServer server = server();
		JSKPScoreActivity score = loaded(open(scoreScreenOfZhang()));
		score.findViewById(R.id.btnSubmit).performClick();
		waitForToast("请填写评分");
		// An empty submit must not write any row.
		assertTrue(server.select("jskp_scores", "operid", "101").isEmpty());
	}

	@Test
	public void scoreAdapterClampsEveryLevelAndTellsWhichItemsWereScored() {
		// Three scorable items, one per level 1 to 3, each with a full score (pf) of 8.
		List<Map<String, String>> items = new ArrayList<>();
		for (String flag : Arrays.asList("1", "2", "3")) {
			Map<String, String> item = new HashMap<>();
			item.put("flag", flag);
			item.put("kpname", "项" + flag);
			item.put("iskp", "是");
			item.put("pf", "8");
			items.add(item);
		}
		Activity context = Robolectric.setupActivity(Activity.class);
		JSKPScoreAdapter adapter = new JSKPScoreAdapter(context, R.layout.activity_jskp_next3_item, R.id.tvXiangMu,
				R.id.edFenShu, items);
		for (int i = 0; i < 3; i++) {
			// Each row view is made without a parent and is read on its own.
			EditText et = (EditText) adapter.getView(i, null, null).findViewById(R.id.edFenShu);
			// getScore is -1 for an untouched field, the clamped value after typing (9 becomes 8),
			// and 0 once the text is cleared.
			assertEquals(-1, adapter.getScore(i));
			et.setText("9");
			assertEquals("8", et.getText().toString());
			assertEquals(8, adapter.getScore(i));
			et.setText("");
			assertEquals(0, adapter.getScore(i));
		}
	}

	@Test
	public void tappingAScorableItemShowsItsNameAndFullScore() throws Exception {
		server();
		JSKPScoreActivity score = loaded(open(scoreScreenOfZhang()));
		// Row 0 is a heading, so tapping it starts nothing.
		row(score, 0).performClick();
		assertNull(shadowOf(score).getNextStartedActivity());
		row(score, 3).performClick();
		JSKPInfoActivity info = openNext(score);
		assertEquals("自制教具", text(info, R.id.tvTitle));
		// The info screen shows "满分：" followed by the item's full score.
		assertEquals("满分：5", text(info, R.id.tvNeiRong));
	}

	@Test
	public void switchingTeacherWithoutSavingOffersTheirColleaguesAndBackReturns() throws Exception {
		SchoolServer server = server();
		JSKPScoreActivity score = loaded(open(scoreScreenOfZhang()));
		field(score, 1).setText("7");
		// Declining the save still moves on: the teacher choice starts and the score screen
		// finishes.
		askToSave(score).findViewById(R.id.btnQuXiao).performClick();
		Intent choose = waitForStarted(score);
		assertTrue(score.isFinishing());
		JSPKSZActivity choice = open(choose);
		GridView grid = (GridView) choice.findViewById(R.id.mGridView);
		// The choice grid holds two teachers; row 0 is the one tapped and opens 刘老师, and row 1 is
		// 陈老师.
		tapRow(grid, 0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("陈老师", ((Map<?, ?>) grid.getAdapter().getItem(1)).get("opername"));
		JSKPScoreActivity other = loaded(openNext(choice));
		assertEquals("当前教师：刘老师", text(other, R.id.tvName));
		assertEquals(5, ((ViewGroup) other.findViewById(R.id.dataView)).getChildCount());
		// Back, by the key or the title bar's button, returns to 张老师
		choice = open(choose);
		choice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key restarts the score screen for 张老师.
		assertEquals("当前教师：张老师", text(open(waitForStarted(choice)), R.id.tvName));
		choice = open(choose);
		choice.findViewById(R.id.btnBack).performClick();
		assertEquals("当前教师：张老师", text(open(waitForStarted(choice)), R.id.tvName));
		// The declined save left no rows for operid 101.
		assertTrue(server.select("jskp_scores", "operid", "101").isEmpty());
	}

	@Test
	public void switchingTeacherWithSavingKeepsTheScoresOnceTheScreenIsGone() throws Exception {
		SchoolServer server = server();
		// A controller is used so the test can drive the screen's lifecycle while its upload is
		// still running.
		ActivityController<JSKPScoreActivity> controller = Robolectric.buildActivity(JSKPScoreActivity.class,
				scoreScreenOfZhang()).setup();
		JSKPScoreActivity score = loaded(controller.get());
		field(score, 4).setText("18");
		askToSave(score).findViewById(R.id.btnQueDing).performClick();
		assertEquals(JSPKSZActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
		// before the reply comes, Android destroys the finished screen, which closes its upload dialog
		Dialog upload = ShadowDialog.getLatestDialog();
		assertTrue(upload.isShowing());
		// Destroying the screen closes its dialog, but the upload still completes and its toast
		// still appears.
		controller.pause().stop().destroy();
		assertFalse(upload.isShowing());
		waitForToast("发布成功");
		// Row 4, 课堂纪律, is kpid 1005, and its score 18 is stored.
		assertEquals("18", server.first("jskp_scores", "czid", "7", "operid", "101", "kpid", "1005").get("pf"));
	}
}
