/*
 * A TextView with clickable spans that reports a touch as consumed only when the touch hit a link,
 * so touches on plain text go on to parent views such as list rows. LocalLinkMovementMethod must
 * be its movement method. That method finds the span under the finger, selects it on down and
 * clicks it on up, and sets linkHit on the view. onTouchEvent clears the flag, runs the normal
 * handling and returns the flag.
 */
package com.velvilia.book.controls;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {

	boolean linkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		// The normal handling calls the movement method, which is where linkHit may be set to
		// true.
		super.onTouchEvent(event);
		return linkHit;
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance_2() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Other actions, such as moves, are handed to Touch for scrolling and skip the link
			// lookup.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return Touch.onTouchEvent(widget, buffer, event);
			}
			// Removing the padding and adding the scroll turns the touch point into coordinates in
			// the text layout.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			// With no span at that offset, the selection is cleared and false tells the caller the
			// touch was not consumed.
			if (link.length == 0) {
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				link[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
			}
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			return true;
		}
	}
}
