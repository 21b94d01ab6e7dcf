/*
 * Forum topic record with its author, counters and flags, passed between components as a Parcel.
 * The parcel constructor and writeToParcel handle fifteen fields in one fixed order of ints and
 * strings. That order and those types must stay matched on both sides.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description :话题实体类
 */
public class TopicModel extends BaseModel implements Parcelable {
	int eggcount;
	int flowercount;
	int forwardingcount;
	int good;
	String nickname;
	String posttime;
	int replycount;
	/**
	 * sectionid is an int while topicid is a string; both are parcelled with those types.
	 */
	int sectionid;
	String title;
	int top;
	String topicid;
	int type;
	String userid;
	String userimage;
	int userlevel;

	public int getEggcount() {
		return eggcount;
	}

	public void setEggcount(int eggcount) {
		this.eggcount = eggcount;
	}

	public int getFlowercount() {
		return flowercount;
	}

	public void setFlowercount(int flowercount) {
		this.flowercount = flowercount;
	}

	/**
	 * forwardingcount has only a setter here and is read back only through the parcel.
	 */
	public void setForwardingcount(int forwardingcount) {
		this.forwardingcount = forwardingcount;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}

	public int getSectionid() {
		return sectionid;
	}

	public void setSectionid(int sectionid) {
		this.sectionid = sectionid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getTopicid() {
		return topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}

	/**
	 * type has only a setter; its value reaches other code through the parcel or same-package
	 * field access.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public TopicModel() {
	}

	/**
	 * Each read must match the type and position of the write in writeToParcel.
	 */
	protected TopicModel(Parcel in) {
		eggcount = in.readInt();
		flowercount = in.readInt();
		forwardingcount = in.readInt();
		good = in.readInt();
		nickname = in.readString();
		posttime = in.readString();
		replycount = in.readInt();
		sectionid = in.readInt();
		title = in.readString();
		top = in.readInt();
		topicid = in.readString();
		type = in.readInt();
		userid = in.readString();
		userimage = in.readString();
		userlevel = in.readInt();
	}

	/**
	 * flags is not consulted; the fifteen values are written the same way every time.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(eggcount);
		dest.writeInt(flowercount);
		dest.writeInt(forwardingcount);
		dest.writeInt(good);
		dest.writeString(nickname);
		dest.writeString(posttime);
		dest.writeInt(replycount);
		dest.writeInt(sectionid);
		dest.writeString(title);
		dest.writeInt(top);
		dest.writeString(topicid);
		dest.writeInt(type);
		dest.writeString(userid);
		dest.writeString(userimage);
		dest.writeInt(userlevel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lets Parcel rebuild single topics and typed arrays of them.
	 */
	public static final Creator<TopicModel> CREATOR = new Creator<TopicModel>() {
		@Override
		public TopicModel createFromParcel(Parcel in) {
			return new TopicModel(in);
		}

		@Override
		public TopicModel[] newArray(int size) {
			return new TopicModel[size];
		}
	};
}
