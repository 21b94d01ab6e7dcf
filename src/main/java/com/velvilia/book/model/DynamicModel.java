/*
 * Holds one feed entry (the poster, an optional original entry it points to with that entry's
 * poster, four counters, a post time and a list of DynamicCommendModel items) and moves it across
 * Android Parcels. writeToParcel flattens the fields in a fixed order and CREATOR.createFromParcel
 * reads them back in that same order through the setters, so the two methods must change together.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Built with the no-argument constructor by CREATOR, then filled field by field.
 */
public class DynamicModel extends BaseModel implements Parcelable{

	String dynamicid;//序号
	String title;//标题
	String shortcontent;//一段话
	String userid;//用戶id
	String nickname;//用户昵称
	int userlevel;//用户等级
	String userimage;//用户头像地址
	String originaluserid;// 原评论的用戶id
	String originalnickname;//原评论的用户昵称
	int originaluserlevel;// 原评论的用户等级
	String originaluserimage;//原评论的用户头像地址
	int replycount;// 评论数
	int forwardingcount;// 转发数
	int flowercount;// 鲜花数
	int eggcount;// 鸡蛋数
	String posttime;//发表时间
	String originaldynamicid;//原动态ID
	/**
	 * May be null; the list written by writeToParcel and read by createFromParcel keeps null as
	 * null.
	 */
	ArrayList<DynamicCommendModel> commendList;//评论列表
	
	public String getOriginaldynamicid() {
		return originaldynamicid;
	}
	public void setOriginaldynamicid(String originaldynamicid) {
		this.originaldynamicid = originaldynamicid;
	}
	public String getDynamicid() {
		return dynamicid;
	}
	public void setDynamicid(String dynamicid) {
		this.dynamicid = dynamicid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShortcontent() {
		return shortcontent;
	}
	public void setShortcontent(String shortcontent) {
		this.shortcontent = shortcontent;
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
	public String getOriginaluserid() {
		return originaluserid;
	}
	public void setOriginaluserid(String originaluserid) {
		this.originaluserid = originaluserid;
	}
	public String getOriginalnickname() {
		return originalnickname;
	}
	public void setOriginalnickname(String originalnickname) {
		this.originalnickname = originalnickname;
	}
	public int getOriginaluserlevel() {
		return originaluserlevel;
	}
	public void setOriginaluserlevel(int originaluserlevel) {
		this.originaluserlevel = originaluserlevel;
	}
	public String getOriginaluserimage() {
		return originaluserimage;
	}
	public void setOriginaluserimage(String originaluserimage) {
		this.originaluserimage = originaluserimage;
	}
	public int getReplycount() {
		return replycount;
	}
	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
	public int getForwardingcount() {
		return forwardingcount;
	}
	public void setForwardingcount(int forwardingcount) {
		this.forwardingcount = forwardingcount;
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
	
	public ArrayList<DynamicCommendModel> getCommendList() {
		return commendList;
	}
	public void setCommendList(ArrayList<DynamicCommendModel> commendList) {
		this.commendList = commendList;
	}
	
	/**
	 * Returns the same shared CREATOR instance the Android runtime finds by reflection.
	 */
	public static Parcelable.Creator<DynamicModel> getCreator() {
		return CREATOR;
	}
	
	public static final Parcelable.Creator<DynamicModel> CREATOR = new Parcelable.Creator<DynamicModel>() {  
		  
        // Parcel data carries no field names, so each read must match writeToParcel in order and
        // type. Swapping readInt for userlevel with the readString before it would shift every
        // later value.
        public DynamicModel createFromParcel(Parcel in) { 
        	DynamicModel bm = new DynamicModel();
        	bm.setDynamicid(in.readString());
        	bm.setTitle(in.readString());
        	bm.setShortcontent(in.readString());
        	bm.setUserid(in.readString());
        	bm.setNickname(in.readString());
        	bm.setUserlevel(in.readInt());
        	bm.setUserimage(in.readString());
        	bm.setOriginaluserid(in.readString());
        	bm.setOriginalnickname(in.readString());
        	bm.setOriginaluserlevel(in.readInt());
        	bm.setOriginaluserimage(in.readString());
        	bm.setReplycount(in.readInt());
        	bm.setForwardingcount(in.readInt());
        	bm.setFlowercount(in.readInt());
        	bm.setEggcount(in.readInt());
        	bm.setPosttime(in.readString());
        	bm.setOriginaldynamicid(in.readString());
        	// Passing DynamicCommendModel's class loader lets readArrayList rebuild the list
        	// elements. The elements must be values Parcel.writeList can write, such as
        	// Parcelables.
        	bm.setCommendList(in.readArrayList(DynamicCommendModel.class.getClassLoader()));
            return bm;  
        }  
  
        // Produces an array of the requested length with every slot null, as Parcelable.Creator
        // requires.
        public DynamicModel[] newArray(int size) {  
            return new DynamicModel[size];  
        }  
    };  
    @Override  
    public int describeContents() {  
        // Zero declares that the parcel holds no file descriptors.
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
    	// Field order here defines the wire layout that createFromParcel reads. Adding a field
    	// means inserting a write here and a read at the same position there.
    	dest.writeString(dynamicid);
    	dest.writeString(title);
    	dest.writeString(shortcontent);
    	dest.writeString(userid);
    	dest.writeString(nickname);
    	dest.writeInt(userlevel);
    	dest.writeString(userimage);
    	dest.writeString(originaluserid);
    	dest.writeString(originalnickname);
    	dest.writeInt(originaluserlevel);
    	dest.writeString(originaluserimage);
    	dest.writeInt(replycount);
    	dest.writeInt(forwardingcount);
    	dest.writeInt(flowercount);
    	dest.writeInt(eggcount);
    	dest.writeString(posttime);
    	dest.writeString(originaldynamicid);
    	// Written last to match the last read; a null list is recorded as a marker and comes back
    	// null.
    	dest.writeList(commendList);
    }  
}
