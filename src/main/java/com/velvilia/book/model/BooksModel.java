/*
 * Holds a book's catalogue data, its shelf and reading state, its download progress and,
 * optionally, its chapter list, and copies these through an Android Parcel. writeToParcel writes
 * every field except status in a fixed order, and createFromParcel reads them back in that order.
 * Most values go back through setters; chapterList and bookprocess are assigned directly. Most
 * string fields start as an empty string, but setters and unparceling can still store null.
 * chapterList has no starting value.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Description :小说实体类
 */
public class BooksModel extends BaseModel implements Parcelable {
	String bookName = "";//	书籍标题	
	String bookId = "";//	书籍id	
	String bookImage = "";//	书籍封面	
	String description = "";//	描述	
	String author = "";//	作者	
	float score;//	评分	
	float retention;//	完结	
	int userCount;//	用户数	
	int chapterCount;//	章节数	
	String sortId = "";//	分类id	
	String sortName = "";//	分类名称
	String updateTime = "";//	更新时间	
	String lastChapterName = "";//	最新章节
	int scorecount;//评分次数
	String lastReadChapterId = "";//记住最后阅读标签
	String lastReadChapterName = "";//记住最后阅读章节名称
	String chapterTitle = "";//当前阅读章节标题
	float readRate;//当前阅读章节进度
	String groupName = "";//书籍所属组名
	String reason = "";//建议理由
	/**
	 * Not written to the parcel, so a copy rebuilt by the CREATOR always reports false here.
	 */
	boolean status;//本书是否在书架
	String groupId = "";
	/**
	 * Null until a setter or the CREATOR sets it, so code that reads it from a newly constructed
	 * model must handle null.
	 */
	ArrayList<BooksChapterModel> chapterList;//书籍目录
	/**
	 * Long fields like this one are written with writeLong and must be read with readLong; reading
	 * one as an int would misalign every value after it.
	 */
	long toptime;//置顶时间
	String tempid = "";//临时id
	int isdown;//是否下载：0:非,1:是
	int down;//下载：0,1:全本下载正在下载，2:全本下载下载完成，3；：系列下载下载中，4:系列下载下载完成
	long browseTime;//书籍添加到书架时间
	long lastreadtime;//最后阅读时间
	int isread;//是否阅读完毕：0:非,1:是
	/**
	 * Private, unlike the other fields, so the parcel code reaches it only through its getter and
	 * setter.
	 */
	private int gotoLastChapter;
	/**
	 * Public with no accessor; it is the last value in the parcel.
	 */
	public String bookprocess = "";//下载进度显示

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public long getLastreadtime() {
		return lastreadtime;
	}

	public void setLastreadtime(long lastreadtime) {
		this.lastreadtime = lastreadtime;
	}

	public long getBrowseTime() {
		return browseTime;
	}

	public void setBrowseTime(long browseTime) {
		this.browseTime = browseTime;
	}

	public int getIsdown() {
		return isdown;
	}

	public void setIsdown(int isdown) {
		this.isdown = isdown;
	}

	public int getDown() {
		return down;
	}

	public void setDown(int down) {
		this.down = down;
	}

	public String getTempid() {
		return tempid;
	}

	public void setTempid(String tempid) {
		this.tempid = tempid;
	}

	public long getToptime() {
		return toptime;
	}

	public void setToptime(long toptime) {
		this.toptime = toptime;
	}

	public ArrayList<BooksChapterModel> getChapterList() {
		return chapterList;
	}

	public void setChapterList(ArrayList<BooksChapterModel> chapterList) {
		this.chapterList = chapterList;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public float getReadRate() {
		return readRate;
	}

	public void setReadRate(float readRate) {
		this.readRate = readRate;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookImage() {
		return bookImage;
	}

	public void setBookImage(String bookImage) {
		this.bookImage = bookImage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getRetention() {
		return retention;
	}

	public void setRetention(float retention) {
		this.retention = retention;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getLastChapterName() {
		return lastChapterName;
	}

	public void setLastChapterName(String lastChapterName) {
		this.lastChapterName = lastChapterName;
	}

	public int getScorecount() {
		return scorecount;
	}

	public void setScorecount(int scorecount) {
		this.scorecount = scorecount;
	}

	public String getLastReadChapterId() {
		return lastReadChapterId;
	}

	public void setLastReadChapterId(String lastReadChapterId) {
		this.lastReadChapterId = lastReadChapterId;
	}

	public String getLastReadChapterName() {
		return lastReadChapterName;
	}

	public void setLastReadChapterName(String lastReadChapterName) {
		this.lastReadChapterName = lastReadChapterName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// These 31 writes define the format, and each read in createFromParcel must match them in
		// both position and type. For example, score goes out as a float just before scorecount as
		// an int, although the two are declared far apart.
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
		dest.writeString(reason);
		dest.writeString(groupId);
		// writeList stores each chapter together with its class name, which is why the reader
		// passes BooksChapterModel's class loader. Each chapter is written by that class's own
		// writeToParcel, so only the fields that class writes survive inside the list.
		dest.writeList(chapterList);
		dest.writeLong(toptime);
		dest.writeString(tempid);
		dest.writeInt(isdown);
		dest.writeInt(down);
		dest.writeLong(browseTime);
		dest.writeLong(lastreadtime);
		dest.writeInt(isread);
		dest.writeInt(getGotoLastChapter());
		dest.writeString(bookprocess);
	}

	public static final Creator<BooksModel> CREATOR = new Creator<BooksModel>() {
		@Override
		public BooksModel createFromParcel(Parcel in) {
			// The new model starts with the empty-string defaults, but each readString below
			// replaces them, so a null sent by the writer arrives as null, not as an empty string.
			BooksModel bm = new BooksModel();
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
			bm.setReason(in.readString());
			bm.setGroupId(in.readString());
			// A fresh list is made first because readList adds into an existing list. If the
			// sender's chapterList was null, writeList records that, no entries are added here,
			// and the copy ends up with an empty list instead of null.
			bm.chapterList = new ArrayList<BooksChapterModel>();
			in.readList(bm.chapterList, BooksChapterModel.class.getClassLoader());
			bm.setToptime(in.readLong());
			bm.setTempid(in.readString());
			bm.setIsdown(in.readInt());
			bm.setDown(in.readInt());
			bm.setBrowseTime(in.readLong());
			bm.setLastreadtime(in.readLong());
			bm.setIsread(in.readInt());
			bm.setGotoLastChapter(in.readInt());
			// Set directly because the public field has no setter; it is the final value and must
			// stay last to match the writer.
			bm.bookprocess = in.readString();
			return bm;
		}

		@Override
		public BooksModel[] newArray(int size) {
			return new BooksModel[size];
		}
	};

	public int getGotoLastChapter() {
		return gotoLastChapter;
	}

	public void setGotoLastChapter(int gotoLastChapter) {
		this.gotoLastChapter = gotoLastChapter;
	}
}
