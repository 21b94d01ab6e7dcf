/*
 * End-to-end Robolectric tests of the discovery screens, each starting from recommend(), which
 * resets the stored sex and search history and opens the recommend tab. The static helpers are
 * shared with DiscoveryRulesTest: shown() reads every text in an activity's window, the tap
 * overloads find a row or button by its text, pickMenu() picks from the latest popup, and opened()
 * reads the book in the next started intent. Tests move between screens with next(), wait until
 * expected texts appear, and check their order with indexOf. Some tests first send a review,
 * rating or book list straight to the server so the screens have known data to show.
 */
package com.velvilia.book.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.BookStarActivity;
import com.velvilia.book.BooksInterestActivity;
import com.velvilia.book.CategoryActivity;
import com.velvilia.book.CategoryBookActivity;
import com.velvilia.book.ClassicActivity;
import com.velvilia.book.RankingActivity;
import com.velvilia.book.SearchActivity;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.AddBookCommentRequest;
import com.velvilia.book.transport.AddBookListRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Discovery jobs: search, the recommend tab, curated lists, rankings, categories, a book's page. */
public class DiscoveryTest extends AppTest {

	/**
	 * Collects every text under the activity window's decor view. Callers rely on its order when
	 * they compare positions with indexOf.
	 */
	static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The app started on the recommend tab, as first installed: no channel chosen, no search history. */
	static Activity recommend() throws Exception {
		AppData.saveSex(RuntimeEnvironment.getApplication(), 0);
		AppData.saveSearchHistory(RuntimeEnvironment.getApplication(), "");
		Activity main = launch();
		main.findViewById(R.id.tab_footer_recommend).performClick();
		// Idles the main looper so the tab switch has finished before the activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** A finger tap on the row of a RecyclerView that shows the text. */
	static void tap(RecyclerView rv, String text) {
		// Only attached children are searched, so the row must already be laid out on screen.
		for (int i = 0; i < rv.getChildCount(); i++) {
			View c = rv.getChildAt(i);
			if (texts(c).contains(text)) {
				// Finds the row's centre in the RecyclerView's coordinates. A row with left 0,
				// width 200, top 100 and height 60, with no scroll, gives (100, 130).
				float x = c.getLeft() + c.getWidth() / 2f - rv.getScrollX(), y = c.getTop() + c.getHeight() / 2f - rv.getScrollY();
				long t = SystemClock.uptimeMillis();
				// A real DOWN followed by an UP 50 ms later is sent, because the rows here react
				// to touches rather than to an item-click call.
				rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the row of a list or grid that shows the text. */
	static void tap(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				// The position is the first visible position plus the child index, so it stays the
				// adapter position when the list is scrolled. The child index is passed as the id.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
				return;
			}
		throw new AssertionError("no row " + text);
	}

	/** Taps the view showing exactly this text. */
	static void tap(Activity a, String text) {
		// Only touchable views are checked, and their whole text must match exactly. The looper is
		// idled after the click so the work it posts has run.
		for (View v : a.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** Picks an entry of the drop-down menu shown last. */
	static void pickMenu(int position) {
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Takes child 1 of the popup's content view as the menu's ListView. The cast fails if the
		// popup is laid out differently.
		shadowOf((ListView) menu.getChildAt(1)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String opened(Activity from) {
		// Peeks at the next started intent without consuming it, then reads the name of its "book"
		// parcelable.
		Intent i = shadowOf(from).peekNextStartedActivity();
		return ((BooksModel) i.getParcelableExtra("book")).getBookName();
	}

	/** The page of a book, reached from the category grid. */
	static BookDetailActivity bookPage(String category, String name) throws Exception {
		Activity main = recommend();
		main.findViewById(R.id.recomm_btn_category).performClick();
		CategoryActivity c = next(main, CategoryActivity.class);
		waitFor(() -> shown(c).contains(category));
		// "古言" is looked up on the woman grid and every other category on the man grid.
		tap((AdapterView<?>) c.findViewById(category.equals("古言") ? R.id.category_gvsv_woman : R.id.category_gvsv_man), category);
		CategoryBookActivity books = next(c, CategoryBookActivity.class);
		waitFor(() -> shown(books).contains(name));
		// The first page of the view pager holds the book list that is tapped.
		tap((RecyclerView) ((ViewGroup) books.findViewById(R.id.category_book_viewPager)).getChildAt(0)
				.findViewById(R.id.category_book_view_rv_book), name);
		return next(books, BookDetailActivity.class);
	}

	@Test
	public void searchByHotTagKeepsHistoryAndOpensTheBook() throws Exception {
		Activity main = recommend();
		main.findViewById(R.id.recomm_btn_search).performClick();
		SearchActivity s = next(main, SearchActivity.class);
		// The hot tags have loaded once 凤栖梧桐 is shown.
		waitFor(() -> shown(s).contains("凤栖梧桐"));
		ViewGroup tags = s.findViewById(R.id.search_tg_tag_group);
		for (int i = 0; i < tags.getChildCount(); i++)
			if (((TextView) tags.getChildAt(i)).getText().toString().equals("江湖"))
				tags.getChildAt(i).performClick();
		EditText field = s.findViewById(R.id.search_et_txt);
		// Clicking a tag copies its text into the search field.
		assertEquals("江湖", field.getText().toString());
		waitFor(() -> shown(s).contains("江湖夜雨"));
		// Pressing Enter on the same text searches again, and the result is awaited a second time.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> shown(s).contains("江湖夜雨"));
		tap((RecyclerView) s.findViewById(R.id.search_lv_book), "江湖夜雨");
		assertEquals("江湖夜雨", opened(s));

		// Text with "!" shows the not-found message and, as the history count of 1 below shows, is
		// not stored.
		field.setText("江湖!");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> shown(s).contains("没有找到相关书籍"));
		// Clearing the search brings back the history list.
		s.findViewById(R.id.search_btn_clear_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = s.findViewById(R.id.search_lv_history);
		assertEquals(1, history.getCount());
		assertTrue(texts(history).contains("江湖"));
		s.findViewById(R.id.search_btn_clear).performClick();
		assertTrue(shown(s).contains("暂无搜索记录"));
		// The clear button empties both the shown history and the stored string.
		assertEquals("", AppData.searchHistory(s));
	}

	@Test
	public void recommendTabShowsBestSellersEditorsPicksAndBanner() throws Exception {
		Activity main = recommend();
		waitFor(() -> shown(main).contains("刀客行") && quiet());
		List<String> t = shown(main);
		int editors = t.indexOf("主编力荐");
		// Both the first and the last "江湖夜雨" come before the "主编力荐" heading, so that book appears
		// only above it.
		assertTrue(t.indexOf("江湖夜雨") < editors && t.lastIndexOf("江湖夜雨") < editors);
		assertTrue(t.indexOf("刀客行") > editors && t.indexOf("逆袭人生") > editors);
		ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
		// The first banner page opens a view intent for a web address.
		banner.getChildAt(0).performClick();
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertTrue(ad.getDataString().startsWith("http://www.velvilia.example/act/"));
	}

	@Test
	public void curatedListsShowTheirBooksAndOpenThem() throws Exception {
		Activity main = recommend();
		int[] buttons = { R.id.recomm_btn_changxiao, R.id.recomm_btn_editor, R.id.recomm_btn_latest };
		// Parallel arrays. For button i they give the screen title, a book that must appear and a
		// book that must not.
		String[] titles = { "畅销精选", "主编力荐", "完本推荐" }, books = { "江湖夜雨", "刀客行", "霓虹之下" }, absent = { "刀客行", "江湖夜雨", "刀客行" };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			ClassicActivity list = next(main, ClassicActivity.class);
			// An effectively final copy of the book, which the lambda below can capture while i
			// changes.
			String book = books[i];
			waitFor(() -> shown(list).contains(book));
			assertEquals(titles[i], ((TextView) list.findViewById(R.id.classic_tv_title)).getText().toString());
			assertFalse(shown(list).contains(absent[i]));
			tap((RecyclerView) list.findViewById(R.id.classic_rv_book), book);
			assertEquals(book, opened(list));
		}
	}

	@Test
	public void rankingsSortAndShowOtherSitesCharts() throws Exception {
		Activity main = recommend();
		main.findViewById(R.id.recomm_btn_ranking).performClick();
		RankingActivity r = next(main, RankingActivity.class);
		waitFor(() -> shown(r).contains("霓虹之下") && quiet()); // the other sites' chart names too
		r.findViewById(R.id.ranking_btn_more).performClick();
		// Menu entry 3 leaves a list without 霓虹之下 and with no "连载中" text.
		pickMenu(3);
		waitFor(() -> !shown(r).contains("霓虹之下") && shown(r).contains("江湖夜雨"));
		assertFalse(shown(r).contains("连载中"));

		r.findViewById(R.id.ranking_btn_more).performClick();
		pickMenu(4);
		// Menu entry 4 shows other sites' chart names, which are tapped by their exact text. Each
		// one switches the listed books.
		tap(r, "起点月票榜");
		waitFor(() -> shown(r).contains("逆袭人生") && !shown(r).contains("凤栖梧桐"));
		r.findViewById(R.id.ranking_btn_more).performClick();
		pickMenu(4);
		tap(r, "纵横点击榜");
		waitFor(() -> shown(r).contains("霓虹之下") && !shown(r).contains("逆袭人生"));
		tap((RecyclerView) r.findViewById(R.id.ranking_rv_book), "刀客行");
		assertEquals("刀客行", opened(r));
	}

	@Test
	public void categoryShowsItsBooksByOrder() throws Exception {
		Activity main = recommend();
		main.findViewById(R.id.recomm_btn_category).performClick();
		CategoryActivity c = next(main, CategoryActivity.class);
		waitFor(() -> texts(c.findViewById(R.id.category_gvsv_man)).containsAll(List.of("玄幻", "武侠", "都市"))
				&& texts(c.findViewById(R.id.category_gvsv_woman)).containsAll(List.of("古言", "现言", "校园")));
		tap((AdapterView<?>) c.findViewById(R.id.category_gvsv_man), "武侠");
		CategoryBookActivity books = next(c, CategoryBookActivity.class);
		ViewGroup pages = books.findViewById(R.id.category_book_viewPager);
		waitFor(() -> texts(pages.getChildAt(0)).contains("刀客行"));
		List<String> hot = texts(pages.getChildAt(0));
		// The first pager page puts 江湖夜雨 before 刀客行, and the second page, reached with "新书排序",
		// reverses that order.
		assertTrue(hot.indexOf("江湖夜雨") < hot.indexOf("刀客行"));
		tap(books, "新书排序");
		RecyclerView newest = ((ViewGroup) pages.getChildAt(1)).findViewById(R.id.category_book_view_rv_book);
		waitFor(() -> texts(newest).contains("江湖夜雨"));
		assertTrue(texts(newest).indexOf("刀客行") < texts(newest).indexOf("江湖夜雨"));
		tap(newest, "刀客行");
		assertEquals("刀客行", opened(books));
	}

	@Test
	public void bookPageShowsDetailReviewsSimilarBooksAndAddsToShelf() throws Exception {
		// A nickname with up to five random-looking digits from nanoTime, so reruns are unlikely
		// to reuse a name.
		signIn("钓鱼翁" + System.nanoTime() % 100000);
		AddBookCommentRequest review = new AddBookCommentRequest();
		review.userkey = AppData.UserKey(RuntimeEnvironment.getApplication());
		review.title = "长安夜色好";
		review.content = "读到天亮。";
		review.bookname = "长安月下";
		review.bookid = "8";
		review.categoryid = "4";
		// Sent straight to the server so the book page has this review to show.
		assertTrue(send(review).isSuccess());
		// An empty shelf lets the page offer the add action rather than show that the book is
		// already on the shelf.
		AppData.saveShelfBookCaseList(RuntimeEnvironment.getApplication(), "[]");
		BookDetailActivity page = bookPage("古言", "长安月下");
		waitFor(() -> shown(page).containsAll(List.of("长安夜色好", "凤栖梧桐", "作者: 白芷 | 古言", "连载中", "更新: 第三章 月下", "8.4", "58.1%")));
		page.findViewById(R.id.book_detail_ll_add_group).performClick();
		waitFor(() -> "已加入书架".equals(ShadowToast.getTextOfLatestToast()));
		// After adding, the shelf label switches to "已在书架".
		assertEquals("已在书架", ((TextView) page.findViewById(R.id.book_detail_tv_add_shelf)).getText().toString());
	}

	@Test
	public void similarBooksOpenTheirPage() throws Exception {
		BookDetailActivity page = bookPage("玄幻", "万古灵尊");
		waitFor(() -> shown(page).contains("星河剑主"));
		page.findViewById(R.id.book_detail_interest_btn_more).performClick();
		BooksInterestActivity similar = next(page, BooksInterestActivity.class);
		RecyclerView list = similar.findViewById(R.id.interest_rv_book);
		waitFor(() -> texts(list).contains("星河剑主"));
		// The similar-books list includes the book itself and leaves out a book from another
		// category.
		assertTrue(texts(list).contains("万古灵尊"));
		assertFalse(texts(list).contains("江湖夜雨"));
		tap(list, "星河剑主");
		assertEquals("星河剑主", opened(similar));
	}

	@Test
	public void rateABook() throws Exception {
		signIn(null);
		Activity main = recommend();
		main.findViewById(R.id.recomm_btn_search).performClick();
		SearchActivity s = next(main, SearchActivity.class);
		((EditText) s.findViewById(R.id.search_et_txt)).setText("史记·卷二");
		RecyclerView found = s.findViewById(R.id.search_lv_book);
		waitFor(() -> texts(found).contains("史记·卷二"));
		tap(found, "史记·卷二");
		BookDetailActivity page = next(s, BookDetailActivity.class);
		page.findViewById(R.id.book_detail_ll_score).performClick();
		BookStarActivity star = next(page, BookStarActivity.class);
		((RatingBar) star.findViewById(R.id.ratingBar1)).setRating(4);
		// Four stars show a score of "8", twice the star count.
		assertEquals("8", ((TextView) star.findViewById(R.id.book_detail_tv_star_score)).getText().toString());
		star.findViewById(R.id.book_commends_create_btn_save).performClick();
		waitFor(() -> shown(star).contains("您对作品给予的评分:8"));
		// After saving, the score message is shown and the rating panel is hidden.
		assertFalse(star.findViewById(R.id.book_start_ll).isShown());
	}

	@Test
	public void bookListsContainingTheBookFill() throws Exception {
		signIn("书单客" + System.nanoTime() % 100000);
		AddBookListRequest list = new AddBookListRequest();
		list.userkey = AppData.UserKey(RuntimeEnvironment.getApplication());
		list.title = "刀光剑影";
		list.description = "武侠佳作";
		list.labellist = "武侠";
		// One book with id 4, whose page, 刀客行, is opened below.
		list.booklist = "[{\"bookid\":\"4\",\"reason\":\"痛快\"}]";
		assertTrue(send(list).isSuccess());
		BookDetailActivity page = bookPage("武侠", "刀客行");
		ListView lists = page.findViewById(R.id.book_detail_lv_book_list);
		waitFor(() -> texts(lists).contains("刀光剑影"));
		// Each list row shows its book count, here "共 1 本书".
		assertTrue(texts(lists).contains("共 1 本书"));
	}
}
