/*
 * Sorts DynamicModel items in descending post-time order by comparing the second argument's time
 * against the first's.
 */
package com.velvilia.book.util;

import com.velvilia.book.model.DynamicModel;

import java.util.Comparator;

public class DynamicComparator implements Comparator<DynamicModel>{

	@Override
	public int compare(DynamicModel arg0, DynamicModel arg1) {
		return(arg1.getPosttime().compareTo(arg0.getPosttime()));
	}

}
