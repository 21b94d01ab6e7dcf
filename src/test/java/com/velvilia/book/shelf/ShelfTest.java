/*
 * Drives MainActivity's bookshelf tab through Robolectric on a screen configured 1500dp tall.
 * guest() runs before each test: it wipes the stored account, groups, bookcase, starter list and
 * browse history, and replaces UserManager.USER. Signed-in tests then create users, groups and
 * bookcase entries with the app's request classes before launching. Views are found by their exact
 * shown text with a recursive find, and a row is the shelf list's direct child that holds a text.
 * Results are checked on screen, in AppData's stored JSON and on the server as book@group strings.
 */
package com.velvilia.book.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookBrowseActivity;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.MainActivity;
import com.velvilia.book.ShelfDetailActivity;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.AddBookCaseGroupRequest;
import com.velvilia.book.transport.AddBookCaseGroupResponse;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.transport.GetBookCaseGroupRequest;
import com.velvilia.book.transport.GetBookCaseGroupResponse;
import com.velvilia.book.transport.GetBookCaseListRequest;
import com.velvilia.book.transport.GetBookCaseListResponse;
import com.velvilia.book.util.Consts;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bookshelf tab as a user works it: a guest's starter books kept on the phone, a logged-in user's bookcase and
 * groups on the server, downloads, reading history, and the guest shelf's upload after login.
 */
@Config(qualifiers = "h1500dp")
public class ShelfTest extends AppTest {

	@Before
	public void guest() {
		Context app = RuntimeEnvironment.getApplication();
		// Blanks the name, password, key, user id and previous name, and resets each stored list
		// to an empty JSON array; guestShelfIsUploadedAfterLogin also calls this mid-test to fall
		// back to a guest.
		AppData.saveUserName(app, "");
		AppData.savePwd(app, "");
		AppData.saveUserKey(app, "");
		AppData.saveUserID(app, "");
		AppData.savePreUserName(app, "");
		AppData.saveSex(app, 0);
		AppData.saveShelfGroupList(app, "[]");
		AppData.saveShelfBookCaseList(app, "[]");
		AppData.saveShelfBookRecommondList(app, "[]");
		AppData.saveBrowseList(app, "[]");
		// A new UserModel replaces the in-memory user as well, which the AppData writes above do
		// not touch.
		UserManager.USER = new UserModel();
	}

	@Test
	public void guestShelfShowsStarterBooks() throws Exception {
		Activity main = launch();
		// With no account and no server data, the guest shelf shows these starter books.
		waitFor(() -> row(main, "江湖夜雨") != null);
		assertNotNull(row(main, "逆袭人生"));
		assertNotNull(row(main, "你好，晴天"));
	}

	@Test
	public void bookcaseShowsGroupsWithTheirBooksAfterRefresh() throws Exception {
		// signIn(null) makes a new account; its returned name is what later tests pass to login.
		signIn(null);
		String gid = group("武侠");
		shelve(gid, "3");
		// An empty group id puts book 6 on the shelf outside any group, while book 3 goes into the
		// new group.
		shelve("", "6");
		Activity main = launch();
		waitFor(() -> row(main, "武侠") != null && texts(row(main, "武侠")).contains("1本书") && row(main, "逆袭人生") != null);
		// row climbs to the shelf list's direct child, so the book found inside the group row
		// gives that same row: it is not listed on its own.
		assertEquals("only inside its group", row(main, "武侠"), row(main, "江湖夜雨"));
		// A drag from near the top starts the refresh; once it has ended, the same group and loose
		// book are shown again.
		pull(main.findViewById(R.id.shelf_swipe_container));
		assertTrue(refreshing(main));
		waitFor(() -> !refreshing(main) && quiet());
		assertTrue(texts(row(main, "武侠")).contains("1本书"));
		assertNotNull(row(main, "逆袭人生"));
	}

	@Test
	public void addBookFromItsDetailPage() throws Exception {
		signIn(null);
		Activity main = launch();
		click(main.findViewById(R.id.tab_footer_recommend));
		waitFor(() -> find(main.getWindow().getDecorView(), "星河剑主") != null);
		tap(main.getWindow().getDecorView(), "星河剑主");
		BookDetailActivity detail = next(main, BookDetailActivity.class);
		click(detail.findViewById(R.id.book_detail_ll_add_group));
		waitFor(() -> "已加入书架".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(find(detail.getWindow().getDecorView(), "已在书架"));
		// The server entry has an empty group name, and the detail button now reads 已在书架.
		assertEquals(Arrays.asList("星河剑主@"), serverShelf());
		click(main.findViewById(R.id.tab_footer_shelf));
		waitFor(() -> row(main, "星河剑主") != null);
	}

	@Test
	public void removeBookBySwipe() throws Exception {
		signIn(null);
		shelve("", "6");
		shelve("", "9");
		Activity main = launch();
		waitFor(() -> row(main, "逆袭人生") != null);
		// The swipe menu's 删除 removes both the row and the server entry.
		menu(main, "逆袭人生", "删除");
		waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()) && row(main, "逆袭人生") == null);
		assertEquals(Arrays.asList("你好，晴天@"), serverShelf());
		// Resets the toast record, so the second wait cannot pass on the first 已删除.
		ShadowToast.reset();
		menu(main, "你好，晴天", "删除");
		waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()) && quiet());
		assertEquals(null, row(main, "你好，晴天"));
	}

	@Test
	public void pinAndUnpinBook() throws Exception {
		Activity main = launch();
		waitFor(() -> row(main, "逆袭人生") != null);
		ViewGroup list = main.findViewById(R.id.shelf_lv_book);
		// The book row starts below index 1; pinning moves it to index 1 and stores a positive
		// toptime in the saved starter list.
		assertTrue(list.indexOfChild(row(main, "逆袭人生")) > 1);
		menu(main, "逆袭人生", "置顶");
		waitFor(() -> list.indexOfChild(row(main, "逆袭人生")) == 1);
		assertTrue(saved(main, "逆袭人生").getToptime() > 0);
		menu(main, "逆袭人生", "取消置顶");
		waitFor(() -> find(row(main, "逆袭人生"), "置顶") != null);
		// Unpinning puts toptime back to 0, and the row's menu offers 置顶 again.
		assertEquals(0, saved(main, "逆袭人生").getToptime());
	}

	@Test
	public void createGroupWhileMovingBook() throws Exception {
		signIn(null);
		shelve("", "6");
		shelve("", "9");
		Activity main = launch();
		waitFor(() -> row(main, "逆袭人生") != null);
		more(main, "逆袭人生");
		tap(dialog(), "移至分组");
		tap(dialog(), "新建分组");
		// Both the save and the cancel button of this first new-group dialog are pressed; the
		// server shelf checked at the end lists the book only under 逆袭, the group from the second
		// attempt.
		View closed = dialog();
		((EditText) closed.findViewById(R.id.dialog_customer_edit_et_text)).setText("半途");
		closed.findViewById(R.id.dialog_customer_edit_btn_save).performClick();
		closed.findViewById(R.id.dialog_customer_edit_btn_cancel).performClick();
		waitFor(AppTest::quiet);
		more(main, "逆袭人生");
		tap(dialog(), "移至分组");
		tap(dialog(), "新建分组");
		((EditText) dialog().findViewById(R.id.dialog_customer_edit_et_text)).setText("逆袭");
		tap(dialog(), "确定");
		waitFor(() -> row(main, "逆袭") != null && texts(row(main, "逆袭")).contains("1本书") && quiet());
		assertEquals("分组创建成功", ShadowToast.getTextOfLatestToast());
		// The moved book has group 逆袭 and the other stays ungrouped, and the success toast is
		// 分组创建成功.
		assertEquals(Arrays.asList("逆袭人生@逆袭", "你好，晴天@"), serverShelf());
	}

	@Test
	public void moveBookIntoGroup() throws Exception {
		signIn(null);
		group("言情");
		shelve("", "6");
		shelve("", "9");
		Activity main = launch();
		waitFor(() -> row(main, "言情") != null);
		more(main, "你好，晴天");
		tap(dialog(), "移至分组");
		// The move dialog lists existing groups by name.
		tap(dialog(), "言情");
		waitFor(() -> texts(row(main, "言情")).contains("1本书"));
		assertEquals("已移动到分组言情", ShadowToast.getTextOfLatestToast());
		// The book now resolves to the group's row, so it is inside the group.
		assertEquals(row(main, "言情"), row(main, "你好，晴天"));
	}

	@Test
	public void renameGroup() throws Exception {
		Activity main = groupShelf();
		menu(main, "言情", "重命名");
		((EditText) dialog().findViewById(R.id.dialog_customer_edit_et_text)).setText("都市言情");
		tap(dialog(), "确定");
		// The renamed group keeps its one book.
		waitFor(() -> row(main, "都市言情") != null && texts(row(main, "都市言情")).contains("1本书"));
	}

	@Test
	public void deleteGroupPutsItsBooksBackOnShelf() throws Exception {
		Activity main = groupShelf();
		menu(main, "言情", "删除");
		waitFor(() -> row(main, "言情") == null && row(main, "你好，晴天") != null);
		assertEquals("分组已删除", ShadowToast.getTextOfLatestToast());
		// The book that was in the group is shown on the shelf again and stored on the server with
		// an empty group.
		assertEquals(Arrays.asList("逆袭人生@", "你好，晴天@"), serverShelf());
	}

	@Test
	public void openGroupListsItsBooks() throws Exception {
		Activity main = groupShelf();
		tap(row(main, "言情"), "言情");
		ShelfDetailActivity detail = next(main, ShelfDetailActivity.class);
		List<String> shown = texts(detail.getWindow().getDecorView());
		// The group screen shows its own book but not the loose one.
		assertTrue(shown.contains("言情") && shown.contains("你好，晴天") && !shown.contains("逆袭人生"));
	}

	@Test
	public void guestGroupTakesOnlyTheMovedBook() throws Exception {
		Activity main = guestWith("星光恋人");
		newGroup(main, "星光恋人", "恋爱小说");
		// A starter book that was not moved keeps its own row.
		assertNotNull(row(main, "星河剑主"));
	}

	@Test
	public void guestDeletingAGroupKeepsItsBooksOnTheShelf() throws Exception {
		Activity main = guestWith("星光恋人");
		newGroup(main, "星光恋人", "恋爱小说");
		menu(main, "恋爱小说", "删除");
		waitFor(() -> row(main, "恋爱小说") == null);
		// Deleting a guest group leaves the book it held as its own row.
		assertNotNull(row(main, "星光恋人"));
	}

	@Test
	public void groupScreenBookMenuPinsDownloadsAndMoves() throws Exception {
		Activity main = launch();
		waitFor(() -> row(main, "逆袭人生") != null);
		newGroup(main, "逆袭人生", "逆袭");
		newGroup(main, "你好，晴天", "晴天");
		tap(row(main, "逆袭"), "逆袭");
		ShelfDetailActivity group = next(main, ShelfDetailActivity.class);
		bookMenu(group, "置顶");
		waitFor(() -> saved(main, "逆袭人生").getToptime() > 0);
		File chapters = new File(Consts.BOOKS_CONFIGPATH + "6/chapters.txt");
		// The chapter file of book 6 is removed first, so its reappearance shows that the download
		// ran.
		chapters.delete();
		bookMenu(group, "下载");
		// An empty MainActivity.dataList is taken to mean no download is still pending.
		waitFor(() -> chapters.exists() && MainActivity.dataList.isEmpty());
		bookMenu(group, "取消下载");
		// Cancelling sets isdown back to 0 in the saved starter list.
		waitFor(() -> saved(main, "逆袭人生").getIsdown() == 0);
		bookMenu(group, "移至分组");
		tap(dialog(), "晴天");
		waitFor(() -> texts(row(main, "晴天")).contains("2本书"));
		// Moving the book to another group also finishes the group screen.
		assertTrue(group.isFinishing());
	}

	@Test
	public void batchMoveSelectedBooksIntoGroup() throws Exception {
		signIn(null);
		group("收藏");
		shelve("", "6");
		shelve("", "9");
		Activity main = launch();
		waitFor(() -> row(main, "收藏") != null);
		click(main.findViewById(R.id.shelf_btn_more));
		// Batch mode starts from the top-right popup; the rows are then tapped and the bar over
		// the tabs moves them.
		tap(popup(), "批量管理");
		tap(row(main, "逆袭人生"), "逆袭人生");
		tap(row(main, "你好，晴天"), "你好，晴天");
		tap(bar(main), "移至分组");
		tap(dialog(), "收藏");
		waitFor(() -> texts(row(main, "收藏")).contains("2本书"));
		// Both books are on the server under 收藏.
		assertEquals(Arrays.asList("逆袭人生@收藏", "你好，晴天@收藏"), serverShelf());
	}

	@Test
	public void guestBatchDeleteRemovesEverySelectedGroupAndBook() throws Exception {
		Activity main = guestWith("星光恋人");
		click(main.findViewById(R.id.tab_footer_recommend));
		waitFor(() -> find(main.getWindow().getDecorView(), "万古灵尊") != null);
		tap(main.getWindow().getDecorView(), "万古灵尊");
		click(next(main, BookDetailActivity.class).findViewById(R.id.book_detail_ll_add_group));
		click(main.findViewById(R.id.tab_footer_shelf));
		waitFor(() -> row(main, "万古灵尊") != null);
		newGroup(main, "你好，晴天", "晴天");
		click(main.findViewById(R.id.shelf_btn_more));
		tap(popup(), "批量管理");
		// Two groups and one book are selected; 你好，晴天 sat in the deleted 晴天 group and stays on the
		// shelf.
		for (String name : new String[] { "晴天", "星光恋人", "万古灵尊" })
			tap(row(main, name), name);
		tap(bar(main), "删除");
		waitFor(() -> row(main, "晴天") == null && row(main, "星光恋人") == null && row(main, "万古灵尊") == null);
		assertNotNull(row(main, "你好，晴天"));
	}

	@Test
	public void downloadShelfForOfflineReadingAndCancelOne() throws Exception {
		Activity main = launch();
		waitFor(() -> row(main, "逆袭人生") != null);
		// Book 6 is the one whose download is cancelled; its file is removed beforehand, so its
		// absence afterwards shows the cancel took effect.
		File cancelled = new File(Consts.BOOKS_CONFIGPATH + "6/chapters.txt");
		cancelled.delete();
		click(main.findViewById(R.id.shelf_btn_more));
		tap(popup(), "批量管理");
		click(main.findViewById(R.id.shelf_btn_check_all));
		tap(bar(main), "下载");
		// A back press while downloading does not finish the main screen.
		main.onBackPressed();
		assertFalse("downloads go on behind other apps", main.isFinishing());
		more(main, "逆袭人生");
		tap(dialog(), "取消下载");
		waitFor(() -> MainActivity.dataList.isEmpty());
		for (String id : new String[] { "1", "3", "7", "9" })
			assertTrue(new File(Consts.BOOKS_CONFIGPATH + id + "/" + id + "03.html").exists());
		assertFalse(cancelled.exists());
		// The cancelled book's row offers 下载 again.
		assertNotNull(find(row(main, "逆袭人生"), "下载"));
	}

	@Test
	public void readingHistoryListsOpenedBooks() throws Exception {
		Activity main = launch();
		waitFor(() -> row(main, "凤栖梧桐") != null);
		tap(row(main, "凤栖梧桐"), "凤栖梧桐");
		// Opening a book starts FBReader; only the started intent is checked.
		assertEquals(FBReader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main.findViewById(R.id.shelf_btn_more));
		tap(popup(), "浏览纪录");
		BookBrowseActivity browse = next(main, BookBrowseActivity.class);
		assertTrue(texts(browse.getWindow().getDecorView()).contains("凤栖梧桐"));
	}

	@Test
	public void guestShelfIsUploadedAfterLogin() throws Exception {
		String name = signIn(null);
		// The account gets book 2 in a server group 逆袭, and guest() then drops the session, so the
		// launch below starts as a guest.
		shelve(group("逆袭"), "2");
		guest();
		Activity main = launch();
		waitFor(() -> row(main, "逆袭人生") != null);
		newGroup(main, "逆袭人生", "逆袭");
		newGroup(main, "你好，晴天", "晴天");
		login(main, name);
		// After login, the server's 逆袭 and the guest's 逆袭 show as one row holding 2 books.
		waitFor(() -> row(main, "逆袭") != null && texts(row(main, "逆袭")).contains("2本书") && quiet());
		assertTrue(texts(row(main, "晴天")).contains("1本书"));
		List<String> shelf = serverShelf();
		assertTrue(shelf.containsAll(Arrays.asList("万古灵尊@逆袭", "逆袭人生@逆袭", "你好，晴天@晴天", "星河剑主@")));
		assertEquals(6, shelf.size());
		// Two server groups, not three, so the guest's 逆袭 did not add a second group of that name.
		assertEquals(2, serverGroups().size());
	}

	@Test
	public void guestShelfChangesStayOnThePhone() throws Exception {
		Activity main = launch();
		waitFor(() -> row(main, "逆袭人生") != null);
		click(main.findViewById(R.id.tab_footer_recommend));
		waitFor(() -> find(main.getWindow().getDecorView(), "万古灵尊") != null);
		tap(main.getWindow().getDecorView(), "万古灵尊");
		BookDetailActivity detail = next(main, BookDetailActivity.class);
		click(detail.findViewById(R.id.book_detail_ll_add_group));
		assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
		// A guest's added book is kept in AppData's bookcase JSON string, checked here by its name
		// appearing in it.
		assertTrue(AppData.shelfBookCaseList(main).contains("万古灵尊"));
		click(main.findViewById(R.id.tab_footer_shelf));
		waitFor(() -> row(main, "万古灵尊") != null);
		menu(main, "万古灵尊", "删除");
		waitFor(() -> row(main, "万古灵尊") == null);
		assertFalse(AppData.shelfBookCaseList(main).contains("万古灵尊"));
	}

	@Test
	public void groupNamesAreChecked() throws Exception {
		Activity main = groupShelf();
		more(main, "逆袭人生");
		tap(dialog(), "移至分组");
		tap(dialog(), "新建分组");
		View add = dialog();
		// Each pair is the typed name and the expected toast: empty, one character, eleven
		// letters, a name with a space, and an existing group; the input doubles as the assertion
		// label.
		String[][] cases = { { "", "请输入分组名" }, { "言", "请输入长度大于2的分组名" }, { "abcdefghijk", "请输入长度小于10的分组名" },
				{ "言 情", "请输入长度小于10的分组名" }, { "言情", "分组名已存在" } };
		for (String[] c : cases) {
			((EditText) add.findViewById(R.id.dialog_customer_edit_et_text)).setText(c[0]);
			tap(add, "确定");
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		tap(add, "取消");
		menu(main, "言情", "重命名");
		// Confirming the rename without typing a new name gives 请输入新的分组名.
		tap(dialog(), "确定");
		assertEquals("请输入新的分组名", ShadowToast.getTextOfLatestToast());
		// None of these attempts created a group, so the server still has only 言情.
		assertEquals(1, serverGroups().size());
	}

	@Test
	public void loginAsAnotherUserDropsThePreviousUsersShelf() throws Exception {
		// The first account gets book 7, and the second gets book 1 and is the one the app starts
		// as; switching to the first must drop book 1's row.
		String other = signIn(null);
		shelve("", "7");
		signIn(null);
		shelve("", "1");
		Activity main = launch();
		waitFor(() -> row(main, "星河剑主") != null);
		click(main.findViewById(R.id.tab_footer_account));
		click(main.findViewById(R.id.account_btn_switch));
		login(main, other);
		waitFor(() -> row(main, "凤栖梧桐") != null && quiet());
		assertEquals(null, row(main, "星河剑主"));
		// serverShelf uses the key now in UserManager, so this is the first account's shelf.
		assertEquals(Arrays.asList("凤栖梧桐@"), serverShelf());
	}

	// ---- helpers

	/** A guest who has added the book from its page on the recommend tab. */
	static Activity guestWith(String book) throws Exception {
		Activity main = launch();
		waitFor(() -> row(main, "逆袭人生") != null);
		click(main.findViewById(R.id.tab_footer_recommend));
		waitFor(() -> find(main.getWindow().getDecorView(), book) != null);
		tap(main.getWindow().getDecorView(), book);
		click(next(main, BookDetailActivity.class).findViewById(R.id.book_detail_ll_add_group));
		click(main.findViewById(R.id.tab_footer_shelf));
		waitFor(() -> row(main, book) != null);
		return main;
	}

	/** Taps an item of the book dialog opened from the first book's "more" button on a group's screen. */
	static void bookMenu(ShelfDetailActivity group, String item) {
		// Takes the first child of the group's RecyclerView, so the intended book must be listed
		// first.
		click(((ViewGroup) group.findViewById(R.id.shelf_detail_rv_book)).getChildAt(0).findViewById(R.id.shelf_book_btn_item_more));
		tap(dialog(), item);
	}

	/** Moves the book into a new group made in the move dialog; the group's row counts it. */
	static void newGroup(Activity main, String book, String group) {
		more(main, book);
		tap(dialog(), "移至分组");
		tap(dialog(), "新建分组");
		((EditText) dialog().findViewById(R.id.dialog_customer_edit_et_text)).setText(group);
		tap(dialog(), "确定");
		// Returns once the new group row exists and counts one book.
		waitFor(() -> row(main, group) != null && texts(row(main, group)).contains("1本书"));
	}

	/** Logs in from the Account tab's login screen, as the user types it. */
	static void login(Activity main, String name) {
		click(main.findViewById(R.id.tab_footer_account));
		click(main.findViewById(R.id.account_ll_login));
		LoginActivity login = next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_et_account)).setText(name);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("secret1");
		click(login.findViewById(R.id.login_btn));
		waitFor(login::isFinishing);
		// Back on the shelf tab, row lookups search the shelf list again.
		click(main.findViewById(R.id.tab_footer_shelf));
	}

	static List<ShelfModel> serverGroups() {
		GetBookCaseGroupRequest r = new GetBookCaseGroupRequest();
		r.userkey = UserManager.getUserKey();
		return ((GetBookCaseGroupResponse) send(r)).dataList;
	}

	/** The batch-management bar shown over the tabs. */
	static View bar(Activity main) {
		// The batch bar is looked up among the views added to the window manager, by its move
		// button id; get() throws if batch mode has not shown it.
		return ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews().stream()
				.filter(v -> v.findViewById(R.id.dialg_shel_manage_rl_move) != null).findFirst().get();
	}

	/** The starter book as saved on the phone. */
	static ShelfModel saved(Context c, String name) {
		// Parses the stored starter list JSON and returns the entry with this name; get() throws
		// when it is missing.
		return Arrays.stream(new Gson().fromJson(AppData.shelfBookRecommondList(c), ShelfModel[].class))
				.filter(m -> name.equals(m.getBookName())).findFirst().get();
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A signed-in user whose shelf has 逆袭人生 and the group 言情 holding 你好，晴天. */
	static Activity groupShelf() throws Exception {
		signIn(null);
		shelve("", "6");
		// The returned group id is passed straight on, so book 9 goes into 言情.
		shelve(group("言情"), "9");
		Activity main = launch();
		waitFor(() -> row(main, "言情") != null && row(main, "逆袭人生") != null);
		return main;
	}

	/** The user's bookcase on the server, as "book@group". */
	static List<String> serverShelf() {
		GetBookCaseListRequest r = new GetBookCaseListRequest();
		r.userkey = UserManager.getUserKey();
		r.page = 1;
		// Reads only page 1, with up to 100 entries.
		r.size = 100;
		List<String> out = new ArrayList<String>();
		for (ShelfModel m : ((GetBookCaseListResponse) send(r)).bookList)
			out.add(m.getBookName() + "@" + m.getGroupName());
		return out;
	}

	/** Taps an item of the row's swipe menu. */
	static void menu(Activity main, String name, String item) {
		// The swipe menu's items sit inside the row, so they are searched there.
		click(find(row(main, name), item));
	}

	/** Taps the row's "more" button. */
	static void more(Activity main, String name) {
		click(row(main, name).findViewById(R.id.shelf_book_btn_item_more));
	}

	static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static String group(String name) {
		AddBookCaseGroupRequest r = new AddBookCaseGroupRequest();
		r.userkey = UserManager.getUserKey();
		r.groupname = name;
		// Returns the groupID from the response; shelve uses it to place books in the group.
		return ((AddBookCaseGroupResponse) send(r)).groupID;
	}

	static void shelve(String groupId, String bookId) {
		AddBookCaseRequest r = new AddBookCaseRequest();
		r.userkey = UserManager.getUserKey();
		r.groupid = groupId;
		r.bookid = bookId;
		assertTrue(send(r).isSuccess());
	}

	static boolean refreshing(Activity main) {
		return ((SwipeRefreshLayout) main.findViewById(R.id.shelf_swipe_container)).isRefreshing();
	}

	/** The shelf row that shows this book or group name, or null. */
	static View row(Activity main, String name) {
		View list = main.findViewById(R.id.shelf_lv_book);
		View v = find(list, name);
		// Climbs until the parent is the shelf list itself; gives null when find found nothing,
		// such as a row already deleted.
		while (v != null && v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	/** The shown view whose text is exactly this one, or null. */
	static View find(View v, String text) {
		// A view that is not shown is skipped with everything under it, so text in hidden parts
		// such as closed menus never matches; children are searched depth first, in order.
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the view with this text as a finger would: its nearest clickable ancestor, or the list row it is in. */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		// Walks up while the view has no click listener. Inside an AdapterView it performs the
		// item click with the adapter's position and id instead, as a row tap would.
		while (!v.hasOnClickListeners()) {
			ViewParent p = v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) p;
				int pos = a.getPositionForView(v);
				a.performItemClick(v, pos, a.getItemIdAtPosition(pos));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			v = (View) p;
		}
		click(v);
	}

	static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulling the view down from its top. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at y=10, move to y=600 after 50 ms and up there after 100 ms, all at x=100; this
		// 590-pixel drag is what bookcaseShowsGroupsWithTheirBooksAfterRefresh expects to start a
		// refresh.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}
