// Stand-in for the FBReader engine's reading Activity (not served here): a plain reading screen that hosts the app's own reader pieces.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvilia.book.AppData;
import com.velvilia.book.SystemBarActivity;
import com.velvilia.book.adapter.BookSourceAdapter;
import com.velvilia.book.adapter.BookTocAdapter;
import com.velvilia.book.dialog.CustomerListDialog;
import com.velvilia.book.dialog.DownloadFragmentDialog;
import com.velvilia.book.dialog.ReaderSettingDialog;
import com.velvilia.book.listener.ReaderTurnPageListener;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksChapterModel;
import com.velvilia.book.model.BooksChapterUrlModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.BooksTocModel;
import com.velvilia.book.transport.GetBookChapterRequest;
import com.velvilia.book.transport.GetBookChapterResponse;
import com.velvilia.book.transport.GetChapterListRequest;
import com.velvilia.book.transport.GetChapterListResponse;
import com.velvilia.book.transport.PostChapterErrorRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Consts;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FBReader extends SystemBarActivity implements View.OnClickListener, ResponseListener, AdapterView.OnItemClickListener, ReaderTurnPageListener {
	public static boolean gotoLastChapter;
	static final int[] BG = {Color.WHITE, 0xffdcdcdc, 0xffd1deef, 0xffd8f6e6, 0xffffd8e9, 0xfff5daad};
	/**
	 * These reading settings live only in static fields and are lost when the process ends;
	 * FBReader keeps its font, background and brightness as saved options.
	 */
	static int font = 6, light, bg = 1;
	BooksModel book;
	String dir;
	ArrayList<BooksChapterModel> chapters = new ArrayList<BooksChapterModel>();
	HashMap<String, String> texts = new HashMap<String, String>();
	int index;
	GetBookChapterResponse res;
	boolean pick;
	Dialog dlg;
	LinearLayout root;
	TextView name, body;
	ScrollView scroll;

	/**
	 * The bookmark argument is ignored; FBReader's own openBookActivity passes a bookmark so
	 * reading resumes there.
	 */
	public static void openReaderBookActivity(Context context, Book book, Object bookmark, Parcelable model) {
		Intent intent = new Intent(context, FBReader.class).putExtra("book", book).putExtra("model", model);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		book = getIntent().getParcelableExtra("model");
		dir = Consts.BOOKS_CONFIGPATH + book.getBookId() + "/";
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		name = new TextView(this);
		name.setTextSize(18);
		name.setPadding(24, 24, 24, 24);
		root.addView(name);
		scroll = new ScrollView(this);
		body = new TextView(this);
		body.setPadding(24, 0, 24, 24);
		scroll.addView(body);
		root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		for (String s : new String[]{"上一章", "目录", "设置", "换源", "报错", "下载", "下一章"}) {
			Button b = new Button(this);
			b.setText(s);
			b.setTag(s);
			b.setTextSize(12);
			b.setOnClickListener(this);
			bar.addView(b, new LinearLayout.LayoutParams(0, -2, 1));
		}
		root.addView(bar);
		setContentView(root);
		style();
		File f = new File(dir + "chapters.txt");
		try {
			if (f.exists()) {
				chapters = new Gson().fromJson(Util.readTxtFile(f), new TypeToken<ArrayList<BooksChapterModel>>() {}.getType());
				start();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GetChapterListRequest r = new GetChapterListRequest();
		r.userkey = UserManager.getUserKey();
		r.bookid = book.getBookId();
		r.setListener(this);
		r.request(this);
	}

	void start() {
		int i = 0;
		try {
			i = Integer.parseInt(Util.readTxtFile(dir + "progress.txt").trim());
		} catch (Exception e) {
		}
		if (chapters.size() > 0) open(gotoLastChapter ? chapters.size() - 1 : Math.min(i, chapters.size() - 1));
	}

	BooksChapterModel cur() {
		return chapters.get(index);
	}

	void open(int i) {
		index = i;
		res = null;
		Util.contentToTxt(dir + "progress.txt", String.valueOf(i));
		sendBroadcast(new Intent("com.velvilia.book.read.retetion").putExtra("bookid", book.getBookId()).putExtra("retetion", i * 100f / chapters.size()));
		name.setText(cur().getChaptername());
		body.setText("");
		scroll.scrollTo(0, 0);
		show();
		if (AppData.preLoad(this) && i + 1 < chapters.size() && text(chapters.get(i + 1)) == null) load(chapters.get(i + 1));
	}

	String text(BooksChapterModel c) {
		String h = texts.get(c.getChapterid());
		File f = new File(Util.readerBookChapertPath(book.getBookId(), c.getChapterid()));
		try {
			if (h == null && f.exists()) h = Util.readTxtFile(f);
		} catch (Exception e) {
		}
		return h;
	}

	void show() {
		String h = text(cur());
		if (h == null) load(cur());
		else body.setText(Html.fromHtml(h));
	}

	void load(BooksChapterModel c) {
		GetBookChapterRequest r = new GetBookChapterRequest();
		r.userkey = UserManager.getUserKey();
		r.bookid = book.getBookId();
		r.chapterid = c.getChapterid();
		r.chapterurl = c.getChapterurl();
		r.changeSource = c.getChapterurl() != null;
		r.setListener(this);
		r.request(this);
	}

	@Override
	public void onResponseHandle(ResponseBase b) {
		if (!b.isSuccess()) {
			if (b.mErrorCode == ResponseBase.ResponseErrorCommUnknown) showToast(NetUtil.NET_TIPS);
			else if (b.isKeyUnValid()) keyUnVaild();
			else if (b.isEditUserInfo()) editUserInfo(b.getErrorDesc());
			else showToast(b.getErrorDesc());
		} else if (b instanceof GetChapterListResponse) {
			chapters = ((GetChapterListResponse) b).chapterList;
			start();
		} else if (b instanceof GetBookChapterResponse) {
			GetBookChapterResponse p = (GetBookChapterResponse) b;
			String cid = ((GetBookChapterRequest) p.requestBase).chapterid;
			texts.put(cid, p.chaptercontent.replace("\r\n", "<br/>"));
			if (cid.equals(cur().getChapterid())) {
				res = p;
				show();
				if (pick) sources();
			}
		} else showToast("提交成功");
	}

	void sources() {
		pick = false;
		ArrayList<BooksTocModel> l = new ArrayList<BooksTocModel>();
		for (BooksChapterUrlModel u : res.chapterList) {
			BooksTocModel t = new BooksTocModel();
			t.setChapterName(u.getSitename());
			t.setChapterurl(u.getChapterurl());
			t.setReading(u.getChapterurl().equals(res.currentchapterurl));
			l.add(t);
		}
		list("换源", new BookSourceAdapter(l, this));
	}

	void list(String title, BaseAdapter a) {
		CustomerListDialog d = new CustomerListDialog(this, R.style.mystyle, R.layout.dialog_customer_list);
		d.setDialogTitle(title);
		d.show();
		ListView lv = (ListView) d.findViewById(R.id.dialog_list_lv);
		lv.setAdapter(a);
		lv.setOnItemClickListener(this);
		lv.setSelection(a instanceof BookTocAdapter ? index : 0);
		dlg = d;
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
		dlg.dismiss();
		Object o = p.getItemAtPosition(pos);
		if (o instanceof BooksTocModel) {
			cur().setChapterurl(((BooksTocModel) o).getChapterurl());
			load(cur());
		} else open(pos);
	}

	void style() {
		body.setTextSize(12 + font);
		root.setBackgroundColor(BG[bg - 1]);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = light > 0 ? light / 100f : -1;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (((ViewGroup) v.getParent()).indexOfChild(v)) {
		case 0:
			turn(PageIndex.previous);
			break;
		case 1:
			for (int i = 0; i < chapters.size(); i++) {
				BooksChapterModel c = chapters.get(i);
				c.setReading(i == index);
				c.setCache(new File(Util.readerBookChapertPath(book.getBookId(), c.getChapterid())).exists() ? 1 : 0);
			}
			list("目录", new BookTocAdapter(chapters, this));
			break;
		case 2:
			settings();
			break;
		case 3:
			pick = true;
			if (res != null) sources();
			else load(cur());
			break;
		case 4:
			final EditText et = new EditText(this);
			new AlertDialog.Builder(this).setTitle("章节报错").setView(et).setNegativeButton("取消", null)
					.setPositiveButton("提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int w) {
							PostChapterErrorRequest r = new PostChapterErrorRequest();
							r.userkey = UserManager.getUserKey();
							r.bookid = book.getBookId();
							r.chapterid = cur().getChapterid();
							r.chaptername = cur().getChaptername();
							r.content = et.getText().toString();
							r.setListener(FBReader.this);
							r.request(FBReader.this);
						}
					}).show();
			break;
		case 5:
			DownloadFragmentDialog d = new DownloadFragmentDialog();
			Bundle a = new Bundle();
			a.putParcelable("book", book);
			d.setArguments(a);
			d.show(getSupportFragmentManager(), "download");
			break;
		default:
			turn(PageIndex.next);
		}
	}

	void settings() {
		ReaderSettingDialog d = new ReaderSettingDialog(this, R.style.mystyle, R.layout.dialog_reader_setting);
		d.setFontSize(font);
		d.setLightSize(light);
		d.setBgType(bg);
		SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int p, boolean user) {
				if (sb.getId() == R.id.dialog_reading_sb_font) font = p;
				else light = p;
				style();
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar sb) {
			}
		};
		d.setSeekBarFontChangeListener(l);
		d.setSeekBarLightChangeListener(l);
		d.setReaderSettingListener(new ReaderSettingDialog.ReaderSettingListener() {
			@Override
			public void RSDClick(int menuId, int menuValue) {
				ZLView z = ZLApplication.Instance().getCurrentView();
				Animation t = z.getAnimationType();
				// The page animation is stored on the engine's view, but this screen never
				// animates, because chapters change by button inside one scrolling text; FBReader
				// turns pages with the chosen curl, shift or slide effect.
				if (menuId == 1) z.setAnimationType(t == Animation.curl ? Animation.shift : t == Animation.shift ? Animation.slideOldStyle : Animation.curl);
				else if (menuId == 2) body.setTypeface(body.getTypeface() == Typeface.SERIF ? Typeface.DEFAULT : Typeface.SERIF);
				for (int i = 0; menuId == 4 && i < BG.length; i++)
					if (BG[i] == menuValue) bg = i + 1;
				style();
			}
		});
		d.show();
	}

	void turn(PageIndex d) {
		if (canScroll(d) && OnPageStateEndOrStart(d)) open(index + (d == PageIndex.next ? 1 : -1));
	}

	@Override
	public boolean canScroll(PageIndex d) {
		int i = index + (d == PageIndex.next ? 1 : -1);
		return i >= 0 && i < chapters.size();
	}

	@Override
	public ZLView nextView(PageIndex d) {
		return ZLApplication.Instance().getCurrentView();
	}

	// the whole chapter is one scrolling page, so it is always both the first and the last
	@Override
	public boolean OnPageStateEndOrStart(PageIndex d) {
		return true;
	}
}
