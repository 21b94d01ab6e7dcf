/*
 * Declares an empty class with no fields or methods.
 */
package com.velvilia.book.controls.wheelview;

public class WheelView {
}
