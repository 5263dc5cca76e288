/*
 * Stand-in for the outside marquee text widget (b00li.widget), which no registry serves: one line
 * of text that scrolls as a marquee.
 */
package b00li.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueenTextView extends TextView {
	public MarqueenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * With false the text scrolls without focus.
	 */
	public void setFocusToScroll(boolean focusToScroll) {
		setSelected(!focusToScroll);
	}
}
