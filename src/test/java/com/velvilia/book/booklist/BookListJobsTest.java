/*
 * Exercises the book-list features end to end. Seed data goes in through the app's own request
 * classes passed to send. The UI is then driven from launch through tabs, rows and dialogs, and
 * results are checked both on screen and by querying the server again. The user-step helpers find
 * views by their exact shown text, click them and drain the main looper. The server helpers build
 * requests such as AddBookListRequest and GetBookListListRequest. Titles and nicknames come from
 * uniq, so data left by other tests does not match.
 */
package com.velvilia.book.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookCommendActivity;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.BookListCreateActivity;
import com.velvilia.book.BookListDetailActivity;
import com.velvilia.book.BookListEditActivity;
import com.velvilia.book.BookListMyActivity;
import com.velvilia.book.BookStockActivity;
import com.velvilia.book.Configuration;
import com.velvilia.book.DiscussActivity;
import com.velvilia.book.ShelfSelectActivity;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.transport.AddBookCommentRequest;
import com.velvilia.book.transport.AddBookListRequest;
import com.velvilia.book.transport.AddTopicRequest;
import com.velvilia.book.transport.CollectBookListRequest;
import com.velvilia.book.transport.GetBookListDetailRequest;
import com.velvilia.book.transport.GetBookListDetailResponse;
import com.velvilia.book.transport.GetBookListListRequest;
import com.velvilia.book.transport.GetBookListListResponse;
import com.velvilia.book.transport.IsCollectBookListRequest;
import com.velvilia.book.transport.IsCollectBookListResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Book-list jobs from the app's start, through its own screens, against the stub server. */
public class BookListJobsTest extends AppTest {
	/**
	 * Counter appended by uniq. It is static, so it keeps rising across every test in the run and
	 * separates two names whose nanoTime remainders happen to be equal.
	 */
	private static int n;

	@Before
	public void clearLocalState() {
		Context app = RuntimeEnvironment.getApplication();
		// An empty JSON array, so drafts written by an earlier test do not show on the my-lists
		// screen.
		AppData.saveBookListDraftList(app, "[]");
		// The saved cache time of the week, latest and much tabs is set to -1 before each test.
		for (String tab : new String[]{"week", "latest", "much"})
			AppData.saveBookListCacheTime(app, tab, -1);
	}

	@Test
	public void browsesListsByTab() throws Exception {
		signIn(uniq("作者"));
		String t = uniq("夜读书单");
		// The list is created under this account, and launch then starts the app without waiting
		// for any particular user.
		list(t, "夜里读的书", "1");
		Activity main = launch();
		tab(main, R.id.tab_footer_book_list);
		// At first the title is counted once, on the first tab's page only.
		waitFor(() -> count(main, t) == 1);
		click(root(main), "最新发布");
		waitFor(() -> count(main, t) == 2);
		// the pager keeps the pages next to the current one: 最新发布 and 最多收藏
		click(root(main), "最多收藏");
		waitFor(() -> count(main, t) == 2);
		clickRow(root(main), t);
		BookListDetailActivity d = next(main, BookListDetailActivity.class);
		// The detail screen gets the chosen model as the booklist parcelable extra.
		assertEquals(t, ((BookListModel) d.getIntent().getParcelableExtra("booklist")).getTitle());
	}

	@Test
	public void viewsAList() throws Exception {
		String author = uniq("书单主");
		signIn(author);
		String t = uniq("江湖书单");
		list(t, "刀光与星河", "1", "3");
		// A second account opens the list, so the author shown is not the viewer.
		Activity main = start(uniq("读者"));
		BookListDetailActivity d = openList(main, t);
		waitFor(() -> shows(d, "江湖夜雨"));
		// The title, author nickname, description and a book name from the seeded ids all appear
		// on the screen.
		assertTrue(texts(root(d)).containsAll(Arrays.asList(t, author, "刀光与星河", "星河剑主")));
		// The category label sits in the same row as its book.
		assertTrue(texts(row(root(d), "江湖夜雨")).contains("武侠"));
		d.findViewById(R.id.book_list_detail_civ_head).performClick();
		// Tapping the author's head starts BookFriendsActivity and carries the author as the user
		// extra.
		Intent friend = shadowOf(d).getNextStartedActivity();
		assertEquals(BookFriendsActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(author, ((UserModel) friend.getParcelableExtra("user")).getNickName());
		// pick goes through AdapterView.performItemClick, so the list's item listener runs rather
		// than a plain click on the row view.
		pick(root(d), "江湖夜雨");
		Intent book = shadowOf(d).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
		// 江湖夜雨 is the row that carries book id 3 of the two seeded ids; opening it also finishes
		// the detail screen.
		assertEquals("3", ((BooksModel) book.getParcelableExtra("book")).getBookId());
		assertTrue(d.isFinishing());
	}

	@Test
	public void collectsAndUncollectsAList() throws Exception {
		signIn(uniq("书单主"));
		String t = uniq("收藏书单");
		list(t, "d", "2");
		Activity main = start(uniq("读者"));
		BookListDetailActivity d = openList(main, t);
		Button join = d.findViewById(R.id.book_list_detail_btn_join);
		// The button label alternates between 加收藏 and 取消收藏. After each toggle, the server's
		// iscollect flag is checked as 1 and then 0.
		waitFor(() -> quiet() && join.getText().toString().equals("加收藏"));
		join.performClick();
		waitFor(() -> quiet() && join.getText().toString().equals("取消收藏"));
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, collected(idOf(t)));
		join.performClick();
		waitFor(() -> quiet() && join.getText().toString().equals("加收藏"));
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, collected(idOf(t)));
	}

	@Test
	public void sharesListsReviewsAndTopics() throws Exception {
		String nick = uniq("分享者"), t = uniq("分享书单"), review = uniq("书评"), topic = uniq("话题");
		signIn(nick);
		list(t, "d", "1");
		// The review and the topic are posted directly through requests, so only their share
		// buttons go through the UI.
		AddBookCommentRequest c = new AddBookCommentRequest();
		c.userkey = UserManager.getUserKey();
		c.title = review;
		c.content = "好看";
		c.bookid = "1";
		c.bookname = "星河剑主";
		c.categoryid = "1";
		assertTrue(send(c).isSuccess());
		AddTopicRequest p = new AddTopicRequest();
		p.userkey = UserManager.getUserKey();
		p.title = topic;
		p.content = "聊聊";
		p.sectionid = 1;
		p.votecontent = "";
		assertTrue(send(p).isSuccess());
		Activity main = launchAs(nick);
		tab(main, R.id.tab_footer_book_list);
		click(root(main), "最新发布");
		waitFor(() -> shows(main, t));
		// On the list tab, the row is passed and shares looks for its 分享 text inside it; on the
		// detail screen, the button view itself is passed.
		shares(row(root(main), t));
		clickRow(root(main), t);
		shares(next(main, BookListDetailActivity.class).findViewById(R.id.btn_share));
		tab(main, R.id.tab_footer_community);
		// Both community buttons live on the main screen, so the review and topic screens are each
		// opened from main.
		main.findViewById(R.id.community_btn_commend).performClick();
		BookCommendActivity reviews = next(main, BookCommendActivity.class);
		waitFor(() -> shows(reviews, review));
		shares(row(root(reviews), review));
		main.findViewById(R.id.community_btn_all).performClick();
		DiscussActivity topics = next(main, DiscussActivity.class);
		waitFor(() -> shows(topics, topic));
		shares(row(root(topics), topic));
	}

	@Test
	public void createsAList() throws Exception {
		BookListMyActivity my = myLists(start(uniq("建单者")));
		BookListCreateActivity c = create(my);
		String t = uniq("新建书单");
		type(c, R.id.book_list_create_et_title, t);
		type(c, R.id.book_list_create_et_content, "一句话介绍");
		c.findViewById(R.id.book_list_create_btn_save).performClick();
		waitFor(c::isFinishing);
		assertEquals("书单已创建", ShadowToast.getTextOfLatestToast());
		// The create screen's result is delivered by hand to the my-lists screen, which then shows
		// the new title.
		result(c, my);
		waitFor(() -> shows(my, t));
	}

	@Test
	public void addsBooksFromTheShelf() throws Exception {
		String nick = uniq("书架主");
		signIn(nick);
		shelve("5");
		Activity main = launchAs(nick);
		// The shelf picker lists what the app loaded into AppData.SHELF_BOOK_LIST, so book 5 must
		// be there before the picker opens.
		waitFor(() -> AppData.SHELF_BOOK_LIST.stream().anyMatch(b -> "5".equals(b.getBookId())));
		BookListMyActivity my = myLists(main);
		BookListCreateActivity c = create(my);
		plus(c, "从书架添加");
		ShelfSelectActivity s = next(c, ShelfSelectActivity.class);
		clickRow(root(s), "霓虹之下");
		s.findViewById(R.id.shelf_select_btn_save).performClick();
		result(s, c);
		// The grid holds the chosen book and then the + cell, whose item has a null id, so one
		// book reads as [5, null].
		assertEquals(Arrays.asList("5", null), books(c));
		String t = uniq("书架书单");
		type(c, R.id.book_list_create_et_title, t);
		c.findViewById(R.id.book_list_create_btn_save).performClick();
		waitFor(c::isFinishing);
		// The list saved on the server holds book 5 first.
		assertEquals("5", detail(idOf(t)).bookList.get(0).getBookId());
	}

	@Test
	public void addsBooksFromTheLibrary() throws Exception {
		BookListCreateActivity c = create(myLists(start(uniq("书库选书"))));
		plus(c, "从书库添加");
		BookStockActivity s = next(c, BookStockActivity.class);
		type(s, R.id.search_et_txt, "逆袭");
		// Searching 逆袭 shows its result, and clearing the field leaves quiet() true straight away.
		waitFor(() -> shows(s, "逆袭人生") && quiet());
		type(s, R.id.search_et_txt, "");
		assertTrue(quiet());
		type(s, R.id.search_et_txt, "江湖");
		waitFor(() -> shows(s, "江湖夜雨") && quiet());
		assertEquals(1, count(s, "江湖夜雨"));
		// The second search replaces the earlier results: 江湖夜雨 appears exactly once, and 逆袭人生 is
		// gone.
		assertFalse(shows(s, "逆袭人生"));
		clickRow(root(s), "江湖夜雨");
		s.findViewById(R.id.search_btn_save).performClick();
		result(s, c);
		assertEquals(Arrays.asList("3", null), books(c));
	}

	@Test
	public void savesEditsDeletesAndPublishesDrafts() throws Exception {
		String nick = uniq("草稿者"), t = uniq("草稿"), other = uniq("另一草稿");
		signIn(nick);
		shelve("1", "2", "3", "4");
		Activity main = launchAs(nick);
		// All four shelved books must be loaded before they are picked on the shelf screen.
		waitFor(() -> AppData.SHELF_BOOK_LIST.size() == 4);
		BookListMyActivity my = myLists(main);
		// 确定 answers yes to saving a draft; the second draft is saved with empty content.
		draft(my, create(my), t, "留着以后发", "确定");
		draft(my, create(my), other, "", "确定");
		waitFor(() -> shows(my, t) && shows(my, other));

		manage(my, other, "删除草稿");
		// Deleting one draft removes only its row.
		assertTrue(!shows(my, other) && shows(my, t));

		manage(my, t, "编辑草稿");
		BookListCreateActivity c = next(my, BookListCreateActivity.class);
		assertEquals(t, ((EditText) c.findViewById(R.id.book_list_create_et_title)).getText().toString());
		plus(c, "从书架添加");
		ShelfSelectActivity s = next(c, ShelfSelectActivity.class);
		for (String book : new String[]{"星河剑主", "万古灵尊", "江湖夜雨", "刀客行"})
			clickRow(root(s), book);
		s.findViewById(R.id.shelf_select_btn_save).performClick();
		result(s, c);
		// Going back again saves the edited draft, now holding the four books.
		draft(my, c, t, "留着以后发", "确定");

		// Each draft row has its own publish button, taken from the row that shows this title.
		View publish = row(root(my), t).findViewById(R.id.book_list_draft_btn_save);
		assertEquals(View.VISIBLE, publish.getVisibility());
		publish.performClick();
		waitFor(() -> "书单已发布".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!shows(my, t));
		// Publishing removes the draft row, and the server's list has all four books.
		assertEquals(4, detail(idOf(t)).bookList.size());
	}

	@Test
	public void editsMyList() throws Exception {
		String nick = uniq("改单者"), t = uniq("旧书单名"), t2 = uniq("新书单名");
		signIn(nick);
		list(t, "d", "7");
		BookListDetailActivity d = openMine(myLists(launchAs(nick)), t);
		// On one's own list the collect button is INVISIBLE.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.book_list_detail_btn_join).getVisibility());
		menu(d, "编辑书单");
		// Choosing 编辑书单 finishes the detail screen and starts the edit screen from it.
		assertTrue(d.isFinishing());
		BookListEditActivity e = next(d, BookListEditActivity.class);
		EditText title = e.findViewById(R.id.book_list_create_et_title);
		assertEquals(t, title.getText().toString());
		title.setText(t2);
		e.findViewById(R.id.book_list_create_btn_save).performClick();
		waitFor(e::isFinishing);
		assertEquals("编辑书单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals(t2, detail(idOf(t2)).title);
	}

	@Test
	public void deletesMyList() throws Exception {
		String nick = uniq("删单者"), t = uniq("要删的书单");
		signIn(nick);
		list(t, "d", "8");
		BookListMyActivity my = myLists(launchAs(nick));
		BookListDetailActivity d = openMine(my, t);
		menu(d, "删除书单");
		waitFor(d::isFinishing);
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		result(d, my);
		waitFor(() -> !shows(my, t));
		// After deletion, idOf finds no list with this title and returns null.
		assertEquals(null, idOf(t));
	}

	@Test
	public void myListsShowDraftsPublishedAndFavourites() throws Exception {
		signIn(uniq("别人"));
		String other = uniq("别人的书单"), mine = uniq("我发的书单"), draft = uniq("我的草稿"), nick = uniq("我");
		list(other, "d", "4");
		signIn(nick);
		list(mine, "d", "6");
		CollectBookListRequest collect = new CollectBookListRequest();
		collect.userkey = UserManager.getUserKey();
		// The second account collects the other account's list by request, so it is the entry
		// expected under 收藏夹.
		collect.booklistid = idOf(other);
		assertTrue(send(collect).isSuccess());
		// Writes a draft straight into local storage as JSON with a date, title, content and empty
		// booksList.
		AppData.saveBookListDraftList(RuntimeEnvironment.getApplication(),
				"[{\"date\":1,\"title\":\"" + draft + "\",\"content\":\"c\",\"booksList\":[]}]");
		BookListMyActivity my = myLists(launchAs(nick));
		View create = my.findViewById(R.id.book_list_my_btn_create);
		waitFor(() -> shows(my, draft) && shows(my, mine));
		assertEquals(View.VISIBLE, create.getVisibility());
		click(root(my), "收藏夹");
		waitFor(() -> shows(my, other));
		// The create button is VISIBLE on the first page and GONE once the favourites tab 收藏夹 is
		// picked.
		assertEquals(View.GONE, create.getVisibility());
	}

	// ---- the user's steps ----

	static String uniq(String s) {
		// With a nanoTime remainder of 512 and a counter that becomes 3, uniq("作者") gives 作者512_3;
		// the remainder can repeat, but the counter cannot within a run.
		return s + System.nanoTime() % 10000 + "_" + ++n;
	}

	/** Signs a new account in, then starts the app for it. */
	static Activity start(String nick) throws Exception {
		signIn(nick);
		return launchAs(nick);
	}

	/** Starts the app for the account just signed in and waits until it has loaded the user (the id is the app's own). */
	static Activity launchAs(String nick) throws Exception {
		Activity main = launch();
		// The nickname proves the right account is loaded, and the non-empty user id shows the
		// load has got far enough.
		waitFor(() -> nick.equals(UserManager.USER.getNickName()) && UserManager.getUserId().length() > 0);
		return main;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static boolean shows(Activity a, String text) {
		return texts(root(a)).contains(text);
	}

	static int count(Activity a, String text) {
		return Collections.frequency(texts(root(a)), text);
	}

	static TextView find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the string, ignoring case, so the
		// loop below keeps only a shown view whose text is exactly equal.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v.isShown() && ((TextView) v).getText().toString().equals(text))
				return (TextView) v;
		// When nothing matches, the failure message lists every collected text to show what was on
		// screen; fail throws, so the return after it is never reached.
		fail("no " + text + " in " + texts(root));
		return null;
	}

	static void tab(Activity main, int id) {
		main.findViewById(id).performClick();
		// Idles the main looper so work posted by the tab switch has run before the next lookup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View root, String text) {
		find(root, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of a list (RecyclerView or AdapterView) that shows the text. */
	static View row(View root, String text) {
		View v = find(root, text);
		// Climbs from the matching text view up to the child that sits directly inside a
		// RecyclerView or AdapterView, which is the row itself.
		while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		return v;
	}

	static void clickRow(View root, String text) {
		row(root, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of an AdapterView that shows the text. */
	static void pick(View root, String text) {
		View r = row(root, text);
		AdapterView<?> list = (AdapterView<?>) r.getParent();
		int pos = list.getPositionForView(r);
		// The position and id come from the adapter, so the item listener gets the same arguments
		// a real tap would give.
		list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		// Idles so any work the text change posts, such as the library search, has run before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The finished screen's result goes back to the one that started it. */
	static void result(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// Passes the finished child's result code and result intent to the parent through
		// Robolectric's receiveResult, then lets the parent handle them.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void shares(View button) {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Clears the clipboard first, so the equality check below shows that this click did the
		// copying.
		cm.setText("");
		View share = button instanceof ViewGroup ? find(button, "分享") : button;
		share.performClick();
		// The copied text must equal Configuration.getShareText exactly.
		assertEquals(Configuration.getShareText(), cm.getText().toString());
		assertEquals("复制成功！去粘贴并分享吧～", ShadowToast.getTextOfLatestToast());
	}

	static BookListDetailActivity openList(Activity main, String title) {
		tab(main, R.id.tab_footer_book_list);
		// New lists are found on the 最新发布 tab.
		click(root(main), "最新发布");
		waitFor(() -> shows(main, title));
		clickRow(root(main), title);
		return next(main, BookListDetailActivity.class);
	}

	static BookListMyActivity myLists(Activity main) {
		tab(main, R.id.tab_footer_book_list);
		click(root(main), "我的书单");
		return next(main, BookListMyActivity.class);
	}

	static BookListDetailActivity openMine(BookListMyActivity my, String title) {
		waitFor(() -> shows(my, title));
		clickRow(root(my), title);
		BookListDetailActivity d = next(my, BookListDetailActivity.class);
		// menu clicks the more button, so this waits until it is VISIBLE on the viewer's own list.
		waitFor(() -> d.findViewById(R.id.book_list_detail_btn_more).getVisibility() == View.VISIBLE);
		return d;
	}

	static void menu(BookListDetailActivity d, String item) {
		d.findViewById(R.id.book_list_detail_btn_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The popup's content view is searched for the item text, and the item is picked through
		// its AdapterView.
		pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
	}

	static BookListCreateActivity create(BookListMyActivity my) {
		my.findViewById(R.id.book_list_my_btn_create).performClick();
		return next(my, BookListCreateActivity.class);
	}

	/** The grid's last "+" cell, then a choice of the sheet. */
	static void plus(BookListCreateActivity c, String source) {
		GridView gv = c.findViewById(R.id.book_list_create_gv);
		// The + cell is the last one, at index count − 1; with one chosen book the count is 2, so
		// the tap goes to position 1.
		shadowOf(gv).performItemClick(gv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		click(root(c), source);
	}

	static ArrayList<String> books(BookListCreateActivity c) {
		GridView gv = c.findViewById(R.id.book_list_create_gv);
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			ids.add(((BooksModel) gv.getAdapter().getItem(i)).getBookId());
		return ids;
	}

	/** Fills the create screen, goes back and answers the "save to drafts?" question. */
	static void draft(BookListMyActivity my, BookListCreateActivity c, String title, String content, String answer) {
		type(c, R.id.book_list_create_et_title, title);
		type(c, R.id.book_list_create_et_content, content);
		c.findViewById(R.id.book_list_create_btn_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The back button with unsaved input opens a dialog found by its fragment tag
		// TipsFragmentDialog, whose title asks about saving to drafts.
		DialogFragment tips = (DialogFragment) c.getSupportFragmentManager().findFragmentByTag("TipsFragmentDialog");
		assertEquals("是否保存到草稿箱？", ((TextView) tips.getView().findViewById(R.id.dialog_customer_tips_tv_title)).getText().toString());
		click(tips.getView(), answer);
		// The answer is clicked by its text, and the finished create screen's result is then
		// delivered to my-lists.
		result(c, my);
	}

	/** Taps a draft and picks an action of the draft dialog. */
	static void manage(FragmentActivity my, String title, String action) {
		clickRow(root(my), title);
		// The tag must match the one the my-lists screen uses when it shows the draft dialog.
		DialogFragment dialog = (DialogFragment) my.getSupportFragmentManager().findFragmentByTag("BookListDraftMagFragmentDialog");
		click(dialog.getView(), action);
	}

	// ---- the server side, through the app's own requests ----

	static void list(String title, String description, String... bookIds) {
		AddBookListRequest r = new AddBookListRequest();
		r.userkey = UserManager.getUserKey();
		r.title = title;
		r.description = description;
		// Every seeded list carries the labels 1, 2 and 3.
		r.labellist = "[1,2,3]";
		r.booklist = "[";
		for (String id : bookIds)
			r.booklist += (r.booklist.length() > 1 ? "," : "") + "{bookid:" + id + ",reason:\"\"}";
		r.booklist += "]";
		assertTrue(send(r).isSuccess());
	}

	static void shelve(String... bookIds) {
		for (String id : bookIds) {
			AddBookCaseRequest r = new AddBookCaseRequest();
			r.userkey = UserManager.getUserKey();
			r.groupid = "0";
			r.bookid = id;
			// Each book goes in its own request with group id 0, and every request must succeed.
			assertTrue(send(r).isSuccess());
		}
	}

	static String idOf(String title) {
		GetBookListListRequest r = new GetBookListListRequest();
		r.userkey = "";
		r.userid = "";
		r.page = 1;
		// Only the first 500 lists are searched, with an empty user key and user id; the first
		// title match is returned, or null if none.
		r.size = 500;
		for (BookListModel m : ((GetBookListListResponse) send(r)).bookList)
			if (title.equals(m.getTitle()))
				return m.getId();
		return null;
	}

	static GetBookListDetailResponse detail(String id) {
		GetBookListDetailRequest r = new GetBookListDetailRequest();
		r.userkey = "";
		r.booklistid = id;
		// Sent without a user key, so the detail reflects the list itself rather than any viewer.
		return (GetBookListDetailResponse) send(r);
	}

	static int collected(String id) {
		IsCollectBookListRequest r = new IsCollectBookListRequest();
		r.userkey = UserManager.getUserKey();
		r.booklistid = id;
		// The current user's iscollect flag: 1 after collecting and 0 after uncollecting in the
		// tests here.
		return ((IsCollectBookListResponse) send(r)).iscollect;
	}
}
