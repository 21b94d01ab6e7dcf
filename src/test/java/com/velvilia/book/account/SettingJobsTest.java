/*
 * Tests the Settings screen reached from the Account tab, namely the image cache, the chapter
 * preloading switch, cached books and feedback, and also the update offer shown when the app
 * starts. The tests put files or state in place first, work the screens through AppTest and
 * Robolectric shadows, and then check the result on disk, in AppData or in the intents that were
 * started. settings() is the shared way in, and it opens a fresh main activity each time it is
 * called.
 */
package com.velvilia.book.account;

import static com.velvilia.book.account.AccountJobsTest.shows;
import static com.velvilia.book.account.AccountJobsTest.tab;
import static com.velvilia.book.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.book.myks.R;
import com.velvilia.book.ApkDownloadActivity;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookCacheMagActivity;
import com.velvilia.book.FeedBackActivity;
import com.velvilia.book.SettingActivity;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Consts;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings reached from the Account tab, and the update prompt at start. */
public class SettingJobsTest extends AppTest {

	/**
	 * Each call launches a new main activity, so two calls in one test give two separate Settings
	 * screens.
	 */
	static SettingActivity settings() throws Exception {
		Activity main = tab(R.id.tab_footer_account);
		main.findViewById(R.id.account_btn_setting).performClick();
		return next(main, SettingActivity.class);
	}

	@Test
	public void clearsTheImageCache() throws Exception {
		// Asks the image loader for the cache file of a cover URL and writes 200 KiB into it, so
		// clearing has something real to remove.
		File cached = ImageLoader.getInstance().getDiscCache().get("http://img.velvilia.example/cover.jpg");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[200 * 1024]);
		}
		SettingActivity settings = settings();
		settings.findViewById(R.id.setting_ll_net_cache).performClick();
		assertEquals("已清空", ShadowToast.getTextOfLatestToast());
		// After clearing, the cache size shown on the screen is 0M.
		assertTrue(shows(settings, "0M"));
		assertFalse(cached.exists());
	}

	@Test
	public void switchesChapterPreloading() throws Exception {
		SettingActivity settings = settings();
		CompoundButton sw = (CompoundButton) settings.findViewById(R.id.setting_sw);
		boolean was = AppData.preLoad(settings);
		assertEquals(was, sw.isChecked());
		sw.performClick();
		assertEquals(!was, AppData.preLoad(settings));
		// A second Settings screen is opened to show that the new value was saved, not only kept
		// in the first screen's switch.
		sw = (CompoundButton) settings().findViewById(R.id.setting_sw);
		assertEquals(!was, sw.isChecked());
		// The second click puts the setting back to what it was before, so later tests and runs
		// start from the same value.
		sw.performClick();
		assertEquals(was, AppData.preLoad(settings));
	}

	@Test
	public void deletesACachedBook() throws Exception {
		Activity main = tab(R.id.tab_footer_account);
		BooksModel book = new BooksModel();
		book.setBookId("1");
		book.setBookName("星河剑主");
		// Opening the book in the reader with false is what creates its cached copy, whose config
		// file is checked at the end.
		Util.OpenReaderBook(main, book, false);
		main.findViewById(R.id.account_btn_setting).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		settings.findViewById(R.id.setting_ll_book_cache).performClick();
		BookCacheMagActivity cache = next(settings, BookCacheMagActivity.class);
		ListView list = (ListView) cache.findViewById(R.id.book_cache_mag_lv);
		int row = 0;
		// Searches for the row of book 1. If no row has that id, getItemAtPosition runs past the
		// end and the test fails there.
		while (!((BooksModel) list.getItemAtPosition(row)).getBookId().equals("1"))
			row++;
		((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.book_cache_cb)).performClick();
		cache.findViewById(R.id.book_cache_mag_btn_delete).performClick();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		// The config file named after the book id is gone once the book is deleted.
		assertFalse(new File(Consts.BOOKS_CONFIGPATH + "1").exists());
	}

	@Test
	public void sendsFeedback() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.setting_ll_advice).performClick();
		FeedBackActivity feedback = next(settings, FeedBackActivity.class);
		type(feedback, R.id.feed_back_et_title, "夜间模式");
		type(feedback, R.id.feed_back_et_content, "希望加一个夜间模式");
		feedback.findViewById(R.id.feed_back_btn_save).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offersTheNewerVersionAndInstallsItsDownload() throws Exception {
		FragmentActivity main = (FragmentActivity) launch();
		// The update offer is a tagged DialogFragment shown by the main activity as it starts, so
		// it is found by its tag and not in the window's views.
		DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TipsFragmentDialog");
		assertTrue(texts(prompt.getView()).contains("有新版本，是否现在升级？"));
		prompt.getView().findViewById(R.id.dialog_customer_tips_btn_save).performClick();
		ApkDownloadActivity download = next(main, ApkDownloadActivity.class);
		ShadowDownloadManager dm = shadowOf((DownloadManager) download.getSystemService(DownloadManager.class));
		// The newest request is the last one, at index count minus 1.
		DownloadManager.Request request = dm.getRequest(dm.getRequestCount() - 1);
		assertEquals("http://download.velvilia.example/book.apk", shadowOf(request).getUri().toString());
		File apk = new File(shadowOf(request).getDestination().getPath());
		assertEquals(new File(Consts.BOOKS_DOWNLOADPATH, "book.apk"), apk);
		// Creates an empty file at the download path, so the finished-download broadcast finds a
		// file to install.
		new FileOutputStream(apk).close();
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Idling runs the broadcast receiver, which is what starts the install intent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the same absolute path the download was written to.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}
}
