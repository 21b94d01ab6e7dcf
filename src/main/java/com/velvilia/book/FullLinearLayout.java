/*
 * A LinearLayoutManager with default orientation; the int argument is ignored.
 */
package com.velvilia.book;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class FullLinearLayout extends LinearLayoutManager {

	public FullLinearLayout(Context context, int n) {
		super(context);
	}
}
