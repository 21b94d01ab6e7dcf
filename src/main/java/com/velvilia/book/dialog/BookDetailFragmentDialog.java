/*
 * Shows one book's details and actions in a sheet docked to the bottom of the screen. onCreate
 * reads the tags, the book and its list index from the fragment arguments. onStart docks the
 * window at full width, and onCreateView inflates the layout, which initView fills and wires. The
 * action rows report a type code and the index to the registered BookDetaiListener and then
 * dismiss. The detail and read buttons open the book themselves.
 */
package com.velvilia.book.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.gujun.android.taggroup.TagGroup;

/**
 * DIALOG类型 查看书详情
 * 
 */
public class BookDetailFragmentDialog extends BaseDialogFragment {
	private DisplayImageOptions options;
	// 标签
	private String[] tags;
	// 保存准备被打开的书的相关信息
	private BooksModel sbm;

	/**
	 * Position of the book in the caller's list. It is passed back unchanged with each listener
	 * callback, so the host knows which item was acted on.
	 */
	private int index;
	/**
	 * Optional. When it is null, the action rows only dismiss the dialog.
	 */
	private BookDetaiListener bookDetaiListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
		// The arguments bundle must carry the keys tags, sbm and index. initView reads sbm's
		// download flag directly, so the sbm argument must be supplied.
		tags = getArguments().getStringArray("tags");
		sbm = getArguments().getParcelable("sbm");
		index = getArguments().getInt("index");
		options = Util.getDisplayImageOptions();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.getDialog().setCanceledOnTouchOutside(true);
		// 底部弹出，宽度占满屏幕
		Window window = this.getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width becomes the display's full pixel width. Height keeps the value already held in the
		// window attributes.
		this.getDialog().getWindow()
				.setLayout(dm.widthPixels, this.getDialog().getWindow()
						.getAttributes().height);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.dialog_shelf_book_detail, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		RelativeLayout rlDown = (RelativeLayout) v
				.findViewById(R.id.dialg_shel_detail_rl_down);
		rlDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The download row sends type 7 when isdown is 1 and type 2 otherwise. The move,
				// up, delete and comment rows send 3, 4, 5 and 6.
				if (sbm.getIsdown() == 1) {
					if (bookDetaiListener != null) {
						bookDetaiListener.BDClick(7, index);
					}
				} else {
					if (bookDetaiListener != null) {
						bookDetaiListener.BDClick(2, index);
					}
				}
				// The dialog is dismissed whether or not a listener is registered.
				dismiss();
			}
		});
		TextView t = (TextView) v
				.findViewById(R.id.dialog_shelf_iv_footer_shelf_d);
		// When isdown is 1, the same row is relabelled as cancel download, which matches the type
		// 7 it then sends.
		if (sbm.getIsdown() == 1) {
			t.setText("取消下载");
		}
		RelativeLayout rlMove = (RelativeLayout) v
				.findViewById(R.id.dialg_shel_detail_rl_move);
		rlMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (bookDetaiListener != null) {
					bookDetaiListener.BDClick(3, index);
				}
				dismiss();

			}
		});

		RelativeLayout rlUp = (RelativeLayout) v
				.findViewById(R.id.dialg_shel_detail_rl_up);
		rlUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (bookDetaiListener != null) {
					bookDetaiListener.BDClick(4, index);
				}
				dismiss();

			}
		});

		RelativeLayout rlDel = (RelativeLayout) v
				.findViewById(R.id.dialg_shel_detail_rl_delete);
		rlDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (bookDetaiListener != null) {
					bookDetaiListener.BDClick(5, index);
				}
				dismiss();

			}
		});

		RelativeLayout rlComment = (RelativeLayout) v
				.findViewById(R.id.dialg_shel_detail_rl_comment);
		rlComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (bookDetaiListener != null) {
					bookDetaiListener.BDClick(6, index);
				}
				dismiss();

			}
		});

		Button btn = (Button) v.findViewById(R.id.dialog_shelf_btn_detail);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the detail screen directly, with the book as the extra "book", instead of
				// going through the listener.
				if (sbm != null) {
					Intent intent = new Intent(getActivity(),
							BookDetailActivity.class);
					intent.putExtra("book", sbm);
					startActivity(intent);
					dismiss();
				}
			}
		});
		Button btnRead = (Button) v.findViewById(R.id.dialog_shelf_read);
		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sbm != null) {
					// Opens the reader for this book through Util.OpenReaderBook. The dialog is
					// dismissed only when a book is present.
					Util.OpenReaderBook(getActivity(), sbm, false);
					dismiss();
				}

			}
		});

		TagGroup tg = (TagGroup) v.findViewById(R.id.dialog_shelf_tg_tag_group);
		if (tags != null) {
			tg.setTags(tags);
		}
		if (sbm != null) {
			TextView tvBookName = (TextView) v
					.findViewById(R.id.dialog_shelf_tv_name);
			TextView tvAuthor = (TextView) v
					.findViewById(R.id.dialog_shelf_tv_author);
			TextView tvUpdate = (TextView) v
					.findViewById(R.id.dialog_shelf_tv_update_time);
			TextView tvChase = (TextView) v
					.findViewById(R.id.dialog_shelf_tv_xing_trace);
			TextView tvScore = (TextView) v
					.findViewById(R.id.dialog_shelf_tv_score);
			tvBookName.setText(sbm.getBookName());
			tvAuthor.setText(sbm.getAuthor());
			tvUpdate.setText(Util.timeFormateStr(sbm.getUpdateTime()));
			// Puts the follower count after the caption, so a count of 120 shows as 追书人数120.
			tvChase.setText(String.format("追书人数%s", sbm.getUserCount()));
			tvScore.setText(String.valueOf(sbm.getScore()));
			ImageView bookImage = (ImageView) v
					.findViewById(R.id.dialog_shelf_book_icon);
			if (sbm.getBookImage() != null) {
				ImageLoader.getInstance().displayImage(sbm.getBookImage(),
						bookImage, options, null);
			}
			ImageView xingImage4 = (ImageView) v
					.findViewById(R.id.dialog_shelf_iv_xing_4);
			ImageView xingImage5 = (ImageView) v
					.findViewById(R.id.dialog_shelf_iv_xing_5);

			// Stars four and five change only for scores of 7 or more. Below that they keep their
			// layout images. Each later test overrides the earlier one. A score of 8.5 ends with
			// star four on xing_3 and leaves star five untouched. A score of 9.6 sets both stars
			// to xing_3.
			if (sbm.getScore() >= 7) {
				if (sbm.getScore() >= 7) {
					xingImage4.setImageResource(R.drawable.xing_2);
				}
				if (sbm.getScore() >= 8) {
					xingImage4.setImageResource(R.drawable.xing_3);
				}

				if (sbm.getScore() >= 9) {
					xingImage5.setImageResource(R.drawable.xing_2);
				}

				if (sbm.getScore() >= 9.5) {
					xingImage5.setImageResource(R.drawable.xing_3);
				}
			}
		}
	}

	public BookDetaiListener getBookDetaiListener() {
		return bookDetaiListener;
	}

	/**
	 * The listener is held only in this field and not in the arguments bundle, so the host sets it
	 * after creating the dialog.
	 */
	public void setBookDetaiListener(BookDetaiListener bookDetaiListener) {
		this.bookDetaiListener = bookDetaiListener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
