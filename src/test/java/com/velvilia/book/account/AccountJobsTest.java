/*
 * Drives the Account tab through Robolectric. Each test opens the main screen with tab, clicks
 * views by id and follows each started screen with next. It then checks shown text, toasts,
 * dialogs and values stored in AppData. Logged-out tests blank UserManager.USER's key first, and
 * accounts come from the app's own register request or from signIn. The sex setting is read before
 * and written back after every test, because two tests change it.
 */
package com.velvilia.book.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.ExperinceActivity;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.RegisterActivity;
import com.velvilia.book.TaskActivity;
import com.velvilia.book.UserInfoActivity;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.UserRegisterRequest;
import com.velvilia.book.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the Account tab: register, log in, log out, the profile card and the screens it opens. */
public class AccountJobsTest extends AppTest {
	/**
	 * The sex value found before the test; editsNicknameAndSexFromTheCard leaves it at 2, and
	 * choosesTheFemaleChannel moves it from 1 to 2.
	 */
	private int sex;

	@Before
	public void keepSex() {
		sex = AppData.sex(RuntimeEnvironment.getApplication());
	}

	@After
	public void restoreSex() {
		// JUnit runs this even after a failed assertion, so a changed setting does not carry into
		// the next test.
		AppData.saveSex(RuntimeEnvironment.getApplication(), sex);
	}

	/**
	 * Sets the text directly, without key events; unlike the type helper in BookListJobsTest, it
	 * does not idle the main looper afterwards.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A newly registered account typed into the login screen opened from the Account tab. */
	static LoginActivity typedLogin(Activity main) {
		UserRegisterRequest account = new UserRegisterRequest();
		// nanoTime modulo 100000 gives a suffix of at most five digits, so usernames vary between
		// runs; a remainder of 4821 gives member4821.
		account.username = "member" + System.nanoTime() % 100000;
		account.password = "pass123";
		account.email = "user@mail.example";
		// The account exists before the UI is touched, so the login screen only has to sign in
		// with it.
		assertTrue(send(account).isSuccess());
		main.findViewById(R.id.account_ll_login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_et_account, account.username);
		// Same password as the registration above; the caller still has to press the login button
		// itself.
		type(login, R.id.login_et_pwd, "pass123");
		return login;
	}

	static Activity tab(int id) throws Exception {
		Activity main = launch();
		main.findViewById(id).performClick();
		// Draining the main looper lets the work posted by the tab click run before the caller
		// inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static boolean shows(Activity a, String text) {
		// List.contains compares with equals, so only a text equal to the whole string counts; a
		// nickname without its " Lv.1" suffix does not match a card that shows both.
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	static List<String> dialogTexts() {
		// Reads whatever dialog was shown last, so call it right after the action that opens the
		// expected dialog.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void registersAfterATooShortPasswordAndIsLoggedIn() throws Exception {
		// Clears a key left by earlier tests; as logsOut shows, an empty key goes with the login
		// row being shown.
		UserManager.USER.setUserKey("");
		Activity main = tab(R.id.tab_footer_account);
		main.findViewById(R.id.account_ll_login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.login_btn_register).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.register_et_account, "newbie" + System.nanoTime() % 100000);
		// Three characters is fewer than the 6 to 12 the error text asks for, so the first submit
		// shows the error dialog instead of registering.
		type(register, R.id.register_et_pwd, "abc");
		register.findViewById(R.id.register_btn).performClick();
		assertTrue(dialogTexts().contains("密码，请输入6-12位英文或数字"));
		// The error dialog's confirm button closes it before the second attempt.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		type(register, R.id.register_et_pwd, "abc123");
		register.findViewById(R.id.register_btn).performClick();
		waitFor(register::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// The register screen's result code is passed to the login screen by hand, and the login
		// screen is expected to finish on receiving it.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
		waitFor(login::isFinishing);
		// A fresh account has no nickname, so the card shows 未设置 at level 1.
		waitFor(() -> shows(main, "未设置 Lv.1"));
	}

	@Test
	public void logsInWithTheRememberedPassword() throws Exception {
		UserManager.USER.setUserKey("");
		Activity main = tab(R.id.tab_footer_account);
		LoginActivity login = typedLogin(main);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertTrue(Util.hasLogin(login));
		// The key held in memory by UserManager must equal the one persisted in AppData.
		assertEquals(UserManager.getUserKey(), AppData.UserKey(login));
		waitFor(() -> shows(main, "未设置 Lv.1"));
	}

	@Test
	public void logsInWithoutSavingThePassword() throws Exception {
		UserManager.USER.setUserKey("");
		Activity main = tab(R.id.tab_footer_account);
		LoginActivity login = typedLogin(main);
		// Toggling the save-password button before logging in keeps the stored password empty,
		// while the key is still saved.
		login.findViewById(R.id.login_btn_save_pwd).performClick();
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> shows(main, "未设置 Lv.1"));
		assertEquals("", AppData.Pwd(login));
		assertEquals(UserManager.getUserKey(), AppData.UserKey(login));
	}

	@Test
	public void logsOut() throws Exception {
		signIn("离开的人");
		Activity main = tab(R.id.tab_footer_account);
		waitFor(() -> shows(main, "离开的人 Lv.1"));
		// The switch button logs out in place: the login row replaces the profile scroll view, and
		// the key becomes empty.
		main.findViewById(R.id.account_btn_switch).performClick();
		assertTrue(main.findViewById(R.id.account_ll_login).isShown());
		assertFalse(main.findViewById(R.id.account_sv).isShown());
		assertFalse(Util.hasLogin(main));
		assertEquals("", UserManager.getUserKey());
	}

	@Test
	public void profileCardShowsNameLevelAndExperience() throws Exception {
		signIn("看书人");
		Activity main = tab(R.id.tab_footer_account);
		waitFor(() -> shows(main, "看书人 Lv.1"));
		// A new account starts at 0 of the 100 points needed for the next level.
		assertTrue(shows(main, "升级经验：0/100"));
	}

	@Test
	public void editsNicknameAndSexFromTheCard() throws Exception {
		signIn("旧名字");
		Activity main = tab(R.id.tab_footer_account);
		waitFor(() -> shows(main, "旧名字 Lv.1"));
		main.findViewById(R.id.account_ll_basic_info).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		// The edit screen opens prefilled with the current nickname.
		assertEquals("旧名字", ((EditText) info.findViewById(R.id.user_info_et_nickname)).getText().toString());
		String name = "新名字" + System.nanoTime() % 1000;
		type(info, R.id.user_info_et_nickname, name);
		info.findViewById(R.id.user_info_rb_female).performClick();
		info.findViewById(R.id.user_info_btn_save).performClick();
		waitFor(info::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shows(main, name + " Lv.1"));
		// Choosing the female radio button stores 2.
		assertEquals(2, AppData.sex(main));
	}

	@Test
	public void experienceScreenShowsLevelAndProgress() throws Exception {
		signIn("攒经验");
		Activity main = tab(R.id.tab_footer_account);
		waitFor(() -> shows(main, "攒经验 Lv.1"));
		main.findViewById(R.id.account_ll_experince).performClick();
		ExperinceActivity exp = next(main, ExperinceActivity.class);
		assertTrue(shows(exp, "Lv.1"));
		assertTrue(shows(exp, "升级经验：0/100"));
	}

	@Test
	public void taskScreenShowsSignIns() throws Exception {
		signIn("做任务");
		Activity main = tab(R.id.tab_footer_account);
		waitFor(() -> shows(main, "做任务 Lv.1"));
		main.findViewById(R.id.account_ll_task).performClick();
		TaskActivity task = next(main, TaskActivity.class);
		// A new account has no sign-ins, so the total reads 0 days and the status reads 尚未签到.
		assertTrue(shows(task, "累计签到：0天"));
		assertTrue(shows(task, "尚未签到"));
	}

	@Test
	public void sharesTheAppByCopyingTextAndLink() throws Exception {
		signIn("分享者");
		Activity main = tab(R.id.tab_footer_account);
		waitFor(() -> shows(main, "分享者 Lv.1"));
		main.findViewById(R.id.account_ll_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// The share dialog shows the app link. Copying puts text ending in a space plus that link
		// on the clipboard, shows a toast and closes the dialog.
		assertTrue(dialogTexts().contains("http://www.velvilia.example/book"));
		share.findViewById(R.id.dialog_share_btn_copy).performClick();
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(cm.getText().toString().endsWith(" http://www.velvilia.example/book"));
		assertEquals("复制成功！去粘贴并分享吧～", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isShowing());
	}

	@Test
	public void choosesTheFemaleChannel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Starts from 1, which the recommend tab labels 男生.
		AppData.saveSex(app, 1);
		Activity main = tab(R.id.tab_footer_recommend);
		TextView label = (TextView) main.findViewById(R.id.recomm_tv_sex);
		assertEquals("男生", label.getText().toString());
		main.findViewById(R.id.recomm_btn_sex).performClick();
		// Opening the menu alone leaves the stored value unchanged.
		assertEquals(1, AppData.sex(app));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The ListView is taken as child 1 of the popup's content view, so the cast depends on
		// that layout order.
		ListView items = (ListView) ((ViewGroup) menu.getContentView()).getChildAt(1);
		// Item position 1 is the female channel, stored as 2 and labelled 女生.
		shadowOf(items).performItemClick(1);
		assertEquals(2, AppData.sex(app));
		assertEquals("女生", label.getText().toString());
	}
}
