/*
 * Friend record with a name and a sort letter; UserModel extends it and adds a getter for the
 * letter.
 */
package com.velvilia.book.model;

/**
 * Description :好友实体类
 */
public class FriednsModel extends BaseModel {
	String name;
	String letter;

	public String getName() {
		return name;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
