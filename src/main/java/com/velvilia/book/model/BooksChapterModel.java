/*
 * Describes one chapter of a book and carries part of it through an Android Parcel. writeToParcel
 * writes nine of the eleven fields, and createFromParcel reads them back in the same order through
 * the setters. chapterurllist and reading are not written, so a rebuilt copy has chapterurllist
 * null and reading false, whatever the source held.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description :小说章节实体类
 */
public class BooksChapterModel extends BaseModel implements
		Parcelable {
	//章节名称
	String chaptername;
	//章节url
	String chapterurl;
	//是否缓存
	int cache;
	String sitename;
	String currentchapterurl;
	String chapterurllist;
	String chaptercontent;
	public String getChaptercontent() {
		return chaptercontent;
	}

	public void setChaptercontent(String chaptercontent) {
		this.chaptercontent = chaptercontent;
	}

	public String getCurrentchapterurl() {
		return currentchapterurl;
	}

	public void setCurrentchapterurl(String currentchapterurl) {
		this.currentchapterurl = currentchapterurl;
	}

	public String getChapterurllist() {
		return chapterurllist;
	}

	public void setChapterurllist(String chapterurllist) {
		this.chapterurllist = chapterurllist;
	}

	public String getSitename() {
		return sitename;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	/**
	 * Plain int flag, written last; setIssave accepts any value without checking its range.
	 */
	int issave;
	public int getIssave() {
		return issave;
	}

	public void setIssave(int issave) {
		this.issave = issave;
	}

	public int getCache() {
		return cache;
	}

	public void setCache(int cache) {
		this.cache = cache;
	}

	public boolean isReading() {
		return reading;
	}

	public void setReading(boolean reading) {
		this.reading = reading;
	}

	boolean reading;//是否是正在阅读的那一章

	public String getChapterurl() {
		return chapterurl;
	}

	public void setChapterurl(String chapterurl) {
		this.chapterurl = chapterurl;
	}

	public String getChaptername() {
		return chaptername;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getChapterid() {
		return chapterid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	int number;//章节序号
	String chapterid;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// chapterid goes first and number third, so the reader must call readString, readString
		// and then readInt in that order.
		dest.writeString(chapterid);
		dest.writeString(chaptername);
		dest.writeInt(number);
		dest.writeString(chaptercontent);
		dest.writeString(currentchapterurl);
		dest.writeString(sitename);
		dest.writeString(chapterurl);
		// cache and issave are the only trailing ints; swapping them in just one of the two
		// methods would exchange the two flags without any error.
		dest.writeInt(cache);
		dest.writeInt(issave);
	}

	public static final Creator<BooksChapterModel> CREATOR = new Creator<BooksChapterModel>() {
		@Override
		public BooksChapterModel createFromParcel(Parcel in) {
			// Every field is filled through its setter, so any logic added to a setter later would
			// also run during unparceling.
			BooksChapterModel bm = new BooksChapterModel();
			bm.setChapterid(in.readString());
			bm.setChaptername(in.readString());
			bm.setNumber(in.readInt());
			bm.setChaptercontent(in.readString());
			bm.setCurrentchapterurl(in.readString());
			bm.setSitename(in.readString());
			bm.setChapterurl(in.readString());
			bm.setCache(in.readInt());
			bm.setIssave(in.readInt());
			return bm;
		}

		@Override
		public BooksChapterModel[] newArray(int size) {
			return new BooksChapterModel[size];
		}
	};
}
