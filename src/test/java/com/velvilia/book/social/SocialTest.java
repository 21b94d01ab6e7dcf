package com.velvilia.book.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.AddDynamicRequest;
import com.velvilia.book.transport.AddTopicRequest;
import com.velvilia.book.transport.GetTopicListRequest;
import com.velvilia.book.transport.GetTopicListResponse;
import com.velvilia.book.transport.GetUserDetailRequest;
import com.velvilia.book.transport.ReplyTopicRequest;
import com.velvilia.book.transport.SetAttentionRequest;
import com.velvilia.book.transport.UpdateUserRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Small steps a reader takes on the community screens, shared by the topic and friends tests. */
abstract class SocialTest extends AppTest {

	/** A new reader, signed in on the server (not yet in the app): { userkey, userid }. */
	static String[] reader(String nick) {
		signIn(nick);
		GetUserDetailRequest r = new GetUserDetailRequest();
		r.userkey = key();
		send(r);
		// The id is read from UserManager only after the detail request has gone out. The key is
		// the one signIn left in AppData.
		return new String[] { r.userkey, UserManager.getUserId() };
	}

	/** The userkey of the reader signed in last. */
	static String key() {
		return AppData.UserKey(RuntimeEnvironment.getApplication());
	}

	/**
	 * Appends the clock's last five digits or fewer, e.g. 甲48213, so runs don't reuse names. Two
	 * calls can still draw the same suffix.
	 */
	static String nick(String name) {
		return name + System.nanoTime() % 100000;
	}

	/** Signs in as a new reader with a nickname who has set sex 2 (the girls' board shows only then). */
	static void female(String nick) {
		signIn(nick);
		UpdateUserRequest r = new UpdateUserRequest();
		r.userkey = key();
		r.nickname = nick;
		r.sex = 2;
		assertTrue(send(r).isSuccess());
	}

	/**
	 * Starts the app as the signed-in reader (or a guest) and opens the community tab once the app has loaded the
	 * profile (a reader made with reader() already has an id, of the test's own asking).
	 */
	static Activity community() throws Exception {
		Activity main = launch();
		// A guest has an empty key and no profile to wait for.
		if (AppData.UserKey(main).length() > 0)
			waitFor(() -> UserManager.getUserId().length() > 0 && quiet());
		click(main, R.id.tab_footer_community);
		return main;
	}

	/** The id of the newest topic on the server. */
	static String lastTopic() {
		GetTopicListRequest r = new GetTopicListRequest();
		// Empty key and id ask for no reader's topics in particular. Page 1 of size 1 holds only
		// the first topic listed.
		r.userkey = r.userid = "";
		r.page = r.size = 1;
		// Fails on get(0) when the server has no topic at all.
		return ((GetTopicListResponse) send(r)).topicList.get(0).getTopicid();
	}

	static void reply(String key, String topicid, String text) {
		ReplyTopicRequest r = new ReplyTopicRequest();
		r.userkey = key;
		r.topicid = topicid;
		r.content = text;
		assertTrue(send(r).isSuccess());
	}

	static void topic(String key, String title, int section) {
		AddTopicRequest r = new AddTopicRequest();
		r.userkey = key;
		r.title = title;
		// The body is the title plus 的正文, which the detail-screen tests look for.
		r.content = title + "的正文";
		r.sectionid = section;
		r.votecontent = "";
		assertTrue(send(r).isSuccess());
	}

	static void status(String key, String text) {
		AddDynamicRequest r = new AddDynamicRequest();
		r.userkey = key;
		r.title = text;
		r.content = text;
		assertTrue(send(r).isSuccess());
	}

	static void follow(String key, String userid) {
		SetAttentionRequest r = new SetAttentionRequest();
		r.userkey = key;
		r.userid = userid;
		r.attention = 1;
		assertTrue(send(r).isSuccess());
	}

	static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	static void click(View in, int id) {
		in.findViewById(id).performClick();
		// Runs what the click queued on the main looper, so the caller sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		click(from, id);
		return next(from, cls);
	}

	/** Types the text key by key, the cursor following it. */
	static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.setText("");
		field.setSelection(0);
		// One append per char fires text watchers once per key, as typing does.
		for (char c : text.toCharArray())
			field.getText().append(c);
	}

	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
	}

	/** Both texts show, the first one above the second. */
	static boolean above(Activity a, String first, String second) {
		List<String> t = texts(a.getWindow().getDecorView());
		// Texts must match whole here, unlike shows(). A missing second text gives indexOf -1, so
		// the check fails. Only first occurrences count.
		return t.contains(first) && t.indexOf(first) < t.indexOf(second);
	}

	/** The text shows, and the screen has every answer it asked for. */
	static void see(Activity a, String text) {
		waitFor(() -> shows(a, text) && quiet());
	}

	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so that a later toast() of the same text waits for a new toast.
		ShadowToast.reset();
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits until the screen has started the next one, then starts it. */
	static <T extends Activity> T started(Activity from, Class<T> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** Taps the last shown view in the window that reads the text (action sheets, buttons). */
	static void tap(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Hidden views drop out, so a text that also sits on a hidden view doesn't count.
		found.removeIf(v -> !v.isShown());
		assertTrue("no " + text, found.size() > 0);
		found.get(found.size() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** The list row (RecyclerView stand-in: rows are its children) that shows the text. */
	static View row(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue("no " + text, found.size() > 0);
		View v = found.get(0);
		// The first match is used. Text that sits in no RecyclerView ends the walk in an
		// exception.
		while (!(v.getParent() instanceof RecyclerView))
			v = (View) v.getParent();
		return v;
	}

	/** Chooses an entry of the filter drop-down. */
	static void pick(FragmentActivity a, int pos) {
		// Null until the drop-down has been opened by a click. The tag must be the one the screen
		// shows it under.
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CategoryMoreFragmentDialog");
		shadowOf((ListView) d.getDialog().findViewById(R.id.dialog_category_more_lv)).performItemClick(pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of a fragment dialog. */
	static void confirm(FragmentActivity a, String tag, int button) {
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of a finished screen back to the one that started it. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Passes the child's starting intent as the request, with the result code and data the
		// child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
