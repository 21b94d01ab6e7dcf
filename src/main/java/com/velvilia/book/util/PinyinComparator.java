/*
 * Orders users by their letter string, putting "@" before every other letter and "#" after every
 * other letter, with the rest in natural string order.
 */
package com.velvilia.book.util;

import com.velvilia.book.model.UserModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<UserModel>
{

	@Override
	public int compare(UserModel o1, UserModel o2)
	{
		if (o1.getLetter().equals(o2.getLetter()))
		{
			return 0;
		} else if (o1.getLetter().equals("@")
				|| o2.getLetter().equals("#"))
		{
			return -1;
		} else if (o1.getLetter().equals("#")
				|| o2.getLetter().equals("@"))
		{
			return 1;
		} else
		{
			return o1.getLetter().compareTo(o2.getLetter());
		}
	}

}
