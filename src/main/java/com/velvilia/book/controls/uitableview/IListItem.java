/*
 * Lets a list item be switched between clickable and not clickable.
 */
package com.velvilia.book.controls.uitableview;

public interface IListItem {

	public abstract void setClickable(boolean clickable);

	public abstract boolean isClickable();

}
