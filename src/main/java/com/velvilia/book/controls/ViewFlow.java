/*
 * Declares only an empty listener interface nested in an otherwise empty class.
 */
package com.velvilia.book.controls;

public class ViewFlow {

	public interface ViewSwitchListener {
	}
}
