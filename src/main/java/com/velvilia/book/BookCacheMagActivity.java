/*
 * Manages cached books on disk. load scans each per-book folder, parses its books.txt into a
 * BooksModel, labels it with its folder size, and fills the shared list and a summary line. delete
 * removes the folders of rows whose status is set, then reloads. The adapter shares dataList, so
 * delete reads the status flags on the same objects the list shows.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.BookCacheMagAdapter;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Consts;
import com.velvilia.book.util.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class BookCacheMagActivity extends SystemBarActivity {
	private TextView tvSize;
	private ArrayList<BooksModel> dataList = new ArrayList<BooksModel>();
	private BookCacheMagAdapter adapter;
	/**
	 * "#.##" drops trailing zeros and keeps at most two decimals: 2.0 prints as 2, and 3.456
	 * prints as 3.46.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_cache_mag);

		tvSize = (TextView) findViewById(R.id.book_cache_mag_tv_size);
		adapter = new BookCacheMagAdapter(dataList, this);
		adapter.setEdit(true);
		((ListView) findViewById(R.id.book_cache_mag_lv)).setAdapter(adapter);
		findViewById(R.id.book_cache_mag_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.book_cache_mag_btn_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delete();
			}
		});
		load();
	}

	// 书籍缓存目录 books/<书籍id>/，书名旁显示该书占用大小
	private void load() {
		dataList.clear();
		File[] dirs = new File(Consts.BOOKS_CONFIGPATH).listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				File info = new File(dir, "books.txt");
				if (info.exists()) {
					try {
						BooksModel bm = new Gson().fromJson(Util.readTxtFile(info), BooksModel.class);
						// Every row starts unticked after a load, so a reload clears earlier
						// selections.
						bm.setStatus(false);
						// The size is appended to the display name only; for a folder measuring
						// 1.5 the title becomes 书名（1.5M）.
						bm.setBookName(String.format("%s（%sM）", bm.getBookName(), df.format(Util.getDirSize(dir))));
						dataList.add(bm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
		// The total measures the whole cache folder, so folders skipped above still count toward
		// the size, while the book count covers only parsed entries.
		tvSize.setText(String.format("已缓存%s本，共%sM", dataList.size(), df.format(Util.getDirSize(new File(Consts.BOOKS_CONFIGPATH)))));
	}

	private void delete() {
		// Tracks whether anything was selected, so a click with no selection neither reloads nor
		// shows a toast.
		boolean deleted = false;
		for (BooksModel bm : dataList) {
			if (bm.isStatus()) {
				File dir = new File(Consts.BOOKS_CONFIGPATH + bm.getBookId());
				try {
					// Files are deleted first, then the folder itself.
					for (File f : dir.listFiles()) {
						Util.fileDelete(f.getPath());
					}
					Util.fileDelete(dir.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				deleted = true;
			}
		}
		if (deleted) {
			load();
			showToast("已删除");
		}
	}
}
