/*
 * Drives the reading screen end to end. Each test signs in a fresh reader and opens a book, either
 * from the shelf tab or from the recommend tab's book page, then works the reader's tagged buttons
 * and dialogs. fromShelf and fromBookPage both clear the book's local folder before launching, so
 * files written by earlier tests are gone; fromShelf then writes the starting progress. The static
 * helpers read the reader's layout by position: the root's first child is the chapter name, and
 * its second is a ScrollView holding the body text. Assertions then check the screen, the book's
 * files, broadcasts and toasts.
 */
package com.velvilia.book.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.AppTest;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.util.Consts;
import com.velvilia.book.util.Util;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The reading screen, opened from a shelf book or the book page, against the stub server's chapters. */
public class ReaderTest extends AppTest {
	/**
	 * Main activity of the last launch, kept so a test can still read the shelf screen after the
	 * reader has opened over it.
	 */
	Activity main;

	@Test
	public void shelfBookOpensAtSavedChapterAndMovesOn() throws Exception {
		// Progress "1" opens the second chapter, so the saved value is a zero-based chapter index;
		// after one step on, the file is expected to hold "2" for the third chapter.
		FBReader fb = fromShelf("3", "江湖夜雨", "1");
		waitFor(() -> body(fb).startsWith("客人说，二十年前"));
		assertEquals("第二章 旧案", name(fb));
		click(fb, "下一章");
		waitFor(() -> body(fb).startsWith("十年后"));
		assertEquals("第三章 灯下", name(fb));
		assertEquals("2", Util.readTxtFile(Consts.BOOKS_CONFIGPATH + "3/progress.txt").trim());
		// Takes the last broadcast with this action, because reduce keeps the later of each pair;
		// get() throws if no such broadcast was sent.
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.velvilia.book.read.retetion".equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals("3", read.getStringExtra("bookid"));
		// 200/3 is 66.666…, checked with 0.01 of slack; the shelf is then expected to show the
		// same share rounded to one decimal, 已读66.7%.
		assertEquals(200f / 3, read.getFloatExtra("retetion", 0), 0.01);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("已读66.7%"));
	}

	@Test
	public void settingsChangeFontBackgroundAndPageTurn() throws Exception {
		FBReader fb = fromBookPage("1", "星河剑主");
		// The body view is looked up once and kept, so the size check below sees the same view the
		// settings dialog resizes.
		TextView body = (TextView) ((ScrollView) root(fb).getChildAt(1)).getChildAt(0);
		float size = body.getTextSize();
		click(fb, "设置");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_reading_iv_font_add).performClick();
		assertTrue(body.getTextSize() > size);
		d.findViewById(R.id.dialog_reading_iv_bg_3).performClick();
		// Opaque ARGB colour the third background choice is expected to give; the cast fails if
		// the root's background is not a plain ColorDrawable.
		assertEquals(0xffd1deef, ((ColorDrawable) root(fb).getBackground()).getColor());
		List<String> modes = Arrays.asList("仿真翻页", "左右平移", "上下平移");
		click(fb, "设置");
		// The label is read from a freshly opened settings dialog each time, because flipType
		// reads whichever dialog opened last.
		String mode = flipType();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reading_ll_flip).performClick();
		click(fb, "设置");
		// Each tap moves one step round the list and wraps: from 上下平移 at index 2, (2 + 1) % 3 is
		// 0, so 仿真翻页 is expected.
		assertEquals(modes.get((modes.indexOf(mode) + 1) % 3), flipType());
	}

	@Test
	public void contentsOpenTappedChapter() throws Exception {
		FBReader fb = fromBookPage("1", "星河剑主");
		waitFor(() -> body(fb).length() > 0);
		click(fb, "目录");
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "第三章 出镇");
		waitFor(() -> body(fb).startsWith("三日后"));
		assertEquals("第三章 出镇", name(fb));
	}

	@Test
	public void changeSourceReloadsChapterFromOtherSite() throws Exception {
		FBReader fb = fromBookPage("1", "星河剑主");
		waitFor(() -> body(fb).startsWith("小镇的铁匠铺"));
		click(fb, "换源");
		Dialog d = ShadowDialog.getLatestDialog();
		// Both source rows must be listed before tapping, since the dialog's list fills only after
		// the dialog is shown.
		waitFor(() -> texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("本站", "墨香书屋")));
		tap(d.getWindow().getDecorView(), "墨香书屋");
		waitFor(() -> body(fb).startsWith("小镇铁匠铺后有口枯井"));
	}

	@Test
	public void errorReportIsSent() throws Exception {
		FBReader fb = fromBookPage("1", "星河剑主");
		waitFor(() -> body(fb).length() > 0);
		click(fb, "报错");
		// The report dialog is an AlertDialog whose only text field is found by class, not by id.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText("错别字");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadFromReaderWritesChapters() throws Exception {
		FBReader fb = fromShelf("4", "刀客行", "0");
		click(fb, "下载");
		waitFor(() -> "已下载".equals(ShadowToast.getTextOfLatestToast()));
		String dir = Consts.BOOKS_CONFIGPATH + "4/";
		// Checks the saved chapter list by its raw JSON text for the last chapter id.
		assertTrue(Util.readTxtFile(dir + "chapters.txt").contains("\"chapterid\":\"403\""));
		// Ids 401 to 403 inclusive; each downloaded chapter is expected as its own .html file
		// named by its id.
		for (int c = 401; c <= 403; c++) assertTrue(new File(dir + c + ".html").exists());
	}

	@Test
	public void preLoadFetchesNextChapterAhead() throws Exception {
		AppData.savePreLoad(RuntimeEnvironment.getApplication(), true);
		FBReader fb = fromBookPage("1", "星河剑主");
		// Waits for quiet() as well, so work started while preloading is on has settled before
		// preloading is switched off.
		waitFor(() -> body(fb).length() > 0 && quiet());
		AppData.savePreLoad(fb, false);
		click(fb, "下一章");
		// No wait here: the second chapter must already be shown, which holds only if it was
		// fetched ahead.
		assertTrue(body(fb).startsWith("夜里，断剑忽然飞起"));
		waitFor(() -> quiet());
		click(fb, "下一章");
		// With preloading off, the third chapter is expected to show an empty body until its fetch
		// completes.
		assertEquals("", body(fb));
		waitFor(() -> body(fb).startsWith("三日后"));
		AppData.savePreLoad(fb, true);
	}

	FBReader fromShelf(String id, String name, String progress) throws Exception {
		// A new user name on each call, built from the nanosecond clock modulo 100000.
		signIn("读者" + System.nanoTime() % 100000);
		AddBookCaseRequest add = new AddBookCaseRequest();
		add.userkey = AppData.UserKey(RuntimeEnvironment.getApplication());
		add.groupid = "";
		add.bookid = id;
		assertTrue(send(add).isSuccess());
		// Clears the folder before writing progress; the other order would delete the file just
		// written.
		reset(id);
		Util.contentToTxt(Consts.BOOKS_CONFIGPATH + id + "/progress.txt", progress);
		main = launch();
		main.findViewById(R.id.tab_footer_shelf).performClick();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains(name));
		tap(main.getWindow().getDecorView(), name);
		return next(main, FBReader.class);
	}

	FBReader fromBookPage(String id, String name) throws Exception {
		signIn("读者" + System.nanoTime() % 100000);
		reset(id);
		main = launch();
		main.findViewById(R.id.tab_footer_recommend).performClick();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains(name));
		tap(main.getWindow().getDecorView(), name);
		BookDetailActivity d = next(main, BookDetailActivity.class);
		// The read button on the book page opens the reader, just as the shelf tap does in
		// fromShelf.
		d.findViewById(R.id.book_detail_btn_read).performClick();
		return next(d, FBReader.class);
	}

	static void reset(String id) {
		File dir = new File(Consts.BOOKS_CONFIGPATH + id);
		File[] files = dir.listFiles();
		// listFiles returns null when the folder does not exist, which ends the loop at once; only
		// plain files and empty subfolders are removed, since File.delete fails on a non-empty
		// folder.
		for (int i = 0; files != null && i < files.length; i++) files[i].delete();
		// Recreates the folder when it was missing, so later writes into it have a parent.
		dir.mkdirs();
	}

	/**
	 * First child of the content frame: the reader's own layout root, which name and body index
	 * into.
	 */
	static ViewGroup root(FBReader fb) {
		return (ViewGroup) ((ViewGroup) fb.findViewById(android.R.id.content)).getChildAt(0);
	}

	static String name(FBReader fb) {
		return ((TextView) root(fb).getChildAt(0)).getText().toString();
	}

	static String body(FBReader fb) {
		return ((TextView) ((ScrollView) root(fb).getChildAt(1)).getChildAt(0)).getText().toString();
	}

	static void click(FBReader fb, String button) {
		// Buttons are found by a tag equal to their label; an unknown label gives null and then a
		// NullPointerException.
		root(fb).findViewWithTag(button).performClick();
	}

	static String flipType() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reading_tv_flip_type)).getText().toString();
	}

	/**
	 * Searches depth-first, first child first. It returns the first shown view that is an instance
	 * of the given Class or, when what is a String, a TextView whose text equals it; it returns
	 * null when nothing matches.
	 */
	static View find(View v, Object what) {
		if (v.isShown() && (what instanceof Class ? ((Class<?>) what).isInstance(v) : v instanceof TextView && what.equals(((TextView) v).getText().toString()))) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), what);
			if (f != null) return f;
		}
		return null;
	}

	/** Taps the list row that shows the text. */
	static void tap(View root, String text) {
		// Runs pending main-looper work first, so the dialog or list being searched has laid out
		// its rows.
		shadowOf(Looper.getMainLooper()).idle();
		// The matched text must sit inside an AdapterView; the loop below climbs to the row that
		// is that AdapterView's direct child.
		View v = find(root, text);
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		AdapterView<?> l = (AdapterView<?>) v.getParent();
		int p = l.getPositionForView(v);
		// performItemClick with the row's position and id fires the list's item-click listener, as
		// a real tap would.
		l.performItemClick(v, p, l.getItemIdAtPosition(p));
	}
}
