/*
 * Data is built through ReviewTest's request helpers, and the viewing account is signed in last.
 * Ordering checks use before(), which compares the positions of texts on screen. row() finds the
 * list row behind a title, so that its own delete, flower and egg buttons and counts can be
 * reached.
 */
package com.velvilia.book.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookCommendActivity;
import com.velvilia.book.BookCommendDetailActivity;
import com.velvilia.book.BookCommendsCreateActivity;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.BookShelfBookCommendsActivity;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.UserInfoActivity;
import com.velvilia.book.dialog.CustomDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCommendReplyModel;
import com.velvilia.book.transport.GetBookCommendDetailRequest;
import com.velvilia.book.transport.GetBookCommendDetailResponse;
import com.velvilia.book.transport.GetBookCommendReplyListRequest;
import com.velvilia.book.transport.GetBookCommendReplyListResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules the review jobs rest on: filters, replies to replies, owner-only delete, counts, the 101 and 102 answers. */
public class ReviewRulesTest extends ReviewTest {

	/** The row of the review list showing this title. */
	static View row(Activity a, String title) {
		// Starts at the shown text and climbs to the nearest view with a click listener, which is
		// the row; the title must be on screen, or find returns null.
		View v = find(a.getWindow().getDecorView(), title);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	/**
	 * Reads one count text inside a row, such as the flower or egg tally.
	 */
	static String count(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void communityReviewsSortByRepliesAndByFlowers() throws Exception {
		// Posting order is flowered, replied, newest; the default order lists them newest first,
		// so newest precedes replied and replied precedes flowered.
		String bob = account("Bob"), flowered = unique("Flowered"), replied = unique("Replied"), newest = unique("Newest");
		// Bob rates his own review with type 0; that single rating is what 最多鲜花 ranks on.
		rate(bob, review(bob, flowered), 0);
		reply(bob, review(bob, replied), "Me too");
		review(bob, newest);
		BookCommendActivity list = communityReviews();
		waitFor(() -> before(list, newest, replied) && before(list, replied, flowered));
		// 最多回复 lifts the one replied review above both others; 最多鲜花 then lifts the one rated
		// review.
		pick(list, R.id.book_commend_ll_sort, "最多回复");
		waitFor(() -> before(list, replied, newest) && before(list, replied, flowered));
		pick(list, R.id.book_commend_ll_sort, "最多鲜花");
		waitFor(() -> before(list, flowered, newest) && before(list, flowered, replied));
		assertEquals("最多鲜花", text(list, R.id.book_commend_tv_sort));
	}

	@Test
	public void styleFilterListsAllTypesAndTheCategories() throws Exception {
		BookCommendActivity list = communityReviews();
		waitFor(AppTest::quiet);
		list.findViewById(R.id.book_commend_ll_style).performClick();
		// The style filter opens the shared CategoryMoreFragmentDialog; on failure, the message
		// lists every text it shows.
		List<String> shown = texts(dialog(list));
		assertTrue(shown.toString(), shown.contains("全部类型") && shown.contains("玄幻"));
	}

	@Test
	public void mineFilterShowsMyReviewsAndAsksToLogInWhenSignedOut() throws Exception {
		String theirs = unique("Theirs"), mine = unique("Mine");
		review(account("Bob"), theirs);
		review(account("Ann"), mine);
		BookCommendActivity list = communityReviews();
		waitFor(() -> shows(list, theirs) && shows(list, mine));
		// The mine review has no ratings, so 精品 hides it; quiet() lets that load finish before the
		// next filter is chosen.
		pick(list, R.id.book_commend_ll_type, "精品");
		waitFor(() -> !shows(list, mine) && quiet());
		// The filter is opened by hand here rather than with pick, so no pull follows the choice.
		list.findViewById(R.id.book_commend_ll_type).performClick();
		tap(dialog(list), "我的讨论贴");
		waitFor(() -> shows(list, mine) && !shows(list, theirs));

		AppData.saveUserName(RuntimeEnvironment.getApplication(), "");
		AppData.savePwd(RuntimeEnvironment.getApplication(), "");
		AppData.saveUserKey(RuntimeEnvironment.getApplication(), "");
		BookCommendActivity out = communityReviews();
		out.findViewById(R.id.book_commend_ll_type).performClick();
		tap(dialog(out), "我的讨论贴");
		// With the saved name, password and key blanked, choosing 我的讨论贴 is expected to start
		// LoginActivity for a result, with request code 101, instead of filtering.
		ShadowActivity.IntentForResult login = shadowOf(out).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(101, login.requestCode);
	}

	@Test
	public void booksFeaturedSortShowsOnlyFeaturedReviews() throws Exception {
		String plain = unique("Plain"), fine = unique("Fine");
		String id = review(account("Bob"), fine);
		review(account("Bob"), plain);
		for (int i = 0; i < 3; i++)
			rate(account("Fan"), id, 0);
		BookShelfBookCommendsActivity reviews = bookReviews();
		waitFor(() -> shows(reviews, plain) && shows(reviews, fine));
		reviews.findViewById(R.id.book_shelf_book_commends_btn_more).performClick();
		// The featured sort sits in the book list's popup menu and takes effect on the following
		// pull.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "精品排序");
		pull(reviews, R.id.book_category_view_swipe_container);
		waitFor(() -> shows(reviews, fine) && !shows(reviews, plain));
	}

	@Test
	public void aReplyToAReplyNamesItsFloorAndAuthor() throws Exception {
		String title = unique("Thread"), cat = account("Cat");
		String id = review(account("Bob"), title);
		reply(cat, id, "First floor");
		account("Ann");
		BookCommendDetailActivity detail = openReview(communityReviews(), title);
		waitFor(() -> shows(detail, "First floor"));
		// Taps the 回复 link of Cat's floor, the only reply on screen.
		tap(detail, "回复");
		assertEquals("写回复", text(detail, R.id.friends_tv_title));
		// The send button stays disabled until the box holds text.
		assertFalse(detail.findViewById(R.id.friends_btn_sure).isEnabled());
		type(detail, R.id.friends_et_content, "Second floor");
		assertTrue(detail.findViewById(R.id.friends_btn_sure).isEnabled());
		detail.findViewById(R.id.friends_btn_sure).performClick();
		waitFor(() -> shows(detail, "Second floor") && shows(detail, "2条评论"));
		// Fetches the reply list straight from the server to read the reply's link fields.
		GetBookCommendReplyListRequest get = new GetBookCommendReplyListRequest();
		get.bookcommentid = id;
		get.page = 1;
		get.size = 20;
		// Index 0 is expected to be the newest reply, Second floor, so the list comes newest
		// first; index 1 is Cat's First floor.
		BookCommendReplyModel second = ((GetBookCommendReplyListResponse) send(get)).replyList.get(0);
		assertEquals("Second floor", second.getContent());
		// tofloor 1 points at Cat's floor, and the screen names it as 回复 plus that author's
		// nickname and (1楼).
		assertEquals(1, second.getTofloor());
		assertTrue(shows(detail, "回复" + second.getTonickname() + "(1楼)"));
		// The reply's touserid must be the user id of the reply it answers, read from a second
		// fetch.
		assertEquals(((GetBookCommendReplyListResponse) send(get)).replyList.get(1).getUserid(), second.getTouserid());
	}

	@Test
	public void onlyTheAuthorMayDelete() throws Exception {
		String theirs = unique("Theirs"), mine = unique("Mine");
		review(account("Bob"), theirs);
		review(account("Ann"), mine);
		BookCommendActivity list = communityReviews();
		waitFor(() -> shows(list, theirs) && shows(list, mine));
		// Bob's row hides the delete button from the signed-in Ann, while her own row offers it.
		assertFalse(row(list, theirs).findViewById(R.id.book_commend_item_btn_delete).isShown());
		row(list, mine).findViewById(R.id.book_commend_item_btn_delete).performClick();
		idle();
		// The community list asks for confirmation in a TipsFragmentDialog before deleting.
		assertTrue(texts(dialog(list, "TipsFragmentDialog")).contains("确认删除书评？"));
		tap(dialog(list, "TipsFragmentDialog"), "确认");
		waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()) && !shows(list, mine));

		BookCommendDetailActivity detail = openReview(list, theirs);
		detail.findViewById(R.id.discuss_common_view_more).performClick();
		idle();
		// On someone else's review, the more menu offers 举报 but not deletion.
		assertTrue(shows(detail, "举报"));
		assertFalse(shows(detail, "删除本条书评"));

		String onBook = unique("OnBook");
		// Posts on book 1 with the signed-in key, Ann's, so 星河剑主's list shows one of her reviews
		// beside Bob's.
		review(AppData.UserKey(RuntimeEnvironment.getApplication()), onBook);
		BookShelfBookCommendsActivity reviews = bookReviews();
		waitFor(() -> shows(reviews, onBook) && shows(reviews, theirs));
		assertFalse(row(reviews, theirs).findViewById(R.id.book_shelf_book_commend_item_btn_delete).isShown());
		View delete = row(reviews, onBook).findViewById(R.id.book_shelf_book_commend_item_btn_delete);
		assertTrue(delete.isShown());
		// On the book's review list, delete goes through without a confirmation dialog.
		delete.performClick();
		waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()) && !shows(reviews, onBook));
	}

	@Test
	public void flowerAndEggCountsRiseOnceAndReachTheList() throws Exception {
		String title = unique("Counted");
		review(account("Bob"), title);
		account("Ann");
		BookCommendActivity list = communityReviews();
		waitFor(() -> shows(list, title));
		row(list, title).findViewById(R.id.book_commend_item_btn_flower).performClick();
		waitFor(() -> "送鲜花成功".equals(ShadowToast.getTextOfLatestToast()));
		// One flower makes the row's count 1.
		assertEquals("1", count(row(list, title), R.id.book_commend_item_tv_flower));
		row(list, title).findViewById(R.id.book_commend_item_btn_flower).performClick();
		// A second flower from the same user is refused with 您已经评价过了 and leaves the count at 1.
		waitFor(() -> "您已经评价过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", count(row(list, title), R.id.book_commend_item_tv_flower));

		BookCommendDetailActivity detail = openReview(list, title);
		// The detail screen starts from the same count the list showed.
		assertEquals("1", text(detail, R.id.discuss_common_view_tv_flower));
		detail.findViewById(R.id.discuss_common_view_egg).performClick();
		waitFor(() -> "砸鸡蛋成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the egg on the detail screen, the list row, still alive behind it, is expected to
		// show the new egg count once pending work has run.
		idle();
		assertEquals("1", count(row(list, title), R.id.book_commend_item_tv_egg));
	}

	@Test
	public void theBookPagesHotReviewsTakeAFlowerAndAnEgg() throws Exception {
		// Reviews book 3, 江湖夜雨, so its book page lists this review among its hot reviews.
		String title = unique("Hot"), id = review(account("Bob"), "3", title);
		String ann = account("Ann");
		BookDetailActivity page = bookPage("江湖夜雨");
		waitFor(() -> shows(page, title));
		// Climbs from the title to the view whose parent is the page's review list, which is the
		// row holding the flower and egg buttons.
		View row = find(page.getWindow().getDecorView(), title);
		while (row.getParent() != page.findViewById(R.id.book_detail_lv_commends))
			row = (View) row.getParent();
		row.findViewById(R.id.book_shelf_book_commend_item_btn_flower).performClick();
		waitFor(() -> "送鲜花成功".equals(ShadowToast.getTextOfLatestToast()));
		row.findViewById(R.id.book_shelf_book_commend_item_btn_egg).performClick();
		waitFor(() -> "砸鸡蛋成功".equals(ShadowToast.getTextOfLatestToast()));
		GetBookCommendDetailRequest get = new GetBookCommendDetailRequest();
		get.userkey = ann;
		get.bookcommentid = id;
		GetBookCommendDetailResponse kept = (GetBookCommendDetailResponse) send(get);
		// Server counts are read back to show that each tap was stored once.
		assertEquals(1, kept.flowercount);
		assertEquals(1, kept.eggcount);
	}

	@Test
	public void postingAReviewAsksForANicknameOn102AndALoginOn101() throws Exception {
		// Signs in with a null nickname, so the save below meets the nickname demand that the test
		// name ties to 102.
		signIn(null);
		BookDetailActivity page = bookPage("星河剑主");
		page.findViewById(R.id.shelf_book_detail_btn_more).performClick();
		BookCommendsCreateActivity create = next(page, BookCommendsCreateActivity.class);
		type(create, R.id.book_commends_create_et_title, "No name yet");
		type(create, R.id.book_commends_create_et_content, "Still worth saying.");
		create.findViewById(R.id.book_commends_create_btn_save).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("发帖前请先设置昵称", ((TextView) ask.findViewById(R.id.dialog_customer_tv_content)).getText().toString());
		// Confirming the dialog opens UserInfoActivity.
		ask.findViewById(R.id.confirm_btn).performClick();
		assertEquals(UserInfoActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

		waitFor(AppTest::quiet);
		// Replaces the in-memory user key with an unknown one, so the next save meets the 101
		// case.
		UserManager.USER.setUserKey("expired");
		create.findViewById(R.id.book_commends_create_btn_save).performClick();
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		// On 101, the create screen starts LoginActivity and is not finishing.
		assertFalse(create.isFinishing());
	}
}
