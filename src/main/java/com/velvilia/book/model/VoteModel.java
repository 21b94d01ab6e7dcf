/*
 * Vote option with an id, a title and a count, each set through a setter with no getters;
 * same-package code reads the fields directly.
 */
package com.velvilia.book.model;

/**
 * Description :投票实体类
 */
public class VoteModel extends BaseModel {
	String voteid;
	String votetitle;
	int votecount;

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}

	public void setVotetitle(String votetitle) {
		this.votetitle = votetitle;
	}

	public void setVotecount(int votecount) {
		this.votecount = votecount;
	}
}
