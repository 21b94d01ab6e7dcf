/*
 * Ranks shelf entries: those with isShelf set come first, then a higher top time comes first when
 * either top time is positive, and otherwise a later last read time comes first.
 */
package com.velvilia.book.util;

import com.velvilia.book.model.ShelfModel;

import java.util.Comparator;

public class ShelfModelComparator implements Comparator<ShelfModel> {

	@Override
	public int compare(ShelfModel o1, ShelfModel o2) {
		int value = -1;
		if (o1.isShelf() && o2.isShelf()) {
			value = 0;
		} else if (o1.isShelf()) {
			value = -1;
		} else if (o2.isShelf()) {
			value = 1;
		} else if (o1.getToptime() > 0 || o2.getToptime() > 0) {
			if (o1.getToptime() == o2.getToptime()) {
				value = 0;
			} else {
				if (o1.getToptime() > o2.getToptime()) {
					value = -1;
				}else{
					value = 1;
				}
			}
		} else {
			if (o1.getLastreadtime() == o2.getLastreadtime()) {
				value = 0;
			} else {
				if (o1.getLastreadtime() > o2.getLastreadtime()) {
					value = -1;
				}else{
					value = 1;
				}
			}
		}
		return value;
	}
}
