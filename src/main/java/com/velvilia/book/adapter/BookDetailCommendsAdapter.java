/*
 * Backs a list of book comments: each row shows the commenter's avatar, "name Lv.level", post
 * time, title, body, egg/flower/reply counts and a featured badge, reusing row views through a
 * ViewHolder kept in the row's tag. Tapping the avatar opens BookFriendsActivity with a UserModel
 * built from that row. The flower and egg buttons send a BookCommendEvaluateRequest with type 0 or
 * 1, and the matching listener reports the result in a centered toast. The current user from
 * UserManager.USER decides whether the delete button shows and supplies the request credentials.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.book.myks.R;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCommendModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.BookCommendEvaluateRequest;
import com.velvilia.book.transport.BookCommendEvaluateResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookDetailCommendsAdapter extends BaseAdapter {

	/**
	 * Source of every row; the adapter keeps the caller's list itself, and getCount, getItem and
	 * the click handlers all index into it.
	 */
	private ArrayList<BookCommendModel> dataList;

	private Context context;

	/**
	 * Fetched once in the constructor and reused for every avatar load.
	 */
	private DisplayImageOptions options;

	public BookDetailCommendsAdapter(ArrayList<BookCommendModel> dataList,
			Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		options = Util.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public BookCommendModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookups happen only for a fresh row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_book_shelf_book_commend_item, null);
			viewHolder.ivImage = (CircularImageView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_iv_head);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_tv_name);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_tv_time);
			viewHolder.btnDelete = (Button) convertView
					.findViewById(R.id.book_shelf_book_commend_item_btn_delete);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_tv_content);
			viewHolder.btnEgg = (ImageButton) convertView
					.findViewById(R.id.book_shelf_book_commend_item_btn_egg);
			viewHolder.btnFlower = (ImageButton) convertView
					.findViewById(R.id.book_shelf_book_commend_item_btn_flower);
			viewHolder.btnCommend = (ImageButton) convertView
					.findViewById(R.id.book_shelf_book_commend_item_btn_commend);
			viewHolder.tvEgg = (TextView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_tv_egg);
			viewHolder.tvFlower = (TextView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_tv_flower);
			viewHolder.tvCommends = (TextView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_tv_commends);
			viewHolder.ivJingpin = (ImageView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_iv_jingping);
			viewHolder.tvDesc = (TextView) convertView
					.findViewById(R.id.book_shelf_book_commend_item_tv_desc);

			// The tag is what lets the else branch recover the holder, so any convertView passed
			// in must have been inflated here.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BookCommendModel item = getItem(position);

		// Every field is set again on each bind because a recycled row still shows the previous
		// item's values.
		viewHolder.tvDate.setText(Util.timeFormateStrDate(item.getPosttime()));
		// For example, nickname "abc" with level 3 gives "abc Lv.3".
		viewHolder.tvName.setText(String.format("%s Lv.%s",
				item.getNickname(), item.getUserlevel()));
		viewHolder.tvContent.setText(item.getTitle());
		viewHolder.tvEgg.setText(String.valueOf(item.getEggcount()));
		viewHolder.tvFlower.setText(String.valueOf(item.getFlowercount()));
		viewHolder.tvCommends.setText(String.valueOf(item.getReplycount()));
		// A null body becomes an empty string so a recycled row does not keep its old text.
		viewHolder.tvDesc
				.setText(item.getContent() == null ? "" : item.getContent());

		// Only a good value of 1 shows the badge. Both branches are needed, since a recycled row
		// may keep the previous visibility.
		if (item.getGood() == 1) {
			viewHolder.ivJingpin.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivJingpin.setVisibility(View.GONE);
		}

		// Loads the avatar into the row's view with no loading listener.
		ImageLoader.getInstance().displayImage(item.getUserimage(),
				viewHolder.ivImage, options, null);

		// The listener is replaced on every bind. It reads dataList at click time using the
		// captured position, so it uses whatever item sits at that index then.
		viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserModel user = new UserModel();
				user.setUserID(dataList.get(position).getUserid());
				user.setNickName(dataList.get(position).getNickname());
				user.setImage(dataList.get(position).getUserimage());
				user.setLevel(dataList.get(position).getUserlevel());

				Intent intent = new Intent(context, BookFriendsActivity.class);
				intent.putExtra("user", user);
				context.startActivity(intent);
			}
		});

		// A null current id becomes an empty string, so the comparison below cannot throw on it.
		String userdid = UserManager.USER.getUserID() == null ? ""
				: UserManager.USER.getUserID();

		// The match ignores case; only comments whose user id equals the current user's id show
		// the delete button.
		if (item.getUserid() != null
				&& item.getUserid().equalsIgnoreCase(userdid)) {
			viewHolder.btnDelete.setVisibility(View.VISIBLE);
			viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			// Hidden explicitly because a recycled row may have shown it for another item.
			viewHolder.btnDelete.setVisibility(View.GONE);
		}

		// The egg button sends a request of type 1 through eggs; the flower button below sends
		// type 0 through flower.
		viewHolder.btnEgg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eggs(dataList.get(position).getBookcommentid());
			}
		});

		viewHolder.btnFlower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flower(dataList.get(position).getBookcommentid());
			}
		});

		return convertView;
	}

	/**
	 * Caches the views found in one inflated row so later binds skip findViewById.
	 */
	public class ViewHolder {
		public CircularImageView ivImage;
		public TextView tvName;
		public TextView tvDate;
		public Button btnDelete;
		public TextView tvContent;
		public ImageButton btnEgg;
		public ImageButton btnFlower;
		public ImageButton btnCommend;
		public TextView tvEgg;
		public TextView tvFlower;
		public TextView tvCommends;
		public ImageView ivJingpin;
		public TextView tvReading;
		public TextView tvDesc;
	}

	/**
	 * Handles flower results. Success shows a success toast; an invalid key goes to
	 * Util.keyUnVaild; a user-info case goes to Util.editUserInfo with the error text; otherwise a
	 * failure toast appears. The cast assumes the response is a BookCommendEvaluateResponse.
	 */
	private ResponseListener responseListener1 = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			BookCommendEvaluateResponse reps = (BookCommendEvaluateResponse) response;
			if (reps.isSuccess()) {
				Toast toast = Toast.makeText(context, "送鲜花成功",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (reps.isKeyUnValid()) {
				Util.keyUnVaild(context);
			} else if (reps.isEditUserInfo()) {
				Util.editUserInfo(context, response.getErrorDesc());
			} else {
				// A non-empty server description is shown in preference to the fixed failure
				// message.
				if (reps.getErrorDesc().length() > 0) {
					Toast toast = Toast.makeText(context, reps.getErrorDesc(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(context, "送鲜花失败",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
		}
	};

	/**
	 * Same handling as responseListener1, with egg-specific success and failure messages.
	 */
	private ResponseListener responseListener2 = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			BookCommendEvaluateResponse reps = (BookCommendEvaluateResponse) response;
			if (reps.isSuccess()) {
				Toast toast = Toast.makeText(context, "砸鸡蛋成功",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (reps.isKeyUnValid()) {
				Util.keyUnVaild(context);
			} else if (reps.isEditUserInfo()) {
				Util.editUserInfo(context, response.getErrorDesc());
			} else {
				if (reps.getErrorDesc().length() > 0) {
					Toast toast = Toast.makeText(context, reps.getErrorDesc(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(context, "砸鸡蛋失败",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
		}
	};

	/**
	 * Builds a type 0 request. A missing key or id is sent as an empty string. The listener must
	 * be set before request(context) so the reply reaches responseListener1.
	 */
	private void flower(String bookcommentid) {
		BookCommendEvaluateRequest request = new BookCommendEvaluateRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? ""
				: UserManager.USER.getUserKey();
		request.bookcommentid = bookcommentid;
		request.userid = UserManager.USER.getUserID() == null ? ""
				: UserManager.USER.getUserID();
		request.type = 0;
		request.setListener(responseListener1);
		request.request(context);
	}

	/**
	 * Mirrors flower but with type 1 and responseListener2, so egg results get egg messages.
	 */
	private void eggs(String bookcommentid) {
		BookCommendEvaluateRequest request = new BookCommendEvaluateRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? ""
				: UserManager.USER.getUserKey();
		request.bookcommentid = bookcommentid;
		request.userid = UserManager.USER.getUserID() == null ? ""
				: UserManager.USER.getUserID();
		request.type = 1;
		request.setListener(responseListener2);
		request.request(context);
	}

}
