/*
 * Boots the app's launcher activity under Robolectric and gives tests one set of tools to drive it
 * and read it back. launch runs before every test. It sets up what a device would supply, resolves
 * the launcher activity from the manifest, takes it through setup and drains the main looper,
 * which leaves controller and activity ready for subclasses. The input helpers call the bridge or
 * dispatch keys and touches, then run the queued main-looper work, so its effects can be asserted
 * at once. The read helpers reach private fields of CallarenActivity by reflection and turn any
 * reflection failure into an AssertionError.
 */
package com.callaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import b00li.widget.AppWebView;
import p2psvideo.P2PSPlayer;

/**
 * Starts the app as Android does, from the manifest's launcher entry, and stands in for the page:
 * tests call the P2PSVideo bridge on the activity and read what the app sends back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * Kept so subclasses can move the activity through pause, resume, stop and destroy.
	 */
	protected ActivityController<? extends Activity> controller;
	/**
	 * Set by the cast in launch, which throws ClassCastException if the launcher entry is not a
	 * CallarenActivity.
	 */
	protected CallarenActivity activity;

	@Before
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// What a device gives an installed app and Robolectric does not: a new process (no crash
		// handler yet), a device id and the app's signature.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// JobsTest.licence reads this id back through Settings rather than repeating the literal,
		// so any non-null value serves.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8f3c2a6d9b1e4f70");
		// Robolectric's mutable package info is changed in place, so later package-manager queries
		// for this package see one signature; the constructor takes the string as hex.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("30820122") };
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// MAIN plus LAUNCHER, limited to this package, picks whatever activity the manifest marks,
		// so the test never names the class; with no such entry launcher is null and the next line
		// throws.
		ResolveInfo launcher = pm.resolveActivity(main, 0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setClassName makes the intent explicit; setup runs create, start and resume and makes
		// the window visible.
		controller = Robolectric.buildActivity(cls, main.setClassName(app, launcher.activityInfo.name)).setup();
		activity = (CallarenActivity) controller.get();
		// Runs work posted during startup, such as the answer UserLicense posts from its
		// constructor, so each test begins after it.
		idle();
	}

	protected static void idle() {
		// Runs every main-looper task already due, without moving the clock; delayed tasks stay
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		// Advances the clock by ms and runs tasks as they come due; tests reach timeouts this way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The page asks to play url, and the player has half a second to start. */
	protected void play(String url, boolean live, boolean restricted) {
		// The title and channel number are fixed as "Title" and "5", which JobsTest.play reads
		// back from the screen.
		activity.playVideo(url, "", live, "Title", "5", restricted);
		// 500 ms covers the 100 ms preparation delay that media() gives every URL.
		idleFor(500);
	}

	/** A remote key pressed and let go. */
	protected void key(int keyCode) {
		// Both halves go through the activity's dispatchKeyEvent, so its key handling and the
		// focused view see the event as a remote would send it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** A finger put down and lifted on the screen. */
	protected void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The last script the app gave the page. */
	protected String js() {
		// Idles first so that scripts posted by earlier calls have run. Only the last script is
		// kept, so a step that sends several shows just the final one.
		idle();
		return shadowOf((AppWebView) field("_mainUI")).getLastEvaluatedJavascript();
	}

	/** Robolectric's web view has no size of its own: this gives the page one, as a screen would. */
	protected void pageSize(int width, int height) {
		try {
			// getWidth and getHeight are mRight minus mLeft and mBottom minus mTop, so with left
			// and top at 0 this sets the size without a layout pass; a later layout can overwrite
			// it.
			Field right = View.class.getDeclaredField("mRight");
			Field bottom = View.class.getDeclaredField("mBottom");
			right.setAccessible(true);
			bottom.setAccessible(true);
			right.setInt(field("_mainUI"), width);
			bottom.setInt(field("_mainUI"), height);
		} catch (ReflectiveOperationException e) {
			// A renamed field fails the test, with the reflection error as the cause.
			throw new AssertionError(e);
		}
	}

	protected static String toast() {
		// Reads the newest toast of the test, so two toasts with the same text are told apart only
		// by ShadowToast.shownToastCount, as JobsTest.licence does.
		return ShadowToast.getTextOfLatestToast();
	}

	protected P2PSPlayer player() {
		// The type is inferred from the caller; a field of another type fails there with
		// ClassCastException.
		return field("_player");
	}

	/** Makes url playable for the media player, lasting ms. */
	protected static String media(String url, int ms) {
		// MediaInfo takes the duration and a 100 ms preparation delay. A URL never registered here
		// is unknown to the shadow player, and JobsTest.play uses that for its error case. Returns
		// url so the call can nest inside play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 100));
		return url;
	}

	protected <T> T field(String name) {
		// getDeclaredField looks only at CallarenActivity itself, not at the launcher subclass or
		// any superclass, so the field must be declared there.
		return field(activity, CallarenActivity.class, name);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T call(Object o, Class<?> cls, String name, Class<?>[] types, Object... args) {
		try {
			// types must match the declared parameters exactly, int.class and not Integer.class; o
			// is null for static methods such as Controller.ToMMSS.
			Method m = cls.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return (T) m.invoke(o, args);
		} catch (ReflectiveOperationException e) {
			// An exception thrown by the method itself arrives wrapped in
			// InvocationTargetException, so it also becomes an AssertionError.
			throw new AssertionError(e);
		}
	}
}
