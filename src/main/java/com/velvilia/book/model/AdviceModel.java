/*
 * Plain holder for an ad entry: whether it points to a book, an image string and a link string.
 * Width and height are public and accessed directly, with no accessors.
 */
package com.velvilia.book.model;

/**
 * Description :广告实体类
 */
public class AdviceModel extends BaseModel {
	boolean isBook;
	String img;
	String url;
	public int width;
	public int height;

	public boolean isBook() {
		return isBook;
	}

	public void setBook(boolean isBook) {
		this.isBook = isBook;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
