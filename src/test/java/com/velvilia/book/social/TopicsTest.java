package com.velvilia.book.social;

import static org.junit.Assert.*;

import android.app.Activity;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.DiscussActivity;
import com.velvilia.book.DiscussCreateActivity;
import com.velvilia.book.DiscussDetailActivity;
import com.velvilia.book.GirlActivity;
import com.velvilia.book.GirlCreateActivity;
import com.velvilia.book.HelpActivity;
import com.velvilia.book.HelpCreateActivity;
import com.velvilia.book.HelpDetailActivity;
import com.velvilia.book.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The discussion, help and girls' boards. */
public class TopicsTest extends SocialTest {

	/** The board lists the topics newest first; the sort "最多回复" puts the most answered first. */
	@Test
	public void browsesDiscussionBoardAndSortsIt() throws Exception {
		String[] other = reader(nick("甲"));
		topic(other[0], "有回复的话题", 1);
		// Taken right after posting, lastTopic() is this topic's id as long as nothing else was
		// posted in between.
		reply(other[0], lastTopic(), "沙发");
		signIn(nick("乙"));
		// Posted after the answered topic, so newest-first puts it above.
		topic(key(), "新话题", 1);
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "新话题");
		assertTrue(above(board, "新话题", "有回复的话题"));
		click(board, R.id.discuss_ll_sort);
		// Entry 1 of the sort drop-down. The label asserted below names it.
		pick(board, 1);
		waitFor(() -> above(board, "有回复的话题", "新话题"));
		assertEquals("最多回复", text(board, R.id.discuss_tv_sort));
	}

	/** The new topic goes to the discussion board, which reloads on return. */
	@Test
	public void postsDiscussionTopic() throws Exception {
		signIn(nick("发帖"));
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		DiscussCreateActivity create = open(board, R.id.discuss_btn_create, DiscussCreateActivity.class);
		type(create, R.id.discuss_create_et_title, "今晚读什么");
		type(create, R.id.discuss_create_et_content, "求推荐");
		click(create, R.id.discuss_create_btn_save);
		toast("发布成功");
		back(board, create);
		see(board, "今晚读什么");
	}

	/** The help board and the girls' board (shown to a reader of sex 2) list their own sections' topics. */
	@Test
	public void browsesHelpAndGirlsBoards() throws Exception {
		String[] other = reader(nick("丙"));
		// These tests use section 2 for the help board, 4 for the girls' board and 1 for the
		// discussion board.
		topic(other[0], "求一本书", 2);
		topic(other[0], "女生的话题", 4);
		// Signed in last, so she is the reader community() starts the app as.
		female(nick("丁"));
		Activity main = community();
		HelpActivity help = open(main, R.id.community_btn_help, HelpActivity.class);
		see(help, "求一本书");
		assertFalse(shows(help, "女生的话题"));
		GirlActivity girl = open(main, R.id.community_btn_girl, GirlActivity.class);
		see(girl, "女生的话题");
		assertFalse(shows(girl, "求一本书"));
	}

	/** A topic posted on the help board and one on the girls' board each show on their board. */
	@Test
	public void postsHelpAndGirlsTopics() throws Exception {
		female(nick("戊"));
		Activity main = community();
		HelpActivity help = open(main, R.id.community_btn_help, HelpActivity.class);
		post(help, open(help, R.id.help_btn_create, HelpCreateActivity.class), "求助：找书");
		GirlActivity girl = open(main, R.id.community_btn_girl, GirlActivity.class);
		// The girls' board reuses the help screens' ids (help_btn_create and help_create_*).
		post(girl, open(girl, R.id.help_btn_create, GirlCreateActivity.class), "姐妹们好");
		assertFalse(shows(help, "姐妹们好"));
	}

	private static void post(Activity board, Activity create, String title) {
		type(create, R.id.help_create_et_title, title);
		type(create, R.id.help_create_et_content, title + "！");
		click(create, R.id.help_create_btn_save);
		// back() asserts that the screen is finishing, so the test waits for the save to close it.
		waitFor(create::isFinishing);
		back(board, create);
		see(board, title);
	}

	/** A topic opens with its text and its replies, "2条评论". */
	@Test
	public void opensTopicWithReplies() throws Exception {
		String[] other = reader(nick("己"));
		topic(other[0], "带回复的话题", 1);
		String id = lastTopic();
		reply(other[0], id, "第一条回复");
		reply(other[0], id, "第二条回复");
		signIn(nick("庚"));
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "带回复的话题");
		row(board, "带回复的话题").performClick();
		DiscussDetailActivity topic = next(board, DiscussDetailActivity.class);
		see(topic, "带回复的话题的正文");
		see(topic, "2条评论");
		// Replies list newest first.
		assertTrue(above(topic, "第二条回复", "第一条回复"));
	}

	/** A reply to a help topic, then a reply to that reply, which names the reply's author and floor. */
	@Test
	public void repliesToTopicAndToReply() throws Exception {
		topic(reader(nick("辛"))[0], "怎么找书", 2);
		String me = nick("壬");
		signIn(me);
		HelpActivity board = open(community(), R.id.community_btn_help, HelpActivity.class);
		see(board, "怎么找书");
		row(board, "怎么找书").performClick();
		HelpDetailActivity topic = next(board, HelpDetailActivity.class);
		click(topic, R.id.help_detail_btn_create);
		assertTrue(shows(topic, "写评论"));
		type(topic, R.id.friends_et_content, "用搜索");
		click(topic, R.id.friends_btn_sure);
		see(topic, "用搜索");
		click(row(topic, "用搜索"), R.id.help_detail_item_btn_reply);
		see(topic, "写回复");
		type(topic, R.id.friends_et_content, "谢谢");
		click(topic, R.id.friends_btn_sure);
		// Names my nickname and floor 1, the floor of the first reply.
		see(topic, "回复" + me + "(1楼)");
		// The reply to the reply is newer, so it lists above.
		assertTrue(above(topic, "谢谢", "用搜索"));
	}

	/** A flower and an egg on a topic count on the topic and on the board behind it. */
	@Test
	public void flowerAndEggOnTopic() throws Exception {
		topic(reader(nick("癸"))[0], "评一评", 1);
		signIn(nick("子"));
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "评一评");
		row(board, "评一评").performClick();
		DiscussDetailActivity topic = next(board, DiscussDetailActivity.class);
		see(topic, "评一评的正文");
		click(topic, R.id.discuss_common_view_flower);
		// toast() clears the last toast, so the egg's toast is awaited on its own.
		toast("送鲜花成功");
		click(topic, R.id.discuss_common_view_egg);
		toast("砸鸡蛋成功");
		assertEquals("1", text(topic, R.id.discuss_common_view_tv_flower));
		assertEquals("1", text(topic, R.id.discuss_common_view_tv_egg));
		// The board behind the topic shows the new counts, with no reload step in the test.
		assertEquals("1", text(row(board, "评一评"), R.id.discuss_item_tv_flower));
		assertEquals("1", text(row(board, "评一评"), R.id.discuss_item_tv_egg));
	}

	/** A topic is reported with one of the four reasons. */
	@Test
	public void reportsTopic() throws Exception {
		topic(reader(nick("丑"))[0], "广告帖", 2);
		signIn(nick("寅"));
		HelpActivity board = open(community(), R.id.community_btn_help, HelpActivity.class);
		see(board, "广告帖");
		row(board, "广告帖").performClick();
		HelpDetailActivity topic = next(board, HelpDetailActivity.class);
		click(topic, R.id.discuss_common_view_more);
		tap(topic, "举报");
		tap(topic, "广告及垃圾信息");
		toast("已举报");
	}

	/** From my page (my avatar on the board) I delete my topic. */
	@Test
	public void deletesMyTopic() throws Exception {
		signIn(nick("卯"));
		topic(key(), "不要了", 1);
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "不要了");
		// The avatar in my row leads to my page.
		click(row(board, "不要了"), R.id.discuss_item_iv_head);
		BookFriendsActivity page = next(board, BookFriendsActivity.class);
		see(page, "不要了");
		click(row(page, "不要了"), R.id.book_friends_item_btn_delete);
		toast("已删除");
		waitFor(() -> !shows(page, "不要了"));
	}

	/** "我的话题" on the account tab opens the board filtered to my topics. */
	@Test
	public void viewsMyTopics() throws Exception {
		topic(reader(nick("辰"))[0], "别人的话题", 1);
		signIn(nick("巳"));
		topic(key(), "我自己的话题", 1);
		Activity main = community();
		click(main, R.id.tab_footer_account);
		DiscussActivity mine = open(main, R.id.account_ll_topic, DiscussActivity.class);
		see(mine, "我自己的话题");
		// The type label names the filter that the account tab chose.
		assertEquals("我的讨论贴", text(mine, R.id.discuss_tv_type));
		assertFalse(shows(mine, "别人的话题"));
	}

	/** As a guest, "我的讨论贴" asks to log in, then lists the topics of the reader who logged in. */
	@Test
	public void guestChoosingMyTopicsGetsThemAfterLogin() throws Exception {
		topic(reader(nick("午"))[0], "旁人的话题", 1);
		String name = signIn(nick("未"));
		topic(key(), "登录者的话题", 1);
		// Clearing the stored key and password makes the app start as a guest. Nothing here
		// removes the account.
		AppData.saveUserKey(RuntimeEnvironment.getApplication(), "");
		AppData.savePwd(RuntimeEnvironment.getApplication(), "");
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "旁人的话题");
		click(board, R.id.discuss_ll_type);
		// Entry 2 of the type drop-down is 我的讨论贴.
		pick(board, 2);
		LoginActivity login = next(board, LoginActivity.class);
		type(login, R.id.login_et_account, name);
		type(login, R.id.login_et_pwd, "secret1");
		click(login, R.id.login_btn);
		// Login must close itself before back() hands its result to the board.
		waitFor(login::isFinishing);
		back(board, login);
		// Both checks at once: the other reader's topic must be gone, not just mine added.
		waitFor(() -> shows(board, "登录者的话题") && !shows(board, "旁人的话题"));
	}
}
