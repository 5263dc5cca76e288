/*
 * Stand-in for the outside web view widget (b00li.widget), which no registry serves: a WebView
 * with script, DOM storage and databases on, that runs scripts in its page.
 */
package b00li.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AppWebView extends WebView {
	public AppWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
	}

	/**
	 * Runs the script in the page, on the UI thread.
	 */
	public void execWebScript(final String js) {
		post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}
}
