package com.callaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import b00li.license.UserLicense;
import com.melnevan.R;

/**
 * The rules the jobs rest on, related cases grouped.
 */
public class RulesTest extends AppHarness {
	private static final KeyEvent DOWN = new KeyEvent(KeyEvent.ACTION_DOWN, 0);

	private Controller playOnDemandFull(int ms) {
		activity.switchFull(true);
		play(media("http://localhost/movie.mp4", ms), false, false);
		return field("_controller");
	}

	private void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 1, 0));
		idle();
	}

	@Test
	public void seekStepGrowsWithHeldKeysAndIsClamped() {
		Controller c = playOnDemandFull(600000);
		ProgressBar bar = activity.findViewById(R.id.progress);
		bar.setProgress(100000);
		for (int i = 0; i < 5; i++) {
			c.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, DOWN);
		}
		assertEquals(100000 + 4 * 15000 + 30000, bar.getProgress());
		for (int i = 0; i < 30; i++) {
			c.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, DOWN);
		}
		assertEquals(0, bar.getProgress());
		for (int i = 0; i < 30; i++) {
			c.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, DOWN);
		}
		assertEquals(bar.getMax(), bar.getProgress());
	}

	@Test
	public void barMovesOnlyForwardUnlessJustSeeking() {
		Controller c = playOnDemandFull(600000);
		ProgressBar bar = activity.findViewById(R.id.progress);
		c.playSourceChanged();
		c.updatePosition(50000, 600000);
		c.updatePosition(40000, 600000);
		assertEquals(50000, bar.getProgress());
		c.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		c.updatePosition(40000, 600000);
		assertEquals(40000, bar.getProgress());
		c.updatePosition(45000, 600000);
		assertEquals(45000, bar.getProgress());
	}

	@Test
	public void timeTextKeepsMinutesPastAnHour() {
		assertEquals("62:03", call(null, Controller.class, "ToMMSS", new Class<?>[] { int.class }, 3723000));
		assertEquals("00:00", call(null, Controller.class, "ToMMSS", new Class<?>[] { int.class }, 999));
	}

	@Test
	public void dragAndTapMapToTheDuration() {
		playOnDemandFull(600000);
		ProgressBar bar = activity.findViewById(R.id.progress);
		int w = bar.getWidth();
		assertTrue(w > 0);
		touch(bar, MotionEvent.ACTION_DOWN, w / 4f);
		touch(bar, MotionEvent.ACTION_UP, w / 4f);
		assertEquals(150000, bar.getProgress(), 600000 / w + 1);
		touch(bar, MotionEvent.ACTION_DOWN, 0);
		touch(bar, MotionEvent.ACTION_MOVE, w * 2);
		assertEquals(599999, bar.getProgress());
		touch(bar, MotionEvent.ACTION_UP, w / 2f);
		assertEquals(300000, bar.getProgress(), 600000 / w + 1);
	}

	@Test
	public void licenceCodesMessagesAndCancelability() {
		int[][] codes = { { 1007, R.string.auth_activate_statu_notfound }, { 1011, R.string.auth_activate_statu_notfound },
				{ 1012, R.string.auth_activate_statu_notfound }, { 1013, R.string.auth_activate_statu_notfound },
				{ 1010, R.string.auth_activate_statu_badhardware }, { 1008, R.string.auth_activate_statu_expired },
				{ 1009, R.string.auth_activate_statu_disabled }, { 1014, R.string.auth_activate_statu_servererror },
				{ 1015, R.string.auth_activate_statu_network_error }, { 42, R.string.auth_activate_statu_unknow } };
		for (int[] c : codes) {
			assertEquals(c[1], (int) call(activity, CallarenActivity.class, "_mapLicenseCodeToMsg", new Class<?>[] { int.class }, c[0]));
		}
		UserLicense.IUserLicense answer = field(field("_license"), UserLicense.class, "_listener");
		AlertDialog dlg = field("_activateDialog");
		dlg.hide();
		answer.onUserInfoLoaded(1012);
		assertFalse(dlg.isShowing());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the click reaches the app as a message; the stand-in's own answer comes after it
		for (int i = 0; i < 10 && !this.<Boolean>field("_isUserTrigger"); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		answer.onUserInfoLoaded(1012);
		assertTrue(dlg.isShowing());
		assertTrue(shadowOf(dlg).isCancelable());
		answer.onUserInfoLoaded(1010);
		assertFalse(shadowOf(dlg).isCancelable());
		activity.webUIOK();
		idle();
		answer.onUserInfoLoaded(1008);
		assertTrue(js().endsWith("PlayerCtx.uinfo_ok=false; showExpired();updateUserInfo();"));
	}

	@Test
	public void jsEscapeKeepsOnlySafeCharacters() {
		Class<?>[] str = { String.class };
		assertEquals("http://a.b/c-d_e:1", call(activity, CallarenActivity.class, "_jsEscape", str, "http://a.b/c-d_e:1"));
		assertEquals("a\\u0027b\\u000a\\u4e2d", call(activity, CallarenActivity.class, "_jsEscape", str, "a'b\n\u4e2d"));
		assertEquals("null", call(activity, CallarenActivity.class, "_jsEscape", str, (Object) null));
	}

	@Test
	public void channelNumberEntry() {
		activity.switchFull(true);
		play(media("http://localhost/live.m3u8", 3600000), true, false);
		key(KeyEvent.KEYCODE_1);
		key(KeyEvent.KEYCODE_2);
		key(KeyEvent.KEYCODE_3);
		assertEquals("playByIndex(true, 122);", js());
		key(KeyEvent.KEYCODE_0);
		idleFor(1900);
		assertTrue(activity.findViewById(R.id.channelNo).isShown());
		idleFor(100);
		assertEquals("playByIndex(true, 122);", js());
		assertFalse(activity.findViewById(R.id.channelNo).isShown());
	}

	@Test
	public void windowKeysGoToThePageAsDomKeyCodes() {
		int[][] keys = { { KeyEvent.KEYCODE_DPAD_LEFT, 37 }, { KeyEvent.KEYCODE_DPAD_UP, 38 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 39 },
				{ KeyEvent.KEYCODE_DPAD_DOWN, 40 }, { KeyEvent.KEYCODE_ENTER, 13 }, { KeyEvent.KEYCODE_BACK, 27 } };
		for (int[] k : keys) {
			key(k[0]);
			assertEquals("window.VMSUI.KN({'keyCode':" + k[1] + "})", js());
		}
		assertFalse(activity.isFinishing());
	}

	@Test
	public void userActivityIsToldAtMostEvery20Seconds() {
		String told = "VMSUI.KN.updateKeyTime();showStopVideoUI(false);";
		tap(1, 1);
		idleFor(19000);
		tap(1, 1);
		assertFalse(told.equals(js()));
		activity.showStopVideoUI(true);
		idle();
		tap(1, 1);
		assertEquals(told, js());
	}

	@Test
	public void windowIsScaledFromThePageSize() {
		int[][] sizes = { { 1920, 1080 }, { 1080, 1920 } };
		for (int[] s : sizes) {
			pageSize(s[0], s[1]);
			activity.switchFull(false);
			idle();
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) player().getLayoutParams();
			assertEquals("807x449 at 579,122", lp.width + "x" + lp.height + " at " + lp.x + "," + lp.y);
		}
	}

	@Test
	public void channelListRows() {
		ListView list = field("_fullChannels");
		assertEquals(1, list.getCount());
		View blank = list.getAdapter().getView(0, null, list);
		assertEquals("", ((TextView) ((ViewGroup) blank).getChildAt(0)).getText().toString());
		activity.sendChannelList(false, 1, new String[] { "7", "8" }, new String[] { "Seven", "Eight" });
		idle();
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		assertEquals("8", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("Eight", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals(0xFFB6110C, ((ColorDrawable) row.getBackground()).getColor());
		View other = list.getAdapter().getView(0, null, list);
		assertEquals(0, ((ColorDrawable) other.getBackground()).getColor());
	}
}
