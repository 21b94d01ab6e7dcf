/*
 * Holds one reply to a comment as a plain serializable bean that extends BaseModel. Each of its
 * string and int fields has its own getter and setter, with no checks or derived values, so
 * whatever a caller sets, including null strings or zero counts, is returned unchanged.
 */
package com.velvilia.book.model;

import java.io.Serializable;

/**
 * Description : 回复评论实体类
 */
public class DynamicCommendModel  extends BaseModel implements Serializable {

	/**
	 * These fields have no access modifier, so code in the same package can read or write them
	 * directly without going through the accessors.
	 */
	String replyuserimage;
	String replycontent;
	/**
	 * Int fields start at 0 until set, so a 0 count cannot tell "never set" apart from "none".
	 */
	int replyflowercount;
	int replyuserlevel;
	String replyid;
	String replynickname;
	/**
	 * The post time is stored as an unparsed string, so its format is whatever the caller
	 * supplies.
	 */
	String replyposttime;
	int replyfloor;//	楼层
	int replystatus;
	String replyuserid;
	int replyeggcpunt;
	/**
	 * The target user id and the nickname below are stored separately, and nothing keeps them
	 * consistent with each other.
	 */
	String replytouserid;
	String replytonickname;
	
	public String getReplycontent() {
		return replycontent;
	}
	
	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}
	
	/**
	 * Accessor names match the field spelling, so a rename has to change the field and both
	 * accessors together.
	 */
	public int getReplyeggcpunt() {
		return replyeggcpunt;
	}
	
	public void setReplyeggcpunt(int replyeggcpunt) {
		this.replyeggcpunt = replyeggcpunt;
	}
	
	public int getReplyflowercount() {
		return replyflowercount;
	}
	
	public void setReplyflowercount(int replyflowercount) {
		this.replyflowercount = replyflowercount;
	}
	
	public String getReplyid() {
		return replyid;
	}
	
	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}
	
	public String getReplynickname() {
		return replynickname;
	}
	
	public void setReplynickname(String replynickname) {
		this.replynickname = replynickname;
	}
	
	public String getReplyposttime() {
		return replyposttime;
	}
	
	public void setReplyposttime(String replyposttime) {
		this.replyposttime = replyposttime;
	}
	
	public int getReplystatus() {
		return replystatus;
	}
	
	public void setReplystatus(int replystatus) {
		this.replystatus = replystatus;
	}

	public int getReplyfloor() {
		return replyfloor;
	}

	public void setReplyfloor(int replyfloor) {
		this.replyfloor = replyfloor;
	}

	public String getReplytonickname() {
		return replytonickname;
	}

	public void setReplytonickname(String replytonickname) {
		this.replytonickname = replytonickname;
	}

	public String getReplytouserid() {
		return replytouserid;
	}

	public void setReplytouserid(String replytouserid) {
		this.replytouserid = replytouserid;
	}

	public String getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getReplyuserimage() {
		return replyuserimage;
	}

	public void setReplyuserimage(String replyuserimage) {
		this.replyuserimage = replyuserimage;
	}

	public int getReplyuserlevel() {
		return replyuserlevel;
	}

	/**
	 * Any int is accepted here, including negative values, because there is no range check.
	 */
	public void setReplyuserlevel(int replyuserlevel) {
		this.replyuserlevel = replyuserlevel;
	}



}
