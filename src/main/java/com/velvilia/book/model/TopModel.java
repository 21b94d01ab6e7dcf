/*
 * Ranking entry holding an id and a name string, with accessors for each.
 */
package com.velvilia.book.model;

/**
 * Description :榜单实体类
 */
public class TopModel extends BaseModel {
	String topID;
	String topName;

	public String getTopID() {
		return topID;
	}

	public void setTopID(String topID) {
		this.topID = topID;
	}

	public String getTopName() {
		return topName;
	}

	public void setTopName(String topName) {
		this.topName = topName;
	}
}
