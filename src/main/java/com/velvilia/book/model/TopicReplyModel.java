/*
 * Holds one reply inside a topic: the poster, the user being answered, two floor numbers, the
 * text, two counters and a post time, and makes it Parcelable. writeToParcel writes 14 fields and
 * CREATOR reads them back into a new instance through the setters. The Parcel sequence does not
 * follow the field declaration order: topicid comes first, then userlevel, then topicreplyid. Any
 * change to the fields has to be made in the same position in both methods.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields have package access, so code in the same package can read them directly as well as
 * through the accessors.
 */
public class TopicReplyModel extends BaseModel implements Parcelable {

	String topicreplyid;
	String topicid;//主题id
	String userid; //发言人
	String nickname;//发言人用户名
	int userlevel;//用户等级
	String userimage;// 用户头像地址
	String touserid;// 回复谁
	String tonickname;// 回复人用户名
	/**
	 * tofloor and floor are plain ints with no range check, so a value that was never set stays 0.
	 */
	int tofloor;// 楼层号
	int floor;// 楼层号
	String content;//内容
	int flowercount;// 鲜花数
	int eggcount;// 鸡蛋数
	String posttime;//发表时间
	
	public String getTopicreplyid() {
		return topicreplyid;
	}
	public void setTopicreplyid(String topicreplyid) {
		this.topicreplyid = topicreplyid;
	}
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
	public String getTopicid() {
		return topicid;
	}
	public void setTopicid(String topicid) {
		this.topicid = topicid;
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
	
	public static Parcelable.Creator<TopicReplyModel> getCreator() {
		return CREATOR;
	}
	
	public static final Parcelable.Creator<TopicReplyModel> CREATOR = new Parcelable.Creator<TopicReplyModel>() {  
		  
        // The reads copy writeToParcel exactly, value by value and type by type: string, int, then
        // three strings, and so on.
        public TopicReplyModel createFromParcel(Parcel in) { 
        	TopicReplyModel bm = new TopicReplyModel();
        	bm.setTopicid(in.readString());
        	// userlevel is the second value in the Parcel, not the fifth as in the field list,
        	// because it was written second.
        	bm.setUserlevel(in.readInt());
        	bm.setTopicreplyid(in.readString());
        	bm.setUserid(in.readString());
        	bm.setUserimage(in.readString());
        	bm.setNickname(in.readString());
        	bm.setTouserid(in.readString());
        	bm.setTonickname(in.readString());
        	bm.setTofloor(in.readInt());
        	bm.setFloor(in.readInt());
        	bm.setContent(in.readString());
        	bm.setFlowercount(in.readInt());
        	bm.setEggcount(in.readInt());
        	bm.setPosttime(in.readString());
            return bm;  
        }  
  
        // Returns an array of nulls of the given size for the framework to fill.
        public TopicReplyModel[] newArray(int size) {  
            return new TopicReplyModel[size];  
        }  
    };  
    @Override  
    public int describeContents() {  
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
    	// This order must be mirrored in createFromParcel; swapping two strings such as userimage
    	// and nickname in only one method would silently put each value in the other's field.
    	dest.writeString(topicid);
    	dest.writeInt(userlevel);
    	dest.writeString(topicreplyid);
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
}
