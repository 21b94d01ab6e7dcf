/*
 * Renders the comments of one post as single lines of styled text in a plain list adapter. A
 * comment without a reply target reads "name : content", and the name and colon open
 * BookFriendsActivity for that commenter when tapped. A reply reads "name 回复 target: content";
 * both names are colored but not clickable.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.book.myks.R;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.controls.TextViewFixTouchConsume;
import com.velvilia.book.model.DynamicCommendModel;
import com.velvilia.book.model.UserModel;

import java.util.ArrayList;

public class FriendsCommendAdapter extends BaseAdapter {

	private ArrayList<DynamicCommendModel> dataList;
	private Context context;
	
	/**
	 * Keeps the given comment list itself; the count and items come straight from it.
	 */
	public FriendsCommendAdapter (ArrayList<DynamicCommendModel> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public DynamicCommendModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When a recycled view is passed in, the ViewHolder stored as its tag is reused; only new
		// rows are inflated and looked up.
		ViewHolder viewHolder = null;
		View v = convertView;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.activity_friends_commend_item, null);
			viewHolder.tvContent = (TextViewFixTouchConsume) v.findViewById(R.id.friends_commend_tv_name);
			v.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) v.getTag();
		}
		DynamicCommendModel item = getItem(position);
		// A reply-to nickname that is null, empty or the literal "{}" counts as having no reply
		// target.
		String text = null;
		//如果没有被回复着
		if (null == item.getReplytonickname() || item.getReplytonickname().length() <= 0
				|| item.getReplytonickname().equalsIgnoreCase("{}")) {
			//张三 : passww
			text = String.format("%s : %s", item.getReplynickname(),
					item.getReplycontent());
			SpannableString spanString = new SpannableString(text);
			// The span covers the name plus " :". Example: name "Ann" gives 3 + 2 = 5, so "Ann :"
			// is clickable and colored, while the space after the colon and the content are not.
			int nickNameEndIndex = item.getReplynickname().length() + " :".length();
			spanString.setSpan(new ClickableSpan() {
				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// Keeps the clickable name without the default underline.
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, BookFriendsActivity.class);
					UserModel user = new UserModel();
					// Reads the commenter from dataList at click time, using the position captured
					// when the row was built.
					user.setUserID(dataList.get(position).getReplyuserid());
					user.setNickName(dataList.get(position).getReplynickname());
					user.setImage(dataList.get(position).getReplyuserimage());
					user.setLevel(dataList.get(position).getReplyuserlevel());
					intent.putExtra("user", user);
					context.startActivity(intent);
				}
			}, 0, nickNameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A relative size of 1.0 leaves the text size unchanged.
			spanString.setSpan(new RelativeSizeSpan(1.0f), 0, nickNameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//黄色
			spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_158_120_43)), 0, nickNameEndIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//设置TextView运行点击
			viewHolder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance_2());
			viewHolder.tvContent.setText(spanString);
		}else {
			//张三 回复 老王: passww
			text = String.format("%s 回复 %s: %s", item.getReplynickname(),
					item.getReplytonickname(),
					item.getReplycontent());
			SpannableString spanString = new SpannableString(text);
			// Example: "Ann" replying to "Bob" gives "Ann 回复 Bob: hi". The first name spans 0 to
			// 3, the target starts at the length of "Ann 回复 " (7) and ends at the length of "Ann
			// 回复 Bob:" (11), so the colon is colored with the target.
			int nickNameEndIndex = item.getReplynickname().length();
			int toNickNameStartIndex = String.format("%s 回复 ", item.getReplynickname()).length();
			int toNickNameEndIndex = String.format("%s 回复 %s:", item.getReplynickname(), item.getReplytonickname()).length();
			spanString.setSpan(new RelativeSizeSpan(1.0f), 0, nickNameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//黄色
			spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_158_120_43)), 0, nickNameEndIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new RelativeSizeSpan(1.0f), toNickNameStartIndex, toNickNameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//黄色
			spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_158_120_43)), toNickNameStartIndex, toNickNameEndIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//设置TextView运行点击
			viewHolder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance_2());
			viewHolder.tvContent.setText(spanString);
		}
		return v;
	}
	
	/**
	 * Holds the row's single text view and is stored as the row view's tag for reuse.
	 */
	class ViewHolder {
		private TextViewFixTouchConsume tvContent;
	}

}
