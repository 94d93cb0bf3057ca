/*
 * Tests the 家长建议 conversation against the test server. openConversation logs in, opens module 8,
 * taps the first kindergarten and waits for the progress view to go. It stores the server and the
 * show screen in fields that the tests use afterwards. conversation() renders each row as a string
 * and marks parent messages, which have a date view, apart from director replies, which have none.
 * Tapping a parent message opens a reply dialog and tapping a reply opens a delete confirmation;
 * the tests check the toasts, the refreshed list and the server tables.
 */
package com.galdeto.directorclient.jzjy;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.openModule;
import static com.galdeto.directorclient.AppTestSupport.openNext;
import static com.galdeto.directorclient.AppTestSupport.rows;
import static com.galdeto.directorclient.AppTestSupport.server;
import static com.galdeto.directorclient.AppTestSupport.tapRow;
import static com.galdeto.directorclient.AppTestSupport.title;
import static com.galdeto.directorclient.AppTestSupport.waitForToast;
import static com.galdeto.directorclient.AppTestSupport.waitUntil;
import static com.galdeto.directorclient.AppTestSupport.waitUntilGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JZJYTest {

	/**
	 * Both fields are set by openConversation, so every test calls it first.
	 */
	private SchoolServer server;
	private JZJYShowActivity show;

	/** 家长建议 → 阳光幼儿园: the conversation. */
	private ListView openConversation() throws Exception {
		server = server();
		JZJYMainActivity main = openModule(login("wangyz", "123456"), 8);
		assertEquals("家长建议", title(main));
		assertEquals(Arrays.asList("阳光幼儿园", "彩虹幼儿园", "星星幼儿园"), rows((ListView) main.findViewById(R.id.mListView)));
		tapRow((ListView) main.findViewById(R.id.mListView), 0);
		show = openNext(main);
		// Rows are read only after the progress view is gone, so the adapter holds the loaded
		// messages.
		waitUntilGone(show, R.id.progress);
		return show.findViewById(R.id.mListView);
	}

	/** Each row as name|date|content, with "-" where the row has no date field; "<" left, ">" right. */
	private static List<String> conversation(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView without a convertView builds a fresh row, so every position is inspected,
			// not only the rows laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			TextView date = row.findViewById(R.id.tvTime);
			// A row without tvTime is a reply shown on the right. For example, a reply with text T
			// becomes "> 园长|-|T".
			rows.add((date == null ? "> " : "< ") + ((TextView) row.findViewById(R.id.tvName)).getText() + "|"
					+ (date == null ? "-" : date.getText()) + "|" + ((TextView) row.findViewById(R.id.tvNeiRong)).getText());
		}
		return rows;
	}

	private static AlertDialog tapForDialog(ListView list, int position) {
		tapRow(list, position);
		// The latest dialog is the one this tap just opened; tests tap again to get a new dialog
		// for each attempt.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void conversationShowsParentsLeftWithNameAndDateAndRepliesRightAs园长() throws Exception {
		ListView list = openConversation();
		assertEquals("阳光幼儿园", title(show));
		assertEquals(Arrays.asList("< 张小明家长|2024-05-06|建议每天增加户外活动时间。", "> 园长|-|已安排每天上午增加半小时户外活动。",
				"< 李小红家长|2024-05-07|午睡室的空调温度能否调高一些？"), conversation(list));
	}

	@Test
	public void replyingToAParentRefusesEmptyAndShowsTheReplyAfterThatMessage() throws Exception {
		ListView list = openConversation();
		// Row 2 is a parent's message, so tapping it asks for a reply.
		AlertDialog dialog = tapForDialog(list, 2);
		assertEquals("回复信息", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText("   ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("回复不能为空");

		dialog = tapForDialog(list, 2);
		((EditText) shadowOf(dialog).getView()).setText("已调到26度。");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("回复成功");
		// The list grows from three rows to four, with the reply placed after the message it
		// answers.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("> 园长|-|已调到26度。", conversation(list).get(3));
		// one reply only: the empty one was not sent
		assertEquals(1, server.select("jzjy_replies", "msgid", "2").size());
		assertEquals("已调到26度。", server.first("jzjy_replies", "msgid", "2", "operid", "7").get("content"));
	}

	@Test
	public void aReplyOrDeleteTheServerRefusesSaysSo() throws Exception {
		ListView list = openConversation();
		AlertDialog dialog = tapForDialog(list, 2);
		((EditText) shadowOf(dialog).getView()).setText("已调到26度。");
		// the parent withdrew the message meanwhile
		server.table("jzjy_messages").removeIf(m -> m.get("id").equals("2"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("回复失败");

		dialog = tapForDialog(list, 1);
		// the reply was deleted elsewhere meanwhile
		server.table("jzjy_replies").clear();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除失败");
		// Neither success toast may appear after the two refusals.
		assertFalse(ShadowToast.showedToast("回复成功") || ShadowToast.showedToast("已删除"));
	}

	@Test
	public void tappingADirectorsReplyAsksAndDeletesIt() throws Exception {
		ListView list = openConversation();
		AlertDialog dialog = tapForDialog(list, 1);
		assertEquals("确定删除？", shadowOf(dialog).getTitle().toString());
		// Row 1 is the director's reply; confirming deletes it and leaves the two parent messages.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("已删除");
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("< 张小明家长|2024-05-06|建议每天增加户外活动时间。", "< 李小红家长|2024-05-07|午睡室的空调温度能否调高一些？"),
				conversation(list));
		assertEquals(0, server.table("jzjy_replies").size());
	}
}
