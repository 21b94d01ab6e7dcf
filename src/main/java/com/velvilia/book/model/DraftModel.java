/*
 * Draft of a book list holding a timestamp, a title, text and the chosen books. It exposes setters
 * only, so the fields are read directly by same-package code.
 */
package com.velvilia.book.model;

import java.util.ArrayList;

/**
 * Description :书单草稿实体类
 */
public class DraftModel extends BaseModel {
	long date;
	String title;
	String content;
	ArrayList<BooksModel> booksList;

	public void setDate(long date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBooksList(ArrayList<BooksModel> booksList) {
		this.booksList = booksList;
	}
}
