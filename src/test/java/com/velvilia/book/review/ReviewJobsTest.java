/*
 * Walks each review task a user does from the app's own screens: browsing and filtering community
 * reviews, listing one book's reviews, opening a review with its replies, writing one, replying,
 * sending a flower or an egg, reporting and deleting. Each test first builds the data it needs
 * through ReviewTest's request helpers under throwaway accounts. It then signs in the viewing
 * account last, since account() leaves the app signed in as the newest account. Titles come from
 * unique(), so reviews left by other tests or runs do not match.
 */
package com.velvilia.book.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookCommendActivity;
import com.velvilia.book.BookCommendCreateSelectBookActivity;
import com.velvilia.book.BookCommendDetailActivity;
import com.velvilia.book.BookCommendsCreateActivity;
import com.velvilia.book.BookShelfBookCommendsActivity;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.transport.GetBookCommendDetailRequest;
import com.velvilia.book.transport.GetBookCommendDetailResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The review jobs, each from the app's start. */
public class ReviewJobsTest extends ReviewTest {

	@Test
	public void browsesCommunityReviewsAndPicksFeatured() throws Exception {
		String plain = unique("Plain"), fine = unique("Fine");
		// The featured review gets three ratings of type 0 from three separate Fan accounts, each
		// account() call making a new one; the plain review gets none.
		String id = review(account("Bob"), fine);
		review(account("Bob"), plain);
		for (int i = 0; i < 3; i++)
			rate(account("Fan"), id, 0);
		account("Ann");
		BookCommendActivity list = communityReviews();
		waitFor(() -> shows(list, plain) && shows(list, fine));
		// 精品 is expected to keep only the review that was rated three times.
		pick(list, R.id.book_commend_ll_type, "精品");
		waitFor(() -> shows(list, fine) && !shows(list, plain));
		assertEquals("精品", text(list, R.id.book_commend_tv_type));
	}

	@Test
	public void listsOneBooksReviewsAndSortsByHot() throws Exception {
		String bob = account("Bob"), replied = unique("Replied"), newer = unique("Newer");
		// The replied review is posted first, so newest-first order puts it second until the hot
		// sort is chosen.
		reply(bob, review(bob, replied), "First!");
		review(bob, newer);
		account("Ann");
		BookShelfBookCommendsActivity reviews = bookReviews();
		assertEquals("星河剑主的书评", text(reviews, R.id.book_shelf_book_commends_tv_title));
		waitFor(() -> before(reviews, newer, replied));
		reviews.findViewById(R.id.book_shelf_book_commends_btn_more).performClick();
		// The sort menu is a popup window, reached through the application shadow's latest popup
		// rather than through the activity's views.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "热门排序");
		// The new sort takes effect only after a pull reloads the list.
		pull(reviews, R.id.book_category_view_swipe_container);
		waitFor(() -> before(reviews, replied, newer));
	}

	@Test
	public void opensAReviewWithItsReplies() throws Exception {
		String title = unique("Deep");
		reply(account("Cat"), review(account("Bob"), title), "So true");
		account("Ann");
		BookCommendDetailActivity detail = openReview(communityReviews(), title);
		// The detail body is the content review() posts, the title plus " in full".
		waitFor(() -> shows(detail, title + " in full") && shows(detail, "So true") && shows(detail, "1条评论"));
		// Author nicknames carry a unique suffix, so only the prefix is checked.
		assertTrue(text(detail, R.id.book_commend_tv_name).startsWith("Bob"));
	}

	@Test
	public void writesAReviewOfAShelfBook() throws Exception {
		AddBookCaseRequest shelve = new AddBookCaseRequest();
		shelve.userkey = account("Ann");
		shelve.bookid = "2";
		// Puts book 2 on Ann's shelf through a request, before the app is launched.
		send(shelve);
		Activity main = launch();
		// Waits until the shelved book shows on the main screen before moving to the community tab
		// on the same activity.
		waitFor(() -> shows(main, "万古灵尊"));
		BookCommendActivity list = communityReviews(main);
		list.findViewById(R.id.book_commend_btn_create).performClick();
		BookCommendCreateSelectBookActivity pick = next(list, BookCommendCreateSelectBookActivity.class);
		RecyclerView books = (RecyclerView) pick.findViewById(R.id.book_commend_select_rv_book);
		// The name of the first book offered is read first, so that the create screen and the list
		// can be checked against it.
		String book = ((TextView) books.getChildAt(0).findViewById(R.id.community_commend_tv_name)).getText().toString();
		books.getChildAt(0).performClick();
		BookCommendsCreateActivity create = next(pick, BookCommendsCreateActivity.class);
		assertEquals(book, text(create, R.id.book_commends_create_tv_book));
		String title = unique("Mine");
		type(create, R.id.book_commends_create_et_title, title);
		type(create, R.id.book_commends_create_et_content, "A fine tale.");
		create.findViewById(R.id.book_commends_create_btn_save).performClick();
		// Saving closes the create screen; the toast is read only after it is finishing.
		waitFor(create::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The new review is expected to show with its book name and the category 玄幻, without a
		// pull.
		waitFor(() -> shows(list, title) && shows(list, book + "[玄幻]"));
	}

	@Test
	public void repliesToAReview() throws Exception {
		String title = unique("Talk");
		review(account("Bob"), title);
		account("Ann");
		BookCommendDetailActivity detail = openReview(communityReviews(), title);
		detail.findViewById(R.id.book_commend_btn_create).performClick();
		// The input box here uses the friends_ views, and its title is 写评论 when commenting on a
		// review itself.
		assertEquals("写评论", text(detail, R.id.friends_tv_title));
		type(detail, R.id.friends_et_content, "Agreed");
		detail.findViewById(R.id.friends_btn_sure).performClick();
		// A first reply is floor 1 and raises the comment count to one.
		waitFor(() -> shows(detail, "Agreed") && shows(detail, "1楼") && shows(detail, "1条评论"));
	}

	@Test
	public void sendsAFlowerAndThrowsAnEgg() throws Exception {
		String title = unique("Hot");
		String id = review(account("Bob"), title);
		String ann = account("Ann");
		BookCommendDetailActivity detail = openReview(communityReviews(), title);
		detail.findViewById(R.id.discuss_common_view_flower).performClick();
		waitFor(() -> "送鲜花成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.discuss_common_view_egg).performClick();
		waitFor(() -> "砸鸡蛋成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(detail, R.id.discuss_common_view_tv_flower));
		assertEquals("1", text(detail, R.id.discuss_common_view_tv_egg));
		GetBookCommendDetailRequest get = new GetBookCommendDetailRequest();
		get.userkey = ann;
		get.bookcommentid = id;
		// Reads the stored counts back with Ann's key, so the check does not rest on the screen
		// alone.
		GetBookCommendDetailResponse kept = (GetBookCommendDetailResponse) send(get);
		assertEquals(1, kept.flowercount);
		assertEquals(1, kept.eggcount);
	}

	@Test
	public void reportsAReview() throws Exception {
		String title = unique("Spam");
		review(account("Bob"), title);
		account("Ann");
		BookCommendDetailActivity detail = openReview(communityReviews(), title);
		detail.findViewById(R.id.discuss_common_view_more).performClick();
		// Lets the menu opened by the more button appear before its entries are searched.
		idle();
		tap(detail, "举报");
		// Reporting takes a reason; picking one sends the report.
		tap(detail, "广告及垃圾信息");
		waitFor(() -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deletesMyReview() throws Exception {
		String title = unique("Oops");
		review(account("Ann"), title);
		BookCommendActivity list = communityReviews();
		BookCommendDetailActivity detail = openReview(list, title);
		detail.findViewById(R.id.discuss_common_view_more).performClick();
		idle();
		tap(detail, "删除本条书评");
		waitFor(detail::isFinishing);
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		// The detail screen returns RESULT_OK, and the list, once idle, no longer shows the
		// review.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		idle();
		assertFalse(shows(list, title));
	}

	@Test
	public void listsMyReviewsOnly() throws Exception {
		String theirs = unique("Theirs"), mine = unique("Mine");
		review(account("Bob"), theirs);
		review(account("Ann"), mine);
		Activity main = launch();
		main.findViewById(R.id.tab_footer_account).performClick();
		// Waits for the account tab to finish loading before its reviews entry is tapped.
		waitFor(AppTest::quiet);
		main.findViewById(R.id.account_ll_book_commends).performClick();
		BookCommendActivity list = next(main, BookCommendActivity.class);
		// This list opens already on the 我的讨论贴 filter.
		assertEquals("我的讨论贴", text(list, R.id.book_commend_tv_type));
		waitFor(() -> shows(list, mine));
		assertFalse(shows(list, theirs));
	}

	@Test
	public void commentsFromABooksReviewList() throws Exception {
		account("Ann");
		BookShelfBookCommendsActivity reviews = bookReviews();
		reviews.findViewById(R.id.book_shelf_book_commends_btn_create).performClick();
		// The create button here opens an inline comment box on the same screen rather than a new
		// activity.
		assertTrue(reviews.findViewById(R.id.book_shelf_book_commends_ll_commend).isShown());
		String said = unique("Worth it");
		type(reviews, R.id.friends_et_content, said);
		reviews.findViewById(R.id.friends_btn_sure).performClick();
		waitFor(() -> shows(reviews, said));
	}
}
