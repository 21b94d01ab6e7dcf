package com.velvilia.book.social;

import static org.junit.Assert.*;

import android.app.Activity;

import com.book.myks.R;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.DiscussActivity;
import com.velvilia.book.DiscussDetailActivity;
import com.velvilia.book.FriendsActivity;
import com.velvilia.book.FriendsCreateActivity;
import com.velvilia.book.FriendsDetailActivity;
import com.velvilia.book.FriendsListActivity;
import com.velvilia.book.controls.ListViewForScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The friends' feed, statuses, following and readers' pages. */
public class FriendsTest extends SocialTest {

	/** Signs in a reader who follows the given one, and opens the friends' feed. */
	private static FriendsActivity feed(String me, String[] followed) throws Exception {
		signIn(me);
		// reader() arrays give [0], the key posts go under, and [1], the value follow() takes.
		if (followed != null)
			follow(key(), followed[1]);
		return open(community(), R.id.community_btn_friends, FriendsActivity.class);
	}

	/** Taps "评论" or "转发" in the menu of a status row. */
	private static void menu(Activity a, String status, String item) {
		// The status row's "commend" button opens a popup holding "评论" and "转发".
		click(row(a, status), R.id.friends_item_btn_commend);
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
	}

	/** The feed, under my name, shows the statuses of the readers I follow and not of others. */
	@Test
	public void viewsFriendsFeed() throws Exception {
		String[] other = reader(nick("关注的人"));
		status(other[0], "他的动态");
		status(reader(nick("陌生人"))[0], "陌生人的动态");
		String me = nick("我");
		FriendsActivity feed = feed(me, other);
		see(feed, "他的动态");
		assertEquals(me, text(feed, R.id.friends_tv_name));
		assertFalse(shows(feed, "陌生人的动态"));
	}

	/** A status posted from the feed shows in it on return. */
	@Test
	public void postsStatus() throws Exception {
		FriendsActivity feed = feed(nick("发动态"), null);
		FriendsCreateActivity create = open(feed, R.id.friends_list_btn_create, FriendsCreateActivity.class);
		type(create, R.id.friends_create_et_title, "新动态");
		type(create, R.id.friends_create_et_content, "今天读完了一本书");
		click(create, R.id.friends_create_btn_save);
		toast("发布成功");
		back(feed, create);
		see(feed, "今天读完了一本书");
	}

	/** A comment on a status, then a reply to that comment, named after its author. */
	@Test
	public void commentsAndRepliesOnStatus() throws Exception {
		String[] other = reader(nick("作者"));
		status(other[0], "一起读书吗");
		String me = nick("评论者");
		FriendsActivity feed = feed(me, other);
		see(feed, "一起读书吗");
		menu(feed, "一起读书吗", "评论");
		type(feed, R.id.friends_et_content, "好啊");
		click(feed, R.id.friends_btn_sure);
		toast("发布成功");
		// A comment shows as "name : text".
		see(feed, me + " : 好啊");
		ListViewForScrollView comments = (ListViewForScrollView) row(feed, "一起读书吗").findViewById(R.id.friends_item_lvsv);
		// Tapping the first comment makes the next post a reply to it.
		shadowOf(comments).performItemClick(0);
		type(feed, R.id.friends_et_content, "几点");
		click(feed, R.id.friends_btn_sure);
		// A reply reads "replier 回复 author: text". Here both are me.
		see(feed, me + " 回复 " + me + ": 几点");
	}

	/** A flower and an egg on a status count on its row. */
	@Test
	public void flowerAndEggOnStatus() throws Exception {
		String[] other = reader(nick("花"));
		status(other[0], "送我花吧");
		FriendsActivity feed = feed(nick("蛋"), other);
		see(feed, "送我花吧");
		click(row(feed, "送我花吧"), R.id.friends_item_btn_flower);
		toast("送鲜花成功");
		click(row(feed, "送我花吧"), R.id.friends_item_btn_egg);
		toast("砸鸡蛋成功");
		// One flower and one egg each count 1.
		assertEquals("1", text(row(feed, "送我花吧"), R.id.friends_item_tv_flower));
		assertEquals("1", text(row(feed, "送我花吧"), R.id.friends_item_tv_egg));
	}

	/** A forwarded status shows among my own statuses. */
	@Test
	public void forwardsStatus() throws Exception {
		String[] other = reader(nick("原作"));
		status(other[0], "值得转发");
		FriendsActivity feed = feed(nick("转发者"), other);
		see(feed, "值得转发");
		menu(feed, "值得转发", "转发");
		toast("已转发");
		// My own avatar opens my statuses, where the forward shows.
		FriendsDetailActivity mine = open(feed, R.id.friends_iv_head, FriendsDetailActivity.class);
		see(mine, "值得转发");
	}

	/** My status is deleted after the confirmation. */
	@Test
	public void deletesMyStatus() throws Exception {
		signIn(nick("删动态"));
		status(key(), "发错了");
		FriendsActivity feed = open(community(), R.id.community_btn_friends, FriendsActivity.class);
		see(feed, "发错了");
		click(row(feed, "发错了"), R.id.friends_item_btn_delete);
		// Delete asks first. The status goes only once the tips dialog is confirmed.
		confirm(feed, "TipsFragmentDialog", R.id.dialog_customer_tips_btn_save);
		toast("已删除");
		assertFalse(shows(feed, "发错了"));
	}

	/** A reader's avatar in the feed opens that reader's statuses and counts. */
	@Test
	public void viewsOneReadersStatuses() throws Exception {
		String name = nick("被看的人");
		String[] other = reader(name);
		status(other[0], "只属于他");
		signIn(nick("看的人"));
		status(key(), "我的动态");
		follow(key(), other[1]);
		FriendsActivity feed = open(community(), R.id.community_btn_friends, FriendsActivity.class);
		see(feed, "只属于他");
		click(row(feed, "只属于他"), R.id.friends_item_iv_head);
		FriendsDetailActivity page = next(feed, FriendsDetailActivity.class);
		see(page, "只属于他");
		assertFalse(shows(page, "我的动态"));
		assertEquals(name, text(page, R.id.friends_detail_tv_title));
		waitFor(() -> "1".equals(text(page, R.id.friends_tv_fans)));
	}

	/** The readers I follow, sorted by the pinyin of their names. */
	@Test
	public void viewsFollowingList() throws Exception {
		String wang = nick("王"), li = nick("李");
		String[] w = reader(wang), l = reader(li);
		signIn(nick("粉丝"));
		follow(key(), w[1]);
		follow(key(), l[1]);
		FriendsActivity feed = open(community(), R.id.community_btn_friends, FriendsActivity.class);
		FriendsListActivity list = open(feed, R.id.friends_btn_list, FriendsListActivity.class);
		see(list, wang);
		// 李 (li) comes before 王 (wang) in pinyin order.
		assertTrue(above(list, li, wang));
	}

	/** A topic author's avatar opens the reader's page with counts and topics; a topic opens from it. */
	@Test
	public void viewsReadersPage() throws Exception {
		String name = nick("书友");
		String[] other = reader(name);
		topic(other[0], "书友的话题", 1);
		signIn(nick("访客"));
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "书友的话题");
		click(row(board, "书友的话题"), R.id.discuss_item_iv_head);
		BookFriendsActivity page = next(board, BookFriendsActivity.class);
		see(page, name + " Lv.1");
		see(page, "书友的话题");
		// 0 fans, as the visitor does not follow this reader.
		waitFor(() -> "0".equals(text(page, R.id.book_friends_tv_fans)));
		row(page, "书友的话题").performClick();
		next(page, DiscussDetailActivity.class);
		// The reader's page closes once the topic opens.
		assertTrue(page.isFinishing());
	}

	/** On a followed reader's page the button reads "取消关注"; it unfollows, then follows again. */
	@Test
	public void unfollowsAndFollowsReader() throws Exception {
		String[] other = reader(nick("大神"));
		topic(other[0], "大神的话题", 1);
		signIn(nick("追随者"));
		follow(key(), other[1]);
		DiscussActivity board = open(community(), R.id.community_btn_all, DiscussActivity.class);
		see(board, "大神的话题");
		click(row(board, "大神的话题"), R.id.discuss_item_iv_head);
		BookFriendsActivity page = next(board, BookFriendsActivity.class);
		see(page, "取消关注");
		click(page, R.id.book_friends_btn_follow);
		toast("已取消关注");
		assertTrue(shows(page, "加关注"));
		click(page, R.id.book_friends_btn_follow);
		toast("已关注");
		assertTrue(shows(page, "取消关注"));
	}
}
