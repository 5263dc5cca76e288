/*
 * Stand-in for the outside dialog widget (b00li.widget), which no registry serves: a dialog made
 * from a layout, that can also be shown modally.
 */
package b00li.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Method;

public class CustomDialog extends Dialog {
	private final View _content;

	public CustomDialog(Context context, int layoutId, boolean cancelable) {
		super(context);
		_content = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(_content);
		setCancelable(cancelable);
	}

	public View getContentView() {
		return _content;
	}

	/**
	 * Shows the dialog and handles the thread's messages until it is dismissed or hidden.
	 */
	public void showModal() {
		show();
		try {
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			MessageQueue queue = Looper.myQueue();
			while (isShowing()) {
				Message msg = (Message) next.invoke(queue);
				msg.getTarget().dispatchMessage(msg);
			}
		} catch (Exception e) {
			Log.e("CustomDialog", "modal loop ended", e);
		}
	}
}
