/*
 * Robolectric tests of the rules behind discovery: which search texts reach the history and in
 * what order, paging of search results until the last page, and the ranking screen reusing its
 * stored page. search() and enter() drive SearchActivity, while recommend() and shown() come from
 * DiscoveryTest. The history is read straight from AppData as a string joined with ";".
 */
package com.velvilia.book.discovery;

import static com.velvilia.book.discovery.DiscoveryTest.recommend;
import static com.velvilia.book.discovery.DiscoveryTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.RankingActivity;
import com.velvilia.book.SearchActivity;
import com.velvilia.book.transport.GetBookTopListRequest;
import com.velvilia.book.transport.GetBookTopListResponse;
import com.velvilia.book.transport.SetBookScoreRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the discovery screens rest on: the search text check and history, paging to the end, the list caches. */
public class DiscoveryRulesTest extends AppTest {

	/**
	 * Clicks the search button on the main screen and returns the SearchActivity that click
	 * started.
	 */
	static SearchActivity search(Activity main) {
		main.findViewById(R.id.recomm_btn_search).performClick();
		return next(main, SearchActivity.class);
	}

	static void enter(SearchActivity s, String text) {
		EditText field = s.findViewById(R.id.search_et_txt);
		field.setText(text);
		// Only the key-up of Enter is sent. That single event is what submits the text here.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void searchKeepsOnlyCheckedTextsOnceAndHistoryFillsTheField() throws Exception {
		Activity main = recommend();
		SearchActivity s = search(main);
		// Of these six inputs only two are stored: "江" and "星 河" are refused, the second "星河" adds
		// nothing, and "xing_1" leaves no new entry next to "Xing_1".
		for (String text : new String[] { "江", "星 河", "星河", "Xing_1", "星河", "xing_1" })
			enter(s, text);
		// Entries stay in the order they were first entered. Entering "星河" again does not move it
		// to the end.
		assertEquals("星河;Xing_1", AppData.searchHistory(s));

		// A fresh search screen opened from the same main screen lists the stored history.
		SearchActivity again = search(main);
		ListView history = again.findViewById(R.id.search_lv_history);
		assertEquals(List.of("星河", "Xing_1"), texts(history));
		// Clicking the first history row fills the field, and that search then shows its books.
		shadowOf(history).performItemClick(0);
		assertEquals("星河", ((EditText) again.findViewById(R.id.search_et_txt)).getText().toString());
		waitFor(() -> shown(again).contains("星河剑主"));
	}

	@Test
	public void scrollingToTheEndAsksTheNextPageUntilTheLast() throws Exception {
		SearchActivity s = search(recommend());
		RecyclerView list = s.findViewById(R.id.search_lv_book);
		SwipeRefreshLayout loading = s.findViewById(R.id.search_swipe_container);
		((EditText) s.findViewById(R.id.search_et_txt)).setText("史记");
		// The first page holds 15 rows, so the sixteenth book is not shown yet.
		waitFor(() -> list.getChildCount() == 15 && !loading.isRefreshing());
		assertFalse(texts(list).contains("史记·卷十六"));
		// Scrolling far past the end asks for the next page, and the spinner shows at once.
		list.scrollBy(0, 100000);
		assertTrue(loading.isRefreshing());
		waitFor(() -> texts(list).contains("史记·卷十六") && !loading.isRefreshing());
		// The second page brings exactly one more row.
		assertEquals(16, list.getChildCount());
		list.scrollBy(0, 100000);
		// After the page that brought the sixteenth book, a further scroll asks for nothing and no
		// row is added.
		assertFalse(loading.isRefreshing());
		assertEquals(16, list.getChildCount());
	}

	@Test
	public void rankingReopenedWithinSixHoursShowsItsCachedPage() throws Exception {
		// Signing in gives the rating request below a userkey.
		signIn(null);
		Activity main = recommend();
		main.findViewById(R.id.recomm_btn_ranking).performClick();
		RankingActivity first = next(main, RankingActivity.class);
		waitFor(() -> shown(first).contains("史记·卷三"));
		// On the first visit 史记·卷三 ranks below 江湖夜雨.
		assertTrue(shown(first).indexOf("史记·卷三") > shown(first).indexOf("江湖夜雨"));
		first.finish();

		SetBookScoreRequest rate = new SetBookScoreRequest();
		rate.userkey = AppData.UserKey(RuntimeEnvironment.getApplication());
		rate.bookid = "15";
		rate.scorelevel = 5;
		// The rating goes straight to the server and moves 史记·卷三 to the top of its order-1 list,
		// as the next assert checks.
		assertTrue(send(rate).isSuccess());
		GetBookTopListRequest top = new GetBookTopListRequest();
		top.page = 1;
		top.size = 30;
		top.order = 1;
		assertEquals("史记·卷三", ((GetBookTopListResponse) send(top)).bookList.get(0).getBookName());

		main.findViewById(R.id.recomm_btn_ranking).performClick();
		RankingActivity again = next(main, RankingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The reopened screen does not refresh and keeps the old order, so it shows the page
		// stored from the first visit.
		assertFalse(((SwipeRefreshLayout) again.findViewById(R.id.ranking_swipe_container)).isRefreshing());
		assertTrue(shown(again).indexOf("史记·卷三") > shown(again).indexOf("江湖夜雨"));
	}
}
