/*
 * Checks the app end to end from the state AppHarness.launch leaves, one behaviour per test. Each
 * test drives the bridge methods, remote keys, taps and the lifecycle through controller, then
 * asserts on the page's last script, what is shown, toasts, dialogs and private fields. Because
 * the UserLicense on the test classpath always answers 1007, every test starts with the activation
 * dialog open. The Config qualifiers fix a 1920 by 1080 landscape mdpi screen, so layout-dependent
 * values stay the same from run to run, and every wait is a virtual millisecond count passed to
 * idleFor.
 */
package com.callaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import b00li.widget.CustomDialog;
import com.melnevan.IfamilyActivity;
import com.melnevan.R;
import p2psvideo.P2PSPlayer;

/**
 * One short test a job of PROJECT.md, through the activity as the launcher starts it. The
 * licence stand-in refuses, so each begins behind the activation dialog.
 */
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class JobsTest extends AppHarness {
	/**
	 * Never fetched; media() registers each URL before use, with a duration chosen per test.
	 */
	private static final String LIVE = "http://localhost/live.m3u8";
	private static final String VOD = "http://localhost/movie.mp4";

	private String text(int id) {
		return activity.getString(id);
	}

	private String visible(int id) {
		// The id must exist in the layout, or isShown throws NullPointerException; isShown also
		// needs every ancestor to be visible.
		View v = activity.findViewById(id);
		return v.isShown() ? activity.getResources().getResourceEntryName(id) + " " : "";
	}

	/** What the screen shows: the page, the views that show, the open dialog and the last message. */
	private String screen() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may be null or long closed; the title comes from the AlertDialog
		// shadow when the dialog is one.
		CharSequence title = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : d == null ? null : shadowOf(d).getTitle();
		return "page: " + shadowOf((WebView) field("_mainUI")).getLastLoadedUrl()
				+ "\nshown: " + visible(R.id.webView) + visible(R.id.videoView) + visible(R.id.channelListWrapper) + visible(R.id.stopVodeoInfo) + visible(R.id.mm_message)
				+ "\ndialog: " + (d != null && d.isShowing() ? title : "none")
				+ "\nmessage: " + toast();
	}

	@Test
	public void start() throws Exception {
		// Printed only for reading in the test output; nothing asserts on it.
		System.out.println(screen());
		// The launcher entry resolves to IfamilyActivity, and the harness's cast has already shown
		// it is also a CallarenActivity.
		assertTrue(activity instanceof IfamilyActivity);
		assertEquals("file:///android_asset/main.html", shadowOf((WebView) field("_mainUI")).getLastLoadedUrl());
		// The activity itself is registered as the page's P2PSVideo object.
		assertEquals(activity, shadowOf((WebView) field("_mainUI")).getJavascriptInterface("P2PSVideo"));
		assertEquals(View.INVISIBLE, player().getVisibility());
		assertNotNull(field("_controller"));
		assertNotNull(field("_fullChannels"));
		assertNotNull(field("_settingsDlg"));
		// A message with what 1005 is already pending on _handler after startup.
		assertTrue(((Handler) field("_handler")).hasMessages(1005));
		assertTrue(((Dialog) field("_activateDialog")).isShowing());
		// The default handler now is the app's, since the harness cleared it before launch. It
		// writes a report to the files folder and, having no previous handler to pass on to,
		// returns, so the test survives. reports[0] assumes that report is the only file there.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File[] reports = activity.getFilesDir().listFiles();
		assertTrue(new String(java.nio.file.Files.readAllBytes(reports[0].toPath())).contains("boom"));
	}

	@Test
	public void pageReady() {
		// The page starts at alpha 0.01 and reaches 1 only within 2000 ms after webUIOK.
		assertEquals(0.01f, ((View) field("_mainUI")).getAlpha(), 0.001);
		activity.webUIOK();
		// uinfo_ok is false because the licence was refused during launch.
		assertEquals("PlayerCtx.uinfo_ok=false; stopVideo();updateUserInfo();", js());
		idleFor(2000);
		assertEquals(1.0f, ((View) field("_mainUI")).getAlpha(), 0.001);
	}

	@Test
	public void licence() {
		AlertDialog dlg = field("_activateDialog");
		assertTrue(dlg.isShowing());
		// The first refusal leaves the dialog not cancelable, so back cannot dismiss it.
		assertFalse(shadowOf(dlg).isCancelable());
		assertEquals(text(R.string.auth_activate_statu_notfound), toast());
		// The id field is prefilled with the ANDROID_ID that the harness set.
		assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), ((EditText) field("_userIdText")).getText().toString());
		// The count proves that a new toast appears after the click, since its text equals the
		// earlier one.
		int shown = ShadowToast.shownToastCount();
		((EditText) field("_userIdText")).setText("user42");
		// Activating as user42 gets the same 1007 answer, so the same message shows and the dialog
		// stays up.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(text(R.string.auth_activate_statu_notfound), toast());
		assertTrue(dlg.isShowing());
		// showReletDlg reopens the dialog as cancelable, with the id field cleared.
		activity.showReletDlg();
		idle();
		assertTrue(shadowOf(dlg).isCancelable());
		assertEquals("", ((EditText) field("_userIdText")).getText().toString());
	}

	@Test
	public void play() {
		activity.switchFull(true);
		play(media(LIVE, 3600000), true, false);
		assertTrue(player().isShown());
		assertTrue(player().playing());
		assertTrue(player().traditionalMode);
		// Live playback turns P2P on in _mgr; the on-demand call that follows turns it off.
		assertTrue(AppHarness.<Boolean>field(field("_mgr"), p2psvideo.P2PSMgr.class, "_allowP2P"));
		assertEquals("Title", ((TextView) activity.findViewById(R.id.channelTitle)).getText().toString());
		assertEquals("5", ((TextView) activity.findViewById(R.id.channelNo)).getText().toString());
		assertTrue(activity.findViewById(R.id.channelNo).isShown());

		play(media(VOD, 1000), false, false);
		assertFalse(AppHarness.<Boolean>field(field("_mgr"), p2psvideo.P2PSMgr.class, "_allowP2P"));
		// The 1000 ms file, with its 100 ms preparation, ends within the 500 plus 1500 ms waited,
		// and the app then tells the page videoPlayEnd().
		idleFor(1500);
		assertEquals("videoPlayEnd()", js());

		// This URL is never registered with media(), so the shadow player fails; the app then
		// shows play_error_msg and sends stopVideo().
		play("http://localhost/missing.mp4", false, false);
		assertEquals(text(R.string.play_error_msg), toast());
		assertEquals("stopVideo()", js());
	}

	private void typePassword(final String password, final boolean thenClose) {
		// Posted rather than run at once, so it runs at the next idle, after the work playVideo
		// queued before it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CustomDialog dlg = field("_childLockDlg");
				EditText txt = dlg.getContentView().findViewById(R.id.editTextChildLockPassword);
				txt.setText(password);
				// IME_ACTION_DONE submits the password as the keyboard's Done key would.
				txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
				if (thenClose) {
					// Cancelling after a wrong password closes the dialog before the next request.
					dlg.cancel();
				}
			}
		});
	}

	@Test
	public void childLock() {
		// A stored password is what makes ChildLock.getShowChildLock true; commit writes it before
		// playVideo reads it.
		activity.getSharedPreferences("ChildLock", Context.MODE_PRIVATE).edit().putString("password", "1234").commit();
		// With restricted set to true, the password is asked for before anything plays.
		activity.playVideo(media(VOD, 60000), "", false, "Title", "5", true);
		typePassword("0000", true);
		idle();
		assertEquals(text(R.string.bad_child_lock_password), toast());
		// A wrong password loads no file into the player.
		assertEquals(0, player().fileCount());
		// VOD is still registered from the first call, so media() is not needed again.
		activity.playVideo(VOD, "", false, "Title", "5", true);
		typePassword("1234", false);
		// The right password starts playback within 500 ms.
		idleFor(500);
		assertTrue(player().playing());
	}

	@Test
	public void stop() {
		play(media(VOD, 60000), false, false);
		activity.stopVideo();
		idle();
		assertFalse(player().playing());
		assertEquals(View.INVISIBLE, player().getVisibility());
	}

	@Test
	public void fullAndWindow() {
		play(media(VOD, 60000), false, false);
		// Clicking the player in window mode goes full screen: the page hides and the width
		// becomes MATCH_PARENT, -1.
		player().performClick();
		idle();
		assertEquals(View.INVISIBLE, ((View) field("_mainUI")).getVisibility());
		assertEquals(-1, player().getLayoutParams().width);
		// The window size is scaled from the page size, which the web view lacks here, so it must
		// be set before leaving full screen.
		pageSize(1920, 1080);
		// BACK in full screen returns to window mode instead of finishing the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, ((View) field("_mainUI")).getVisibility());
		// 807 is the window width the app derives from a 1920 by 1080 page; RulesTest finds the
		// same width for 1080 by 1920.
		assertEquals(807, player().getLayoutParams().width);
		activity.switchFull(true);
		idle();
		assertEquals(-1, player().getLayoutParams().width);
	}

	@Test
	public void channelList() {
		activity.switchFull(true);
		play(media(LIVE, 3600000), true, false);
		// Three channels, with row 1 checked.
		activity.sendChannelList(true, 1, new String[] { "1", "2", "3" }, new String[] { "A", "B", "C" });
		idle();
		ListView list = field("_fullChannels");
		assertEquals(3, list.getCount());
		assertEquals(1, list.getCheckedItemPosition());
		// MENU toggles the channel list in full screen.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(list.isShown());
		// A clicked row is sent to the page as its index, 2, not as its number "3".
		list.performItemClick(null, 2, 2);
		assertEquals("playByIndex(true,2, true)", js());
		activity.switchPlayIndex(0);
		idle();
		assertEquals(0, list.getCheckedItemPosition());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(list.isShown());
		// With the list hidden, a touch on the player shows it again.
		player().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertTrue(list.isShown());
	}

	@Test
	public void remoteKeys() {
		activity.switchFull(true);
		play(media(LIVE, 3600000), true, false);
		// The digits 1 and 2 are sent after 2000 ms as index 11, the typed number minus one.
		key(KeyEvent.KEYCODE_1);
		key(KeyEvent.KEYCODE_2);
		idleFor(2000);
		assertEquals("playByIndex(true, 11);", js());
		// In full screen, up and down change the channel through the page.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("nextChannel()", js());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("preChannel()", js());
		activity.switchFull(false);
		idle();
		// In window mode, keys go to the page as DOM key codes, and centre becomes 13.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("window.VMSUI.KN({'keyCode':13})", js());
		// After 21000 ms without input, a tap tells the page of user activity and hides the
		// stop-video view.
		idleFor(21000);
		tap(5, 5);
		assertEquals("VMSUI.KN.updateKeyTime();showStopVideoUI(false);", js());
	}

	@Test
	public void onDemandController() {
		activity.switchFull(true);
		play(media(VOD, 600000), false, false);
		Controller ctrl = field("_controller");
		ProgressBar bar = activity.findViewById(R.id.progress);
		// One second of playback moves the bar off zero.
		idleFor(1000);
		assertTrue(bar.getProgress() > 0);
		// RIGHT shows the controller and moves the bar ahead; the bar's value is then the seek
		// target.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.VISIBLE, ctrl.getVisibility());
		assertTrue(player().duration() > 0);
		int target = bar.getProgress();
		idle();
		// After idling, the media player's position lands within 100 ms of that target.
		assertEquals(target, ((MediaPlayer) field(player(), P2PSPlayer.class, "_mp")).getCurrentPosition(), 100);
		// The time shows as MM:SS. For example, a target of 75000 ms gives 75000 / 60000 = 1
		// minute and 75 % 60 = 15 seconds, so "01:15".
		assertEquals(String.format("%02d:%02d", target / 60000, target / 1000 % 60), ((TextView) activity.findViewById(R.id.currentTime)).getText().toString());
		// ENTER toggles between pause and play.
		key(KeyEvent.KEYCODE_ENTER);
		assertFalse(player().playing());
		key(KeyEvent.KEYCODE_ENTER);
		assertTrue(player().playing());
		// The controller hides between 4 and 6 seconds after the last key.
		idleFor(4000);
		assertEquals(View.VISIBLE, ctrl.getVisibility());
		idleFor(2000);
		assertEquals(View.INVISIBLE, ctrl.getVisibility());
	}

	@Test
	public void settings() {
		activity.showSettings();
		idle();
		CustomDialog dlg = field("_settingsDlg");
		assertTrue(dlg.isShowing());
		// The system settings button starts Settings.ACTION_SETTINGS and closes the dialog.
		dlg.getContentView().findViewById(R.id.sysSettings).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(dlg.isShowing());
		// The remote's settings key reopens the dialog.
		key(KeyEvent.KEYCODE_SETTINGS);
		assertTrue(dlg.isShowing());
		// The player settings button opens _playerSettingsDlg.
		dlg.getContentView().findViewById(R.id.playerSettings).performClick();
		assertTrue(((Dialog) field("_playerSettingsDlg")).isShowing());
	}

	@Test
	public void playerChoice() {
		play(media(VOD, 60000), false, false);
		// The system player is the default, shown as traditionalMode.
		assertTrue(player().traditionalMode);
		PlayerSettingsDialog dlg = field("_playerSettingsDlg");
		((RadioButton) dlg.getContentView().findViewById(R.id.player_innner)).setChecked(true);
		// Choosing the inner player stores use_system_player as false in the
		// "PlayerSettingsDialog" preferences, which a new dialog reads back. It also switches the
		// running player out of traditionalMode without stopping it.
		idleFor(500);
		assertFalse(activity.getSharedPreferences("PlayerSettingsDialog", Context.MODE_PRIVATE).getBoolean("use_system_player", true));
		assertFalse(new PlayerSettingsDialog(activity).getUseSystemPlayer());
		assertFalse(player().traditionalMode);
		assertTrue(player().playing());
		((RadioButton) dlg.getContentView().findViewById(R.id.player_system)).setChecked(true);
		// Going back to the system player takes effect without idling.
		assertTrue(player().traditionalMode);
	}

	@Test
	public void appUpdate() throws Exception {
		URL url = new URL(text(R.string.app_update_url));
		// The server binds the port and path of app_update_url, so that resource must name
		// localhost with an explicit port; without one, getPort is -1 and binding fails.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
		server.createContext(url.getPath(), ex -> {
			// Version 99 is above the app's versionCode, so the check reports an update carrying
			// this url.
			byte[] body = "{\"ver\": 99, \"desc\": \"new\", \"fileSize\": 10, \"url\": \"http://localhost/app.apk\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// Resuming starts an update check on a background thread. The loop waits up to 250 ×
			// 20 ms = 5 s and idles each time, so the answer posted to the main looper can run.
			controller.pause().resume();
			for (int i = 0; i < 250 && !text(R.string.app_update_msg).equals(toast()); i++) {
				Thread.sleep(20);
				idle();
			}
		} finally {
			// Stopped in finally, so a failed wait still frees the port.
			server.stop(0);
		}
		assertEquals(text(R.string.app_update_msg), toast());
		// The install intent views the url taken from the JSON.
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("http://localhost/app.apk", install.getDataString());
	}

	@Test
	public void pageHelpers() {
		activity.showInformation("hello");
		idle();
		assertEquals("hello", toast());
		activity.showStopVideoUI(true);
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.stopVodeoInfo).getVisibility());
		assertTrue(activity.isMobileDevice());

		WebView web = field("_mainUI");
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		final boolean[] answered = new boolean[1];
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
				answered[0] = true;
			}
		});
		// Returning true means the app answers with its own dialog; that dialog's positive button
		// completes result, which calls the receiver.
		assertTrue(chrome.onJsConfirm(web, "", "Leave?", result));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(answered[0]);
		// The same JsResult is reused, so the flag is reset first.
		answered[0] = false;
		assertTrue(chrome.onJsAlert(web, "", "Note", result));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(answered[0]);
		final long[] quota = new long[1];
		// With a quota of 0 and an estimated size of 5000, the app grants 10000.
		chrome.onExceededDatabaseQuota("", "db", 0, 5000, 0, new WebStorage.QuotaUpdater() {
			@Override
			public void updateQuota(long q) {
				quota[0] = q;
			}
		});
		assertEquals(10000, quota[0]);
		activity.exitApp();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseResumeDestroy() {
		// webUIOK comes first, so pause has a ready page to script.
		activity.webUIOK();
		play(media(VOD, 60000), false, false);
		// Pausing stops playback, closes the licence client and tells the page to pause its
		// control channels.
		controller.pause();
		assertFalse(player().playing());
		assertNull(field("_license"));
		assertEquals("PlayerCtx._controlChannels?PlayerCtx._controlChannels.pause():null;", js());
		controller.resume();
		// Resuming creates a new licence client, and playback restarts within 500 ms.
		idleFor(500);
		assertTrue(player().playing());
		assertNotNull(field("_license"));
		// Destroying drops the child-lock dialog and leaves playback stopped.
		controller.pause().stop().destroy();
		assertNull(field("_childLockDlg"));
		assertFalse(player().playing());
	}
}
