/*
 * Sorts topic replies by floor in descending order, returning -1 when lhs has the higher floor and
 * 1 otherwise.
 */
package com.velvilia.book.util;

import com.velvilia.book.model.TopicReplyModel;

import java.util.Comparator;

public class ReplyTopicComparator implements Comparator<TopicReplyModel>{

	@Override
	public int compare(TopicReplyModel lhs, TopicReplyModel rhs) {
		return lhs.getFloor() > rhs.getFloor()?-1:1;
	}

}
