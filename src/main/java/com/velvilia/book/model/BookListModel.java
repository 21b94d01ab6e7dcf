/*
 * Book list record: details of the list and its author plus the books it contains, passed between
 * components as a Parcel. Thirteen fields are written and read in the same order, with the nested
 * books written as a typed list. BooksModel therefore has to provide its own CREATOR for the list
 * to be rebuilt.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Description :书单实体类
 */
public class BookListModel extends BaseModel implements Parcelable {
	int bookcount;
	/**
	 * Nested books; stays null when never set.
	 */
	ArrayList<BooksModel> booksList;
	int collectcount;
	String description;
	int good;
	String id;
	String nickname;
	String posttime;
	String status;
	String title;
	String userid;
	String userimage;
	int weekcollectcount;

	public int getBookcount() {
		return bookcount;
	}

	public void setBookcount(int bookcount) {
		this.bookcount = bookcount;
	}

	public ArrayList<BooksModel> getBooksList() {
		return booksList;
	}

	public void setBooksList(ArrayList<BooksModel> booksList) {
		this.booksList = booksList;
	}

	public int getCollectcount() {
		return collectcount;
	}

	public void setCollectcount(int collectcount) {
		this.collectcount = collectcount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * good has a setter but no getter in this class.
	 */
	public void setGood(int good) {
		this.good = good;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	/**
	 * status has no setter; it is filled from a parcel or by code in the same package.
	 */
	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setWeekcollectcount(int weekcollectcount) {
		this.weekcollectcount = weekcollectcount;
	}

	public BookListModel() {
	}

	protected BookListModel(Parcel in) {
		bookcount = in.readInt();
		// Rebuilt through BooksModel.CREATOR; must stay at the same position as writeTypedList in
		// writeToParcel.
		booksList = in.createTypedArrayList(BooksModel.CREATOR);
		collectcount = in.readInt();
		description = in.readString();
		good = in.readInt();
		id = in.readString();
		nickname = in.readString();
		posttime = in.readString();
		status = in.readString();
		title = in.readString();
		userid = in.readString();
		userimage = in.readString();
		weekcollectcount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bookcount);
		// writeTypedList records a length before the items, and a null list is encoded so that
		// createTypedArrayList gives back null.
		dest.writeTypedList(booksList);
		dest.writeInt(collectcount);
		dest.writeString(description);
		dest.writeInt(good);
		dest.writeString(id);
		dest.writeString(nickname);
		dest.writeString(posttime);
		dest.writeString(status);
		dest.writeString(title);
		dest.writeString(userid);
		dest.writeString(userimage);
		dest.writeInt(weekcollectcount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BookListModel> CREATOR = new Creator<BookListModel>() {
		@Override
		public BookListModel createFromParcel(Parcel in) {
			return new BookListModel(in);
		}

		@Override
		public BookListModel[] newArray(int size) {
			return new BookListModel[size];
		}
	};
}
