/*
 * Stand-in for the outside crash reporter (b00li.bug), which no registry serves: an uncaught
 * exception is written to a file in the app's files folder, then handed on.
 */
package b00li.bug;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class BugReport implements Thread.UncaughtExceptionHandler {
	private final Context _ctx;
	private final Thread.UncaughtExceptionHandler _previous;

	private BugReport(Context context, Thread.UncaughtExceptionHandler previous) {
		_ctx = context;
		_previous = previous;
	}

	public static void initBugReport(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof BugReport)) {
			Thread.setDefaultUncaughtExceptionHandler(new BugReport(context.getApplicationContext(), current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		long now = System.currentTimeMillis();
		try {
			PrintWriter w = new PrintWriter(new FileWriter(new File(_ctx.getFilesDir(), "crash-" + now + ".txt")));
			w.println("time: " + new Date(now));
			w.println("version: " + _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 0).versionName);
			e.printStackTrace(w);
			w.close();
		} catch (Exception ignored) {
		}
		if (_previous != null) {
			_previous.uncaughtException(thread, e);
		}
	}
}
