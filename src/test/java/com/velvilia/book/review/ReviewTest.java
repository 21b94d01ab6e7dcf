/*
 * Shared helpers for the review tests. One half builds server data with the app's own request
 * classes: account() signs in a new, uniquely named user and returns its key, review() posts a
 * review and finds its id by title, and rate() and reply() act on a review under a given key. The
 * other half drives screens: reaching the community list, a book page or a book's review list,
 * opening dialogs, tapping by visible text, pulling lists to refresh, and reading what is shown.
 * The screen helpers search only shown views and run the main looper before and after taps, so
 * that queued work settles.
 */
package com.velvilia.book.review;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookCommendActivity;
import com.velvilia.book.BookCommendDetailActivity;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.BookShelfBookCommendsActivity;
import com.velvilia.book.model.BookCommendModel;
import com.velvilia.book.transport.AddBookCommentRequest;
import com.velvilia.book.transport.BookCommendEvaluateRequest;
import com.velvilia.book.transport.GetBookCommentListRequest;
import com.velvilia.book.transport.GetBookCommentListResponse;
import com.velvilia.book.transport.ReplyBookCommendRequest;

import org.robolectric.RuntimeEnvironment;

/** Review screens reached from the app's start; other people's reviews are posted with the app's own requests. */
abstract class ReviewTest extends AppTest {

	static String unique(String s) {
		// Adds the nanosecond clock modulo 10000000, a number from 0 to 9999999, so titles and
		// nicknames differ between calls; for example, Plain becomes Plain 4821337.
		return s + " " + System.nanoTime() % 10000000;
	}

	/** A new account with a nickname, signed in as the app's user; returns its key. */
	static String account(String nick) {
		signIn(unique(nick));
		return AppData.UserKey(RuntimeEnvironment.getApplication());
	}

	static String review(String key, String title) {
		return review(key, "1", title);
	}

	/** Posts a review of a catalogue book and returns its id. */
	static String review(String key, String bookid, String title) {
		AddBookCommentRequest add = new AddBookCommentRequest();
		add.userkey = key;
		add.title = title;
		// Content is derived from the title, so tests can check the full text as title plus " in
		// full".
		add.content = title + " in full";
		add.bookid = bookid;
		add.categoryid = "1";
		assertTrue(send(add).isSuccess());
		GetBookCommentListRequest list = new GetBookCommentListRequest();
		list.bookid = bookid;
		list.page = 1;
		// Looks through the first 30 reviews of the book; if the new one is not among them, the
		// title is thrown as an AssertionError.
		list.size = 30;
		for (BookCommendModel m : ((GetBookCommentListResponse) send(list)).bookCommentList)
			if (m.getTitle().equals(title))
				return m.getBookcommentid();
		throw new AssertionError(title);
	}

	static void rate(String key, String id, int type) {
		BookCommendEvaluateRequest r = new BookCommendEvaluateRequest();
		r.userkey = key;
		r.bookcommentid = id;
		// The tests pass 0 here, the kind that the 最多鲜花 sort ranks.
		r.type = type;
		assertTrue(send(r).isSuccess());
	}

	static void reply(String key, String id, String content) {
		ReplyBookCommendRequest r = new ReplyBookCommendRequest();
		r.userkey = key;
		r.bookcommentid = id;
		r.content = content;
		assertTrue(send(r).isSuccess());
	}

	/** Community tab → reviews, pulled down for the latest (the list keeps a 6 h cache). */
	static BookCommendActivity communityReviews(Activity main) {
		main.findViewById(R.id.tab_footer_community).performClick();
		// Runs the tab switch's pending work, so the community screen's button exists before it is
		// clicked.
		idle();
		main.findViewById(R.id.community_btn_commend).performClick();
		BookCommendActivity list = next(main, BookCommendActivity.class);
		pull(list, R.id.book_commend_swipe_container);
		waitFor(AppTest::quiet);
		return list;
	}

	static BookCommendActivity communityReviews() throws Exception {
		return communityReviews(launch());
	}

	/** A filter of the community list, then a pull for the latest. */
	static void pick(BookCommendActivity list, int filter, String entry) {
		list.findViewById(filter).performClick();
		// The filter dialog is found by its fragment tag, and the list then reloads with the new
		// filter.
		tap(dialog(list), entry);
		pull(list, R.id.book_commend_swipe_container);
	}

	/** A review opened from the community list. */
	static BookCommendDetailActivity openReview(BookCommendActivity list, String title) {
		// The title must be on screen before it can be tapped; the detail screen is then left to
		// load until quiet.
		waitFor(() -> shows(list, title));
		tap(list, title);
		BookCommendDetailActivity detail = next(list, BookCommendDetailActivity.class);
		waitFor(AppTest::quiet);
		return detail;
	}

	/** Recommend tab → a book's page. */
	static BookDetailActivity bookPage(String name) throws Exception {
		Activity main = launch();
		main.findViewById(R.id.tab_footer_recommend).performClick();
		waitFor(() -> shows(main, name));
		tap(main, name);
		return next(main, BookDetailActivity.class);
	}

	/** 星河剑主's page → its reviews, pulled down for the latest. */
	static BookShelfBookCommendsActivity bookReviews() throws Exception {
		BookDetailActivity detail = bookPage("星河剑主");
		detail.findViewById(R.id.book_detail__commends_btn_more).performClick();
		BookShelfBookCommendsActivity reviews = next(detail, BookShelfBookCommendsActivity.class);
		pull(reviews, R.id.book_category_view_swipe_container);
		waitFor(AppTest::quiet);
		return reviews;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	static boolean before(Activity a, String first, String second) {
		java.util.List<String> t = texts(a.getWindow().getDecorView());
		// Uses first occurrences: both texts must be present, and the first must come earlier in
		// the texts() list, for example newest before replied in a newest-first list.
		return t.contains(first) && t.contains(second) && t.indexOf(first) < t.indexOf(second);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The window of the shown CategoryMoreFragmentDialog. */
	static View dialog(FragmentActivity a) {
		return dialog(a, "CategoryMoreFragmentDialog");
	}

	static View dialog(FragmentActivity a, String tag) {
		// Runs pending fragment work so a just-shown dialog fragment can be found; the tag must
		// belong to a shown DialogFragment.
		idle();
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** Taps what shows this text: the view itself, the row holding it, or the list item. */
	static void tap(View root, String text) {
		idle();
		View v = find(root, text);
		// Fails with the text as its message when nothing shown matches.
		assertNotNull(text, v);
		// Climbs until a view has its own click listener or is a direct child of an AdapterView,
		// whichever comes first.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		// A clickable view is clicked directly; otherwise the row gets an item click with its
		// position and id.
		if (v.hasOnClickListeners())
			v.performClick();
		else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
		// Runs the work the click queued, such as starting an activity or showing a dialog.
		idle();
	}

	/**
	 * Hidden subtrees are skipped whole. A matching view is returned before its children are
	 * searched, and children are searched from last to first, so with two shown matches, the one
	 * later in child order wins.
	 */
	static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** A finger pulling the list down (it refreshes unless it is loading already). */
	static void pull(Activity a, int id) {
		View v = a.findViewById(id);
		// All three events share the down time t; the move and the up come 50 and 100 ms later at
		// y 600, a 590-pixel drag from y 10.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}
}
