/*
 * Book review record holding the book it concerns, its author, its text and several counters,
 * copied between components as a Parcel. The parcel constructor and writeToParcel walk twenty
 * fields in one fixed sequence of strings and ints. The two sequences must stay identical in both
 * order and type.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description :书评实体类
 */
public class BookCommendModel extends BaseModel implements Parcelable {
	/**
	 * Ids, names, image paths, content and post time are strings; every counter, the good and top
	 * values and the user level are ints.
	 */
	String bookcommentid;
	String bookid;
	String bookimage;
	String bookname;
	String categoryid;
	String categoryname;
	int collectcount;
	String content;
	int eggcount;
	int flowercount;
	int forwardingcount;
	int good;
	String nickname;
	String posttime;
	int replycount;
	String title;
	int top;
	String userid;
	String userimage;
	int userlevel;

	public String getBookcommentid() {
		return bookcommentid;
	}

	public void setBookcommentid(String bookcommentid) {
		this.bookcommentid = bookcommentid;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getBookimage() {
		return bookimage;
	}

	public void setBookimage(String bookimage) {
		this.bookimage = bookimage;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	/**
	 * categoryid can be set and is carried through the parcel, but this class has no getter for
	 * it.
	 */
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	/**
	 * collectcount and forwardingcount likewise have setters only and are read back only through
	 * the parcel.
	 */
	public void setCollectcount(int collectcount) {
		this.collectcount = collectcount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getEggcount() {
		return eggcount;
	}

	public void setEggcount(int eggcount) {
		this.eggcount = eggcount;
	}

	public int getFlowercount() {
		return flowercount;
	}

	public void setFlowercount(int flowercount) {
		this.flowercount = flowercount;
	}

	public void setForwardingcount(int forwardingcount) {
		this.forwardingcount = forwardingcount;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public BookCommendModel() {
	}

	/**
	 * Reading an int where a string was written, or the reverse, misaligns every field after it.
	 */
	protected BookCommendModel(Parcel in) {
		bookcommentid = in.readString();
		bookid = in.readString();
		bookimage = in.readString();
		bookname = in.readString();
		categoryid = in.readString();
		categoryname = in.readString();
		collectcount = in.readInt();
		content = in.readString();
		eggcount = in.readInt();
		flowercount = in.readInt();
		forwardingcount = in.readInt();
		good = in.readInt();
		nickname = in.readString();
		posttime = in.readString();
		replycount = in.readInt();
		title = in.readString();
		top = in.readInt();
		userid = in.readString();
		userimage = in.readString();
		userlevel = in.readInt();
	}

	/**
	 * flags is not consulted; the same twenty values are written in every case.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookcommentid);
		dest.writeString(bookid);
		dest.writeString(bookimage);
		dest.writeString(bookname);
		dest.writeString(categoryid);
		dest.writeString(categoryname);
		dest.writeInt(collectcount);
		dest.writeString(content);
		dest.writeInt(eggcount);
		dest.writeInt(flowercount);
		dest.writeInt(forwardingcount);
		dest.writeInt(good);
		dest.writeString(nickname);
		dest.writeString(posttime);
		dest.writeInt(replycount);
		dest.writeString(title);
		dest.writeInt(top);
		dest.writeString(userid);
		dest.writeString(userimage);
		dest.writeInt(userlevel);
	}

	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	/**
	 * Lets Parcel rebuild single reviews and typed arrays of them.
	 */
	public static final Creator<BookCommendModel> CREATOR = new Creator<BookCommendModel>() {
		@Override
		public BookCommendModel createFromParcel(Parcel in) {
			return new BookCommendModel(in);
		}

		@Override
		public BookCommendModel[] newArray(int size) {
			return new BookCommendModel[size];
		}
	};
}
