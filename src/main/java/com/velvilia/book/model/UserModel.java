/*
 * User profile record that extends the friend record and can be passed between components as a
 * Parcel. The friend sort name comes from nickName, and the inherited sort letter is parcelled
 * along with the user fields. The parcel constructor and writeToParcel cover fifteen fields in the
 * same order, and those two lists must stay aligned.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description :用户实体类
 */
public class UserModel extends FriednsModel implements Parcelable {
	int attentions;
	String email;
	int experience;
	int fans;
	String image;
	int level;
	int maxexperience;
	/**
	 * Separate from the inherited name field, which this class does not set or parcel.
	 */
	String nickName;
	int sex;
	int signcount;
	String signtime;
	String userID;
	String userKey;
	String username;

	public int getAttentions() {
		return attentions;
	}

	public void setAttentions(int attentions) {
		this.attentions = attentions;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * letter is declared in FriednsModel, which offers only a setter; the getter lives here.
	 */
	public String getLetter() {
		return letter;
	}

	/** 按昵称排序（Util.filledSortFriendsData） */
	@Override
	public String getName() {
		// Returns nickName instead of the inherited name field.
		return nickName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMaxexperience() {
		return maxexperience;
	}

	public void setMaxexperience(int maxexperience) {
		this.maxexperience = maxexperience;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSigncount() {
		return signcount;
	}

	public void setSigncount(int signcount) {
		this.signcount = signcount;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public UserModel() {
	}

	/**
	 * Order is attentions through username exactly as written in writeToParcel, with the inherited
	 * letter in sixth place.
	 */
	protected UserModel(Parcel in) {
		attentions = in.readInt();
		email = in.readString();
		experience = in.readInt();
		fans = in.readInt();
		image = in.readString();
		// The inherited letter is restored here; the inherited name is not parcelled.
		letter = in.readString();
		level = in.readInt();
		maxexperience = in.readInt();
		nickName = in.readString();
		sex = in.readInt();
		signcount = in.readInt();
		signtime = in.readString();
		userID = in.readString();
		userKey = in.readString();
		username = in.readString();
	}

	/**
	 * flags is not consulted; all fifteen values are written unconditionally.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(attentions);
		dest.writeString(email);
		dest.writeInt(experience);
		dest.writeInt(fans);
		dest.writeString(image);
		dest.writeString(letter);
		dest.writeInt(level);
		dest.writeInt(maxexperience);
		dest.writeString(nickName);
		dest.writeInt(sex);
		dest.writeInt(signcount);
		dest.writeString(signtime);
		dest.writeString(userID);
		dest.writeString(userKey);
		dest.writeString(username);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lets Parcel rebuild single users and typed arrays of them.
	 */
	public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
		@Override
		public UserModel createFromParcel(Parcel in) {
			return new UserModel(in);
		}

		@Override
		public UserModel[] newArray(int size) {
			return new UserModel[size];
		}
	};
}
