package com.velvilia.book.social;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.DiscussActivity;
import com.velvilia.book.DiscussCreateActivity;
import com.velvilia.book.DiscussDetailActivity;
import com.velvilia.book.FriendsActivity;
import com.velvilia.book.HelpActivity;
import com.velvilia.book.HelpCreateActivity;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.UserInfoActivity;
import com.velvilia.book.dialog.CustomDialog;
import com.velvilia.book.transport.TopicEvaluateRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the community jobs rest on: board filters, owner-only delete, one flower or egg each, posting answers. */
public class RulesTest extends SocialTest {

	/** "精品" keeps the topics with three flowers, "我的讨论贴" my own, "全部" all of them again. */
	@Test
	public void typeFilterKeepsFeaturedOrMine() throws Exception {
		String[] other = reader(nick("精"));
		topic(other[0], "精品话题", 1);
		String id = lastTopic();
		topic(other[0], "普通话题", 1);
		// Three readers give one flower each, as a reader may give only one.
		for (int i = 0; i < 3; i++) {
			TopicEvaluateRequest r = new TopicEvaluateRequest();
			r.userkey = reader(nick("献花"))[0];
			r.topicid = id;
			assertTrue(send(r).isSuccess());
		}
		signIn(nick("筛选"));
		topic(key(), "我发的话题", 1);
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "普通话题");
		click(board, R.id.discuss_ll_type);
		// Item 1 is "精品", 2 is "我的讨论贴" and 0 is "全部".
		pick(board, 1);
		waitFor(() -> shows(board, "精品话题") && !shows(board, "普通话题") && !shows(board, "我发的话题"));
		// A featured topic shows its mark on the board row.
		assertTrue(row(board, "精品话题").findViewById(R.id.discuss_item_iv_jingping).isShown());
		click(board, R.id.discuss_ll_type);
		pick(board, 2);
		waitFor(() -> shows(board, "我发的话题") && !shows(board, "精品话题"));
		click(board, R.id.discuss_ll_type);
		pick(board, 0);
		waitFor(() -> shows(board, "普通话题") && shows(board, "精品话题"));
	}

	/** Only my own statuses offer delete in the feed, and another reader's page offers none on their topics. */
	@Test
	public void onlyOwnPostsOfferDelete() throws Exception {
		String[] other = reader(nick("别人"));
		topic(other[0], "别人的话题", 1);
		status(other[0], "别人的动态");
		signIn(nick("自己"));
		status(key(), "自己的动态");
		follow(key(), other[1]);
		Activity main = community();
		FriendsActivity feed = open(main, R.id.community_btn_friends, FriendsActivity.class);
		see(feed, "别人的动态");
		assertTrue(row(feed, "自己的动态").findViewById(R.id.friends_item_btn_delete).isShown());
		assertFalse(row(feed, "别人的动态").findViewById(R.id.friends_item_btn_delete).isShown());
		DiscussActivity board = open(main, R.id.community_btn_all, DiscussActivity.class);
		see(board, "别人的话题");
		click(row(board, "别人的话题"), R.id.discuss_item_iv_head);
		BookFriendsActivity page = next(board, BookFriendsActivity.class);
		see(page, "别人的话题");
		// Another reader's page offers no delete on their topics.
		assertFalse(row(page, "别人的话题").findViewById(R.id.book_friends_item_btn_delete).isShown());
	}

	/** A second flower or egg from the same reader is refused and not counted, on the board row and on the topic. */
	@Test
	public void secondFlowerOrEggIsRefused() throws Exception {
		topic(reader(nick("被评"))[0], "只能评一次", 1);
		signIn(nick("评者"));
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "只能评一次");
		click(row(board, "只能评一次"), R.id.discuss_item_btn_flower);
		toast("送鲜花成功");
		click(row(board, "只能评一次"), R.id.discuss_item_btn_flower);
		toast("您已经评价过了");
		// The refused flower leaves the count at 1.
		assertEquals("1", text(row(board, "只能评一次"), R.id.discuss_item_tv_flower));
		row(board, "只能评一次").performClick();
		DiscussDetailActivity topic = next(board, DiscussDetailActivity.class);
		see(topic, "只能评一次的正文");
		click(topic, R.id.discuss_common_view_egg);
		toast("砸鸡蛋成功");
		click(topic, R.id.discuss_common_view_egg);
		toast("您已经评价过了");
		assertEquals("1", text(topic, R.id.discuss_common_view_tv_egg));
		// The egg given on the topic's screen also shows on the board row.
		assertEquals("1", text(row(board, "只能评一次"), R.id.discuss_item_tv_egg));
	}

	/**
	 * Posting: a title over 30 characters is cut with a notice; a reader with no nickname (102) is sent to the
	 * profile screen; a guest (101), also when choosing "我的讨论贴", to the login screen.
	 */
	@Test
	public void postingNeedsNicknameAndLogin() throws Exception {
		signIn(null);
		HelpActivity help = open(community(), R.id.community_btn_help, HelpActivity.class);
		HelpCreateActivity create = open(help, R.id.help_btn_create, HelpCreateActivity.class);
		// Thirty-one characters, one over the limit.
		type(create, R.id.help_create_et_title, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
		toast("你输入的字数已经超过了限制！");
		assertEquals(30, text(create, R.id.help_create_et_title).length());
		click(create, R.id.help_create_btn_save);
		// signIn(null) leaves the reader with no nickname, so saving shows the nickname dialog
		// instead of posting.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog tips = ShadowDialog.getLatestDialog();
		assertEquals("发帖前请先设置昵称", text(tips.getWindow().getDecorView(), R.id.dialog_customer_tv_content));
		click(tips.getWindow().getDecorView(), R.id.confirm_btn);
		next(create, UserInfoActivity.class);
		// The post screen stays open under the profile screen.
		assertFalse(create.isFinishing());

		// Clearing the key and password makes the reader a guest.
		AppData.saveUserKey(RuntimeEnvironment.getApplication(), "");
		AppData.savePwd(RuntimeEnvironment.getApplication(), "");
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		click(board, R.id.discuss_ll_type);
		// A guest choosing "我的讨论贴" is sent to log in.
		pick(board, 2);
		next(board, LoginActivity.class);
		DiscussCreateActivity discuss = open(board, R.id.discuss_btn_create, DiscussCreateActivity.class);
		type(discuss, R.id.discuss_create_et_title, "游客发帖");
		click(discuss, R.id.discuss_create_btn_save);
		started(discuss, LoginActivity.class);
	}
}
