/*
 * Adds a chapter name, URL, index and reading flag on top of a full book model. It takes
 * BooksModel's parcel methods as they are, and they do not write these four fields, so the fields
 * are not carried through a parcel.
 */
package com.velvilia.book.model;

/**
 * Description :小说目录URL实体类
 */
public class BooksTocModel extends BooksModel {
	//章节名称
	private String chapterName;
	//章节url
	private String chapterurl;
	//章节的index
	private int chaperIndex;

	private boolean reading;//是否是正在阅读的那一章
	
	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getChaperIndex() {
		return chaperIndex;
	}

	public void setChaperIndex(int chaperIndex) {
		this.chaperIndex = chaperIndex;
	}

	public boolean isReading() {
		return reading;
	}

	public void setReading(boolean reading) {
		this.reading = reading;
	}

	public String getChapterurl() {
		return chapterurl;
	}

	public void setChapterurl(String chapterurl) {
		this.chapterurl = chapterurl;
	}
}
