/*
 * The ScrollingMovementMethod set in the constructor scrolls the text inside the view.
 * setScrollText resets the offset to the top, so new text never opens where the old text was
 * scrolled.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A message text that scrolls with the remote's up and down keys when it is longer than the view.
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public void setScrollText(String text) {
		setText(text);
		scrollTo(0, 0);
	}
}
