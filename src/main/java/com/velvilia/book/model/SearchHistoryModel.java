/*
 * Holds one search title, set through its only setter.
 */
package com.velvilia.book.model;

/**
 * Description :搜索历史实体类
 */
public class SearchHistoryModel extends BaseModel {
	String title;

	public void setTitle(String title) {
		this.title = title;
	}
}
