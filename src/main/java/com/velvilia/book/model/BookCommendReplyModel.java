/*
 * Holds one reply under a book comment and copies it through an Android Parcel. writeToParcel and
 * the CREATOR's createFromParcel are a matched pair: both walk the same fourteen fields in the
 * same order, which differs from the order they are declared in, and the reader puts each value
 * back through the setters. Getters and setters only read and store; nothing checks or converts
 * any value.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description :书籍评论回复
 */
public class BookCommendReplyModel extends BaseModel implements
		Parcelable {

	String touserid;//	被回复用户id
	String tonickname;
	int tofloor;//	楼层
	int floor;//	楼层
	String content;//	回复内容
	String userid;//	用户id
	String nickname;
	int userlevel;
	String userimage;
	int flowercount;//	评论鲜花数
	int eggcount;//	鸡蛋数
	String posttime;//	评论时间
	String bookcommentid;
	String bookcommentreplyid;
	
	public String getTouserid() {
		return touserid;
	}

	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}

	public String getTonickname() {
		return tonickname;
	}

	public void setTonickname(String tonickname) {
		this.tonickname = tonickname;
	}

	public int getTofloor() {
		return tofloor;
	}

	public void setTofloor(int tofloor) {
		this.tofloor = tofloor;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

	public int getFlowercount() {
		return flowercount;
	}

	public void setFlowercount(int flowercount) {
		this.flowercount = flowercount;
	}

	public int getEggcount() {
		return eggcount;
	}

	public void setEggcount(int eggcount) {
		this.eggcount = eggcount;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	/**
	 * Returns the same CREATOR object that the platform finds by its field name when it unparcels
	 * this class.
	 */
	public static Parcelable.Creator<BookCommendReplyModel> getCreator() {
		return CREATOR;
	}

	public String getBookcommentid() {
		return bookcommentid;
	}

	public void setBookcommentid(String bookcommentid) {
		this.bookcommentid = bookcommentid;
	}

	public String getBookcommentreplyid() {
		return bookcommentreplyid;
	}

	public void setBookcommentreplyid(String bookcommentreplyid) {
		this.bookcommentreplyid = bookcommentreplyid;
	}

	@Override
	public int describeContents() {
		// Zero means the written data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookcommentid);
		// userlevel sits second, between two strings, so createFromParcel must call readInt at
		// this same point or every later field shifts by one slot.
		dest.writeInt(userlevel);
		dest.writeString(bookcommentreplyid);
		dest.writeString(userid);
		dest.writeString(userimage);
		dest.writeString(nickname);
		dest.writeString(touserid);
		dest.writeString(tonickname);
		dest.writeInt(tofloor);
		dest.writeInt(floor);
		dest.writeString(content);
		dest.writeInt(flowercount);
		dest.writeInt(eggcount);
		dest.writeString(posttime);
	}

	public static final Creator<BookCommendReplyModel> CREATOR = new Creator<BookCommendReplyModel>() {
		@Override
		public BookCommendReplyModel createFromParcel(Parcel in) {
			// The model is built with no arguments, so each field gets its value only from the
			// reads below.
			BookCommendReplyModel bm = new BookCommendReplyModel();
			bm.setBookcommentid(in.readString());
			bm.setUserlevel(in.readInt());
			bm.setBookcommentreplyid(in.readString());
			bm.setUserid(in.readString());
			bm.setUserimage(in.readString());
			bm.setNickname(in.readString());
			bm.setTouserid(in.readString());
			bm.setTonickname(in.readString());
			// tofloor is read before floor, as in the writer; since both are ints, swapping them
			// in only one method would quietly exchange the two floor numbers rather than fail.
			bm.setTofloor(in.readInt());
			bm.setFloor(in.readInt());
			
			bm.setContent(in.readString());
			bm.setFlowercount(in.readInt());
			bm.setEggcount(in.readInt());
			bm.setPosttime(in.readString());
			return bm;
		}

		@Override
		public BookCommendReplyModel[] newArray(int size) {
			// Gives the platform a sized array when it unparcels arrays of this model; every slot
			// starts null.
			return new BookCommendReplyModel[size];
		}
	};
}
