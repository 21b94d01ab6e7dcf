/*
 * Robolectric tests of the book-list create screen's input checks and of the drafts kept as one
 * JSON array string in AppData. Each test starts from an empty array, drives the My Lists and
 * create screens through shared helpers, and reads the stored array back through drafts().
 * stored() writes entries in the same shape that drafts() parses: date, title, content and
 * booksList, with each book carrying a bookId.
 */
package com.velvilia.book.booklist;

import static com.velvilia.book.booklist.BookListJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookListCreateActivity;
import com.velvilia.book.BookListMyActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The checks of the create screen and the drafts kept on the phone. */
public class BookListRulesTest extends AppTest {
	/**
	 * Application context shared by the setup and by every draft read and write below.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so drafts left by an earlier test cannot change this test's draft
	 * assertions.
	 */
	@Before
	public void noDrafts() {
		AppData.saveBookListDraftList(app, "[]");
	}

	@Test
	public void createScreenChecksTitleAndAsksBeforeLeaving() throws Exception {
		BookListMyActivity my = myLists(start(uniq("检查者")));
		BookListCreateActivity c = create(my);
		EditText title = c.findViewById(R.id.book_list_create_et_title);
		// no title: saving does nothing
		c.findViewById(R.id.book_list_create_btn_save).performClick();
		// An enabled button and a screen that is still open show that the empty title was refused
		// without a post being started.
		assertTrue(c.findViewById(R.id.book_list_create_btn_save).isEnabled());
		assertFalse(c.isFinishing());
		// the 31st character typed is refused
		String thirty = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		for (char ch : (thirty + "多").toCharArray())
			title.getText().insert(title.getSelectionEnd(), String.valueOf(ch));
		// The field keeps exactly the thirty characters. The extra "多" is dropped and a toast is
		// shown instead.
		assertEquals(thirty, title.getText().toString());
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		// an empty form still asks about drafts (the "+" cell counts); cancelling keeps none
		title.setText("");
		draft(my, c, "", "", "取消");
		// Cancelling writes nothing, so the store still holds the "[]" written by the setup.
		assertEquals("[]", AppData.bookListDraftList(app));
	}

	@Test
	public void postingWithoutNicknameAsksForOne() throws Exception {
		signIn(null);
		BookListCreateActivity c = create(myLists(launch()));
		type(c, R.id.book_list_create_et_title, uniq("无名书单"));
		c.findViewById(R.id.book_list_create_btn_save).performClick();
		// Dialogs that have already been shown stay in getShownDialogs, so isShowing limits the
		// match to one that is still open.
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains("发帖前请先设置昵称")));
		assertTrue(c.findViewById(R.id.book_list_create_btn_save).isEnabled());
		assertFalse(c.isFinishing());
	}

	@Test
	public void draftsAreReplacedWhenSavedAndDroppedWhenCancelledOrPosted() throws Exception {
		String nick = uniq("草稿规则");
		// Three drafts with dates 1 to 3, each holding one book whose id matches its number.
		AppData.saveBookListDraftList(app, "[" + stored(1, "草稿甲", "1") + "," + stored(2, "草稿乙", "2") + "," + stored(3, "草稿丙", "3") + "]");
		BookListMyActivity my = myLists(start(nick));
		// Waiting for the last draft to appear means the whole stored list has loaded.
		waitFor(() -> shows(my, "草稿丙"));

		manage(my, "草稿甲", "编辑草稿");
		BookListCreateActivity c = next(my, BookListCreateActivity.class);
		// The draft's one book, followed by a null entry.
		assertEquals(Arrays.asList("1", null), books(c));
		draft(my, c, "草稿甲改", "内容", "确定");
		// Saving with 确定 replaces the edited draft where it stood: its title changes, and it and
		// the others keep their order.
		assertEquals(Arrays.asList("草稿甲改:1", "草稿乙:2", "草稿丙:3"), drafts());

		manage(my, "草稿乙", "编辑草稿");
		draft(my, next(my, BookListCreateActivity.class), "草稿乙", "内容", "取消");
		// Cancelling the dialog for an edited draft removes that draft.
		assertEquals(Arrays.asList("草稿甲改:1", "草稿丙:3"), drafts());

		manage(my, "草稿丙", "编辑草稿");
		c = next(my, BookListCreateActivity.class);
		String t = uniq("草稿丙发布");
		type(c, R.id.book_list_create_et_title, t);
		c.findViewById(R.id.book_list_create_btn_save).performClick();
		waitFor(c::isFinishing);
		assertEquals("书单已创建", ShadowToast.getTextOfLatestToast());
		// Posting a draft removes it from the store, and the posted list's first book is the
		// draft's book "3".
		assertEquals(Arrays.asList("草稿甲改:1"), drafts());
		assertEquals("3", detail(idOf(t)).bookList.get(0).getBookId());
		result(c, my);
		// Once the create screen's result is handled, My Lists no longer shows the posted draft.
		assertFalse(shows(my, "草稿丙"));
	}

	/**
	 * Builds the JSON by plain concatenation with no escaping, so title and bookId must not
	 * contain quotes or backslashes. For example, stored(2, "草稿乙", "2") gives date 2 and one book
	 * named "书2".
	 */
	static String stored(long date, String title, String bookId) {
		return "{\"date\":" + date + ",\"title\":\"" + title + "\",\"content\":\"内容\",\"booksList\":[{\"bookId\":\"" + bookId
				+ "\",\"bookImage\":\"\",\"bookName\":\"书" + bookId + "\"}]}";
	}

	/** The drafts on the phone, as title:bookIds. */
	List<String> drafts() throws Exception {
		// Runs the tasks waiting on the main looper, so any save they make is done before the
		// stored string is read.
		shadowOf(Looper.getMainLooper()).idle();
		JSONArray ja = new JSONArray(AppData.bookListDraftList(app));
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ja.length(); i++) {
			JSONArray b = ja.getJSONObject(i).getJSONArray("booksList");
			String ids = "";
			for (int j = 0; j < b.length(); j++)
				ids += (j > 0 ? "," : "") + b.getJSONObject(j).getString("bookId");
			out.add(ja.getJSONObject(i).getString("title") + ":" + ids);
		}
		return out;
	}
}
