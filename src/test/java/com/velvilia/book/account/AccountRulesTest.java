/*
 * Tests the login form's checks on account and password, and how the app reacts to two kinds of
 * server answer: an unknown user, and a user key the server no longer accepts. They also test the
 * prompt that blocks posting until a nickname is set. The navigation and text helpers come from
 * AccountJobsTest, and the login and activity helpers come from AppTest.
 */
package com.velvilia.book.account;

import static com.velvilia.book.account.AccountJobsTest.dialogTexts;
import static com.velvilia.book.account.AccountJobsTest.shows;
import static com.velvilia.book.account.AccountJobsTest.tab;
import static com.velvilia.book.account.AccountJobsTest.type;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.book.myks.R;
import com.velvilia.book.AppTest;
import com.velvilia.book.HelpActivity;
import com.velvilia.book.HelpCreateActivity;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.UserInfoActivity;
import com.velvilia.book.manager.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account and password checks of the login form, and the answers 101 and 102 of the server. */
public class AccountRulesTest extends AppTest {

	/**
	 * These are the exact dialog texts the form shows for a bad account and for a bad password.
	 */
	static final String ACCOUNT = "账号，请输入6-12位英文或数字", PASSWORD = "密码，请输入6-12位英文或数字";

	@Test
	public void accountAndPasswordChecksSayWhatIsWrong() throws Exception {
		UserManager.USER.setUserKey("");
		Activity main = tab(R.id.tab_footer_account);
		main.findViewById(R.id.account_ll_login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		// Each row is account, password and the expected message. The accounts are 5 characters
		// (too short), 21 characters (too long), one with a hyphen and one in Chinese characters.
		// reader_01 passes the account check, so the last two rows test only the password, which
		// is 5 digits and then 21 digits.
		String[][] cases = { { "abc12", "secret1", ACCOUNT }, { "abcdefghij0123456789x", "secret1", ACCOUNT },
				{ "reader-01", "secret1", ACCOUNT }, { "读者一二三四", "secret1", ACCOUNT }, { "reader_01", "12345", PASSWORD },
				{ "reader_01", "123456789012345678901", PASSWORD } };
		for (String[] c : cases) {
			type(login, R.id.login_et_account, c[0]);
			type(login, R.id.login_et_pwd, c[1]);
			login.findViewById(R.id.login_btn).performClick();
			assertTrue(c[0] + "/" + c[1], dialogTexts().contains(c[2]));
			// Dismissing the dialog here makes dialogTexts read the next case's dialog and not
			// this one's.
			ShadowDialog.getLatestDialog().dismiss();
		}
		type(login, R.id.login_et_account, "nobody_" + System.nanoTime() % 100000);
		// A 20-digit password gets past the form's check, unlike the 21-digit case above, so the
		// request reaches the stub server, and its answer shows as a toast.
		type(login, R.id.login_et_pwd, "12345678901234567890");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anExpiredKeySendsToLogin() throws Exception {
		signIn("过期的人");
		Activity main = tab(R.id.tab_footer_account);
		// Waiting for quiet as well as the card means no earlier request, sent with the good key,
		// is still in flight when the key is swapped.
		waitFor(() -> shows(main, "过期的人 Lv.1") && quiet());
		UserManager.USER.setUserKey("expired");
		main.findViewById(R.id.account_ll_basic_info).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		info.findViewById(R.id.user_info_btn_save).performClick();
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		// The save button must be enabled again after the refused request.
		assertTrue(info.findViewById(R.id.user_info_btn_save).isEnabled());
		next(info, LoginActivity.class);
	}

	@Test
	public void postingWithoutNicknameSendsToTheProfileScreen() throws Exception {
		// With a null nickname the account has no nickname, which is the case this test needs.
		signIn(null);
		Activity main = tab(R.id.tab_footer_community);
		main.findViewById(R.id.community_btn_help).performClick();
		HelpActivity help = next(main, HelpActivity.class);
		help.findViewById(R.id.help_btn_create).performClick();
		HelpCreateActivity create = next(help, HelpCreateActivity.class);
		type(create, R.id.help_create_et_title, "求一本好书");
		type(create, R.id.help_create_et_content, "想看武侠");
		create.findViewById(R.id.help_create_btn_save).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("发帖前请先设置昵称"));
		assertTrue(dialogTexts().contains("提示"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		next(create, UserInfoActivity.class);
	}
}
