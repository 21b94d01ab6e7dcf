/*
 * Orders DynamicCommendModel items newest first by comparing reply post times with the arguments
 * swapped, so later times sort earlier.
 */
package com.velvilia.book.util;

import com.velvilia.book.model.DynamicCommendModel;

import java.util.Comparator;

public class DynamicCommondComparator implements Comparator<DynamicCommendModel>{

	@Override
	public int compare(DynamicCommendModel arg0, DynamicCommendModel arg1) {
		return(arg1.getReplyposttime().compareTo(arg0.getReplyposttime()));
	}

}
