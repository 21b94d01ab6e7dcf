/*
 * Pairs a site name with a chapter URL and copies both through an Android Parcel, writing sitename
 * and then chapterurl and reading them back in the same order.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description :小说章节URL实体类
 */
public class BooksChapterUrlModel extends BaseModel implements
		Parcelable {
	//站点名称
	String sitename;
	//章节url
	String chapterurl;

	public String getSitename() {
		return sitename;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	public String getChapterurl() {
		return chapterurl;
	}

	public void setChapterurl(String chapterurl) {
		this.chapterurl = chapterurl;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both values are strings, so reversing their order in only one of the two methods would
		// swap site and URL silently rather than fail.
		dest.writeString(sitename);
		dest.writeString(chapterurl);
	}

	public static final Creator<BooksChapterUrlModel> CREATOR = new Creator<BooksChapterUrlModel>() {
		@Override
		public BooksChapterUrlModel createFromParcel(Parcel in) {
			BooksChapterUrlModel bm = new BooksChapterUrlModel();
			bm.setSitename(in.readString());
			bm.setChapterurl(in.readString());
			return bm;
		}

		@Override
		public BooksChapterUrlModel[] newArray(int size) {
			return new BooksChapterUrlModel[size];
		}
	};
	
	
}
