/*
 * Stand-in for the outside scrolling message widget (b00li.widget), which no registry serves.
 */
package b00li.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class MarqueenMessge extends MarqueenTextView {
	public MarqueenMessge(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusToScroll(false);
		setVisibility(View.GONE);
	}

	/**
	 * Nothing shows for an empty message.
	 */
	public void setMessage(String text) {
		setText(text);
		setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * How many times the message scrolls across, 0 for no end.
	 */
	public void setCircleTimes(int times) {
		setMarqueeRepeatLimit(times == 0 ? -1 : times);
	}
}
