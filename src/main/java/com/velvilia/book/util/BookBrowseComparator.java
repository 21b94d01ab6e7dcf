/*
 * Orders shelf entries by last read time, newest first: the larger time sorts earlier, and equal
 * times compare as 0.
 */
package com.velvilia.book.util;

import com.velvilia.book.model.ShelfModel;

import java.util.Comparator;

public class BookBrowseComparator implements Comparator<ShelfModel>{

	@Override
	public int compare(ShelfModel arg0, ShelfModel arg1) {
		return (arg0.getLastreadtime() > arg1.getLastreadtime() ? -1
				: (arg0.getLastreadtime() < arg1.getLastreadtime() ? 1 : 0));
	}

}
