/*
 * Represents a bookshelf entry as a book record that also carries a shelf group name and ID, a
 * nested list of books and a flag marking it as a shelf. It extends BooksModel, so it reuses every
 * book field and adds the shelf data on top. It is passed between Android components as a
 * Parcelable. writeToParcel flattens the inherited and own fields into a fixed sequence, and
 * CREATOR rebuilds an instance by reading that same sequence back.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 书架
 * 
 */
public class ShelfModel extends BooksModel implements Parcelable {

	private String shelfGroupName;// 书架分组名称
	private String shelfGroupID;// 书架分组ID
	/**
	 * Books grouped under this shelf; it can be null unless it was set or restored from a parcel.
	 */
	private ArrayList<BooksModel> bookList;
	/**
	 * Starts false, so a ShelfModel built directly counts as a plain book entry until
	 * setShelf(true) is called.
	 */
	private boolean isShelf = false;

	public String getShelfGroupName() {
		return shelfGroupName;
	}

	public void setShelfGroupName(String shelfGroupName) {
		this.shelfGroupName = shelfGroupName;
	}

	public String getShelfGroupID() {
		return shelfGroupID;
	}

	public void setShelfGroupID(String shelfGroupID) {
		this.shelfGroupID = shelfGroupID;
	}

	public ArrayList<BooksModel> getBookList() {
		return bookList;
	}

	public void setBookList(ArrayList<BooksModel> bookList) {
		this.bookList = bookList;
	}

	public boolean isShelf() {
		return isShelf;
	}

	public void setShelf(boolean isShelf) {
		this.isShelf = isShelf;
	}

	/**
	 * Reads values strictly in the order writeToParcel writes them; a field added to one side must
	 * be added at the same position in the other, or every later read shifts.
	 */
	public static final Parcelable.Creator<ShelfModel> CREATOR = new Parcelable.Creator<ShelfModel>() {

		public ShelfModel createFromParcel(Parcel in) {
			ShelfModel bm = new ShelfModel();
			bm.setBookName(in.readString());
			bm.setBookId(in.readString());
			bm.setBookImage(in.readString());
			bm.setDescription(in.readString());
			bm.setAuthor(in.readString());
			bm.setScore(in.readFloat());
			bm.setScorecount(in.readInt());
			bm.setRetention(in.readFloat());
			bm.setUserCount(in.readInt());
			bm.setChapterCount(in.readInt());
			bm.setSortId(in.readString());
			bm.setSortName(in.readString());
			bm.setUpdateTime(in.readString());
			bm.setLastChapterName(in.readString());
			bm.setLastReadChapterId(in.readString());
			bm.setLastReadChapterName(in.readString());
			bm.setChapterTitle(in.readString());
			bm.setReadRate(in.readFloat());
			bm.setGroupName(in.readString());
			bm.setShelfGroupName(in.readString());
			bm.setShelfGroupID(in.readString());
			// readList fills an existing list, so a new one must be created first; this leaves an
			// unparceled shelf with a non-null bookList.
			bm.bookList = new ArrayList<BooksModel>();
			in.readList(bm.bookList, BooksModel.class.getClassLoader());
			bm.setReason(in.readString());
			bm.setGroupId(in.readString());
			bm.chapterList = new ArrayList<BooksChapterModel>();
			in.readList(bm.chapterList, BooksChapterModel.class.getClassLoader());
			bm.setToptime(in.readLong());
			bm.setTempid(in.readString());
			bm.setIsdown(in.readInt());
			bm.setDown(in.readInt());
			bm.setBrowseTime(in.readLong());
			bm.setLastreadtime(in.readLong());
			bm.setIsread(in.readInt());
			// The flag is stored as an int, so any non-zero value reads back as true.
			bm.setShelf(in.readInt() != 0);
			return bm;
		}

		public ShelfModel[] newArray(int size) {
			return new ShelfModel[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero declares no special contents, such as file descriptors, in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields inherited from BooksModel are written directly, followed by the shelf fields at
		// the positions CREATOR expects.
		dest.writeString(bookName);
		dest.writeString(bookId);
		dest.writeString(bookImage);
		dest.writeString(description);
		dest.writeString(author);
		dest.writeFloat(score);
		dest.writeInt(scorecount);
		dest.writeFloat(retention);
		dest.writeInt(userCount);
		dest.writeInt(chapterCount);
		dest.writeString(sortId);
		dest.writeString(sortName);
		dest.writeString(updateTime);
		dest.writeString(lastChapterName);
		dest.writeString(lastReadChapterId);
		dest.writeString(lastReadChapterName);
		dest.writeString(chapterTitle);
		dest.writeFloat(readRate);
		dest.writeString(groupName);
		dest.writeString(shelfGroupName);
		dest.writeString(shelfGroupID);
		dest.writeList(bookList);
		dest.writeString(reason);
		dest.writeString(groupId);
		dest.writeList(chapterList);
		dest.writeLong(toptime);
		dest.writeString(tempid);
		dest.writeInt(isdown);
		dest.writeInt(down);
		dest.writeLong(browseTime);
		dest.writeLong(lastreadtime);
		dest.writeInt(isread);
		// Written as 1 or 0 because the flag is read back with readInt.
		dest.writeInt(isShelf ? 1 : 0);
	}
}
