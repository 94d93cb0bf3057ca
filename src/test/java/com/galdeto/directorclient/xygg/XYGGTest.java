/*
 * Robolectric tests of the notice module, opened as module 7. A kindergarten list leads to a
 * notice list, then a notice editor, then a branch chooser whose ticks return to the editor as an
 * activity result. Saved notices are read back from the test server's xygg_notices table. The
 * notice list is held in an ActivityController so it can be paused and resumed to reload after the
 * editor closes, and the last test drives XYGGChoiceAdapter directly.
 */
package com.galdeto.directorclient.xygg;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.rows;
import static com.galdeto.directorclient.AppTestSupport.server;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.title;
import static com.galdeto.directorclient.AppTestSupport.waitForStarted;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntil;
import static com.galdeto.directorclient.AppTestSupport.waitUntilGone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XYGGTest {

	/**
	 * Reads each row's cbChecked by asking the adapter for a fresh view per position, so rows not
	 * laid out on screen count too; it first waits for the branches to load.
	 */
	private static boolean[] ticked(XYGGChoiceActivity choice) {
		ListView list = choice.findViewById(R.id.mListView);
		waitUntil(() -> list.getAdapter() != null);
		boolean[] ticked = new boolean[list.getAdapter().getCount()];
		for (int i = 0; i < ticked.length; i++) {
			ticked[i] = ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.cbChecked)).isChecked();
		}
		return ticked;
	}

	/**
	 * Set by openNotices so tests can read what was saved.
	 */
	private SchoolServer server;
	/**
	 * The notice list's controller, kept so noticesOnReturn can pause and resume it.
	 */
	private ActivityController<XYGGListActivity> list;

	/** 校园公告 → 阳光幼儿园: the notice list, kept so that it can be resumed. */
	private XYGGListActivity openNotices() throws Exception {
		server = server();
		// Module 7 opens the kindergarten list, and row 0 leads to that kindergarten's notices.
		XYGGMainActivity main = openModule(login("wangyz", "123456"), 7);
		tapRow((ListView) main.findViewById(R.id.mListView), 0);
		// The list is built from the intent the tap started rather than through openNext, so the
		// test holds its controller.
		list = Robolectric.buildActivity(XYGGListActivity.class, waitForStarted(main)).setup();
		return list.get();
	}

	private ListView notices() {
		return list.get().findViewById(R.id.mListView);
	}

	/** Back on the list after the editor closed: it reloads. */
	private List<String> noticesOnReturn() {
		// Pausing and then resuming makes the list fetch its notices again; the wait for the
		// progress view covers that reload.
		list.pause().resume();
		waitUntilGone(list.get(), R.id.progress);
		return rows(notices());
	}

	/** Opens the editor of the notice in that row, its branches loaded. */
	private XYGGInfoActivity openNotice(int row) throws Exception {
		openNotices();
		tapRow(notices(), row);
		XYGGInfoActivity info = openNext(list.get());
		waitUntilGone(info, R.id.progress);
		return info;
	}

	/** Opens 选择分园 from the editor. */
	private XYGGChoiceActivity openChoice(XYGGInfoActivity info) throws Exception {
		// Tapping relFenYuan starts the chooser from the editor.
		info.findViewById(R.id.relFenYuan).performClick();
		XYGGChoiceActivity choice = openNext(info);
		waitUntilGone(choice, R.id.progress);
		return choice;
	}

	/** Submits the choice and hands its result back to the editor. */
	private void choose(XYGGInfoActivity info, XYGGChoiceActivity choice) {
		choice.findViewById(R.id.btnSubmit).performClick();
		// A valid submit closes the chooser.
		assertTrue(choice.isFinishing());
		// The result goes back to the editor as the answer to the chooser's own intent, the way an
		// activity result would arrive.
		shadowOf(info).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
	}

	@Test
	public void departmentsLeadToNoticesWithTitleAndApproval() throws Exception {
		XYGGMainActivity main = openModule(login("wangyz", "123456"), 7);
		assertEquals("校园公告", title(main));
		assertEquals(Arrays.asList("阳光幼儿园", "彩虹幼儿园", "星星幼儿园"), rows((ListView) main.findViewById(R.id.mListView)));
		openNotices();
		assertEquals("阳光幼儿园", title(list.get()));
		// Each row shows the title, a line break and the approval flag.
		assertEquals(Arrays.asList("国庆放假通知\n审核：是", "幼儿体检安排\n审核：否"), rows(notices()));
	}

	@Test
	public void noticeFormChecksRunInOrderOneAtATime() throws Exception {
		openNotices().findViewById(R.id.btnSubmit).performClick();
		XYGGInfoActivity info = openNext(list.get());
		assertEquals("发布新公告", title(info));
		// fills[i] supplies what check i asked for, so the next submit fails on the next check;
		// the last fill is empty because the branch check ends the loop.
		Runnable[] fills = { () -> ((EditText) info.findViewById(R.id.etTitle)).setText("家长开放日"),
				() -> ((EditText) info.findViewById(R.id.etNeiRong)).setText("周六上午九点开放半日活动。"),
				() -> ((CheckBox) info.findViewById(R.id.cbTeacher)).setChecked(true), () -> { } };
		String[] says = { "标题不能为空", "内容不能为空", "请选择发送对象", "请选择分园" };
		for (int i = 0; i < says.length; i++) {
			info.findViewById(R.id.btnSubmit).performClick();
			assertEquals(says[i], ShadowToast.getTextOfLatestToast());
			// Exactly one more toast per click shows that each submit stops at its first failed
			// check.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			fills[i].run();
		}
		// The table still holds its three notices, so no failed submit reached the server.
		assertEquals(3, server.table("xygg_notices").size());
		assertFalse(info.isFinishing());
	}

	@Test
	public void newNoticeGoesToTheChosenBranchesAndShowsOnReturn() throws Exception {
		openNotices().findViewById(R.id.btnSubmit).performClick();
		XYGGInfoActivity info = openNext(list.get());
		((EditText) info.findViewById(R.id.etTitle)).setText("家长开放日");
		((EditText) info.findViewById(R.id.etNeiRong)).setText("周六上午九点开放半日活动。");
		((CheckBox) info.findViewById(R.id.cbTeacher)).setChecked(true);

		XYGGChoiceActivity choice = openChoice(info);
		assertEquals("选择分园", title(choice));
		// A new notice starts with no branch ticked, and submitting with none is refused while the
		// chooser stays open.
		assertArrayEquals(new boolean[] { false, false, false }, ticked(choice));
		choice.findViewById(R.id.btnSubmit).performClick();
		assertEquals("至少需要选择一个分园", ShadowToast.getTextOfLatestToast());
		assertFalse(choice.isFinishing());
		ListView branches = choice.findViewById(R.id.mListView);
		// Row 0 is ticked and row 2 ticked then unticked, leaving only row 0. Select-all then
		// ticks all three, and tapping row 1 leaves rows 0 and 2.
		tapRow(branches, 0);
		tapRow(branches, 2);
		tapRow(branches, 2);
		assertArrayEquals(new boolean[] { true, false, false }, ticked(choice));
		choice.findViewById(R.id.btnQuanXuan).performClick();
		assertArrayEquals(new boolean[] { true, true, true }, ticked(choice));
		tapRow(branches, 1);
		choose(info, choice);
		// The editor shows the count of chosen branches in tvSelect.
		assertEquals("选择分园 [已选择2个分园]", ((TextView) info.findViewById(R.id.tvSelect)).getText().toString());
		// chosen again: the earlier choice is ticked
		choice = openChoice(info);
		// The editor passes the earlier choice back as positions, each followed by a comma, so
		// rows 0 and 2 come up ticked.
		assertEquals("0,2,", choice.getIntent().getStringExtra("pos"));
		assertArrayEquals(new boolean[] { true, false, true }, ticked(choice));

		info.findViewById(R.id.btnSubmit).performClick();
		waitForToast("发送成功");
		assertTrue(info.isFinishing());
		// The new notice is listed third and starts unapproved.
		assertEquals("家长开放日\n审核：否", noticesOnReturn().get(2));
		Map<String, String> saved = server.first("xygg_notices", "titlename", "家长开放日");
		// Rows 0 and 2 are saved as depstr 1,3, and with only cbTeacher ticked xjflag is 2.
		assertEquals("1|周六上午九点开放半日活动。|王园长|2|1,3,|否", String.join("|", saved.get("depid"), saved.get("memo"),
				saved.get("fbr"), saved.get("xjflag"), saved.get("depstr"), saved.get("shbz")));
	}

	@Test
	public void editingShowsTheNoticeAndSavesItNotYetApproved() throws Exception {
		openNotices();
		tapRow(notices(), 0);
		XYGGInfoActivity info = openNext(list.get());
		assertEquals("修改或审核", title(info));
		assertEquals("国庆放假通知", ((EditText) info.findViewById(R.id.etTitle)).getText().toString());
		assertEquals("10月1日至7日放假，8日正常上课。", ((EditText) info.findViewById(R.id.etNeiRong)).getText().toString());
		assertTrue(((CheckBox) info.findViewById(R.id.cbStudent)).isChecked());
		assertTrue(((CheckBox) info.findViewById(R.id.cbTeacher)).isChecked());
		// The first notice is already approved, so btnShenHe is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.btnShenHe).getVisibility());
		waitUntilGone(info, R.id.progress);
		// Its two saved branches are counted once the branch data has loaded.
		assertEquals("选择分园 [已选择2个分园]", ((TextView) info.findViewById(R.id.tvSelect)).getText().toString());

		XYGGChoiceActivity choice = openChoice(info);
		// Editing passes the notice id to the chooser, which ticks the notice's saved branches.
		assertEquals("1", choice.getIntent().getStringExtra("id"));
		assertArrayEquals(new boolean[] { true, false, true }, ticked(choice));
		// Ticking row 1 adds the third branch.
		tapRow((ListView) choice.findViewById(R.id.mListView), 1);
		choose(info, choice);
		assertEquals("选择分园 [已选择3个分园]", ((TextView) info.findViewById(R.id.tvSelect)).getText().toString());
		((EditText) info.findViewById(R.id.etTitle)).setText("国庆放假安排");
		((CheckBox) info.findViewById(R.id.cbStudent)).setChecked(false);
		info.findViewById(R.id.btnSubmit).performClick();
		waitForToast("发送成功");

		assertEquals("国庆放假安排\n审核：否", noticesOnReturn().get(0));
		Map<String, String> saved = server.first("xygg_notices", "id", "1");
		// With only cbTeacher still ticked, xjflag is 2 and all three branches are saved; saving
		// puts the approval back to 否.
		assertEquals("2|1,2,3,|否", String.join("|", saved.get("xjflag"), saved.get("depstr"), saved.get("shbz")));
	}

	@Test
	public void approvingANoticeNotYetApprovedShowsItApproved() throws Exception {
		XYGGInfoActivity info = openNotice(1);
		// The second notice is not approved yet, so btnShenHe is shown.
		assertEquals(View.VISIBLE, info.findViewById(R.id.btnShenHe).getVisibility());
		info.findViewById(R.id.btnShenHe).performClick();
		waitForToast("发送成功");
		assertTrue(info.isFinishing());
		// After approval, the list shows the notice as approved.
		assertEquals("幼儿体检安排\n审核：是", noticesOnReturn().get(1));
	}

	@Test
	public void approvingOrSavingWithoutTheServerSaysSoAndStays() throws Exception {
		XYGGInfoActivity info = openNotice(1);
		SchoolServer.stop();
		// Both buttons are tried on the same open editor, and toasts are reset so each check sees
		// only that click's toasts.
		for (int button : new int[] { R.id.btnShenHe, R.id.btnSubmit }) {
			ShadowToast.reset();
			info.findViewById(button).performClick();
			waitForToast("网络访问失败");
			assertFalse(ShadowToast.showedToast("发送成功"));
			// No dialog is left showing after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(info.isFinishing());
		}
	}

	@Test
	public void choiceAdapterGivesCheckedPositionsAndDepidsEachFollowedByAComma() {
		List<Map<String, String>> rows = new ArrayList<>();
		// Each row is a depid and a flag; flag "1" marks the row checked when bindData's second
		// argument is false.
		for (String[] row : new String[][] { { "5", "0" }, { "8", "1" }, { "9", "1" } }) {
			rows.add(new java.util.HashMap<>(Map.of("depid", row[0], "depname", "分园" + row[0], "flag", row[1])));
		}
		// A plain activity is enough as the adapter's context.
		XYGGChoiceAdapter adapter = new XYGGChoiceAdapter(Robolectric.setupActivity(Activity.class));
		adapter.bindData(rows, false);
		// getCheckedArgs returns the checked positions and their depids, each followed by a comma:
		// flags 0, 1, 1 give positions 1,2 and depids 8,9.
		assertArrayEquals(new String[] { "1,2,", "8,9," }, adapter.getCheckedArgs());
		// setChecked toggles one position: the first call unticks row 1, and the second ticks it
		// again before select-all.
		adapter.setChecked(1);
		assertArrayEquals(new String[] { "2,", "9," }, adapter.getCheckedArgs());
		adapter.setChecked(1);
		adapter.setAllChecked();
		assertArrayEquals(new String[] { "0,1,2,", "5,8,9," }, adapter.getCheckedArgs());
		assertEquals(3, adapter.getChecked());
		// Binding with true ignores the flags and starts with nothing checked, giving empty
		// strings and a count of 0.
		adapter.bindData(rows, true);
		assertArrayEquals(new String[] { "", "" }, adapter.getCheckedArgs());
		assertEquals(0, adapter.getChecked());
	}
}
