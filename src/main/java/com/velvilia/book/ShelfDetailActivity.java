/*
 * Shows the books of one shelf group, passed in the intent as "group", and acts on them. loadBooks
 * rebuilds the list from the two app-wide shelf lists held in AppData, keeping the books whose
 * group id matches. Each action changes the shared ShelfModel objects and then broadcasts the
 * "delete.book" action. That broadcast reaches this activity's own receiver, which reloads the
 * list, while a group delete or modify broadcast closes the screen. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.velvilia.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.BooksAdapter;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.BookDetailFragmentDialog;
import com.velvilia.book.dialog.ShelfMenuFragmentDialog;
import com.velvilia.book.dialog.ShelfMenuMagFragmentDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.transport.MoveBookCaseRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import java.util.ArrayList;

/**
 * 书架分组：分组里的书
 */
public class ShelfDetailActivity extends SystemBarActivity {
	/**
	 * This must arrive with a non-null group id, because loadBooks calls equalsIgnoreCase on it.
	 */
	private ShelfModel group;
	private ArrayList<BooksModel> dataList = new ArrayList<BooksModel>();
	private BooksAdapter booksAdapter;
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shelf_detail);
		group = getIntent().getParcelableExtra("group");
		((TextView) findViewById(R.id.shelf_detail_tv_title)).setText(group.getShelfGroupName());
		RecyclerView rv = (RecyclerView) findViewById(R.id.shelf_detail_rv_book);
		rv.setLayoutManager(new LinearLayoutManager(this));
		booksAdapter = new BooksAdapter(dataList, this);
		rv.setAdapter(booksAdapter);
		loadBooks();
		setListener();
		// 分组被删除或改名后回到书架，由书架刷新
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.velvilia.book.shelf.group.delete.book".equals(intent.getAction())) {
					loadBooks(); // 书架刷新后的书
				} else {
					finish();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter("com.velvilia.book.shelf.group.delete");
		intentFilter.addAction("com.velvilia.book.shelf.group.modify");
		intentFilter.addAction("com.velvilia.book.shelf.group.delete.book");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private void loadBooks() {
		// The copy leaves the two AppData lists unchanged when the second one is appended.
		ArrayList<ShelfModel> all = new ArrayList<ShelfModel>(AppData.SHELF_BOOK_LIST);
		all.addAll(AppData.SHELF_COMMEND_LIST);
		dataList.clear();
		for (ShelfModel sm : all) {
			// The match ignores case. A book whose group id is null is left out, because
			// equalsIgnoreCase(null) is false, and removed sets exactly that.
			if (group.getShelfGroupID().equalsIgnoreCase(sm.getGroupId())) {
				dataList.add(sm);
			}
		}
		booksAdapter.notifyDataSetChanged();
	}

	private void setListener() {
		findViewById(R.id.shelf_detail_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shelf_detail_btn_mag).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShelfMenuMagFragmentDialog dialog = new ShelfMenuMagFragmentDialog();
				Bundle bundle = new Bundle();
				// The menu dialog gets the group both as its id under "ids" and as the whole
				// parcel.
				bundle.putString("ids", group.getShelfGroupID());
				bundle.putParcelable("group", group);
				dialog.setArguments(bundle);
				dialog.show(getSupportFragmentManager(), "ShelfMenuMagFragmentDialog");
			}
		});
		booksAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
			public void ItemClick(RecyclerView.ViewHolder holder, int position) {
				Util.OpenReaderBook(ShelfDetailActivity.this, dataList.get(position), false);
			}
		});
		booksAdapter.setOnMoreClickListener(new RecyclerViewBaseAdapter.RecyclerViewViewClickListener() {
			public void ItemClick(RecyclerView.ViewHolder holder, int position) {
				showBookDetail(position);
			}
		});
	}

	private void showBookDetail(int index) {
		BookDetailFragmentDialog dialog = new BookDetailFragmentDialog();
		dialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
			public void BDClick(int type, int position) {
				// The cast holds because loadBooks fills dataList only with ShelfModel items. The
				// position comes back from the dialog, which was given the index.
				ShelfModel book = (ShelfModel) dataList.get(position);
				// Since && binds tighter than ||, this reads as (type 2 and not yet downloaded) or
				// type 7. A type 2 on a book whose isdown is already 1 matches none of the
				// branches, so nothing happens.
				if (type == 2 && book.getIsdown() != 1 || type == 7) {
					// 下载、取消下载：同书架，由 MainActivity 下载
					book.setIsdown(type == 2 ? 1 : 0);
					sendBroadcast(new Intent(type == 2 ? "com.velvilia.book.down.start" : "com.velvilia.book.down.end").putExtra("book", book));
					sendBroadcast(new Intent("com.velvilia.book.shelf.group.delete.book"));
				} else if (type == 3) {
					ShelfMenuFragmentDialog move = new ShelfMenuFragmentDialog();
					Bundle bundle = new Bundle();
					bundle.putString("ids", book.getBookId());
					move.setArguments(bundle);
					move.show(getSupportFragmentManager(), "shelfMenuFragmentDialog");
				} else if (type == 4) {
					// This toggles pinning: a book with a positive top time is unpinned to 0, and
					// any other book is stamped with the current time.
					book.setToptime(book.getToptime() > 0 ? 0 : System.currentTimeMillis());
					sendBroadcast(new Intent("com.velvilia.book.shelf.group.delete.book"));
				} else if (type == 5) {
					removeFromGroup(book);
				} else if (type == 6) {
					Intent intent = new Intent(ShelfDetailActivity.this, BookShelfBookCommendsActivity.class);
					intent.putExtra("book", book);
					startActivity(intent);
				}
			}
		});
		BooksModel book = dataList.get(index);
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putParcelable("sbm", book);
		// The dialog always gets an array: the single sort name, or an empty array when the book
		// has none.
		bundle.putStringArray("tags", book.getSortName() != null ? new String[] { book.getSortName() } : new String[] {});
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "ShelDetailFragmentDialog");
	}

	/** 移出分组：登录时同步到服务器，游客只改本地 */
	private void removeFromGroup(final BooksModel book) {
		// For a guest the change is made only on the device, and nothing is sent.
		if (!Util.hasLogin(this)) {
			removed(book);
			return;
		}
		MoveBookCaseRequest request = new MoveBookCaseRequest();
		request.userkey = UserManager.getUserKey();
		request.bookid = book.getBookId();
		// The book moves from this group to group "0"; the local change waits for the server's
		// success.
		request.newgroupid = "0";
		request.oldgroupid = group.getShelfGroupID();
		request.setListener(new ResponseListener() {
			public void onResponseHandle(ResponseBase response) {
				if (response.isSuccess()) {
					removed(book);
				} else if (response.isKeyUnValid()) {
					keyUnVaild();
				} else if (response.isEditUserInfo()) {
					editUserInfo(response.getErrorDesc());
				} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
					showToast(NetUtil.NET_TIPS);
				} else {
					showToast(response.getErrorDesc());
				}
			}
		});
		request.request(this);
	}

	private void removed(BooksModel book) {
		// With its group id cleared, the book no longer matches in loadBooks. The broadcast makes
		// the other screens refresh, and this one reloads again through its receiver.
		book.setGroupId(null);
		loadBooks();
		sendBroadcast(new Intent("com.velvilia.book.shelf.group.delete.book"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
