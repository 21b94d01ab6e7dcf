/*
 * Orders book discussion replies by floor number, higher floors first; when the floors are equal
 * it returns 1, placing lhs after rhs.
 */
package com.velvilia.book.util;

import com.velvilia.book.model.BookCommendReplyModel;

import java.util.Comparator;

/**
* 
* 讨论根据楼层排序
* 
*/
public class ReplyBookCommondComparator implements Comparator<BookCommendReplyModel> {
	@Override
	public int compare(BookCommendReplyModel lhs, BookCommendReplyModel rhs) {
		return lhs.getFloor() > rhs.getFloor() ? -1 : 1;
	}
}
