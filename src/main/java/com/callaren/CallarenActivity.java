/*
 * Hosts a web page UI in a WebView and a native video player over it, and links them both ways.
 * The page calls the @JavascriptInterface methods registered as "P2PSVideo", which hand their work
 * to _handler on the main thread, and the activity calls back into the page by running script
 * strings through execWebCmd. A play request goes from playVideo through msgPlayVideo to
 * doPlayVideo, which applies the child lock, sets up the player and lays it out windowed or full
 * screen through doPlayFull. The user-licence result is stored in _authErrCode and _licenseLoaded
 * and sent to the page by _updateUserInfo once both the licence and the page (webUIOK) are ready,
 * whichever finishes last. Input handling depends on _playingFull: in full screen the activity
 * handles channel digits, the channel list and the controller itself, otherwise it turns remote
 * keys into web key codes for the page.
 */
package com.callaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import b00li.bug.BugReport;
import b00li.license.UserLicense;
import b00li.movie.ChildLock;
import b00li.update.Update;
import b00li.widget.AppWebView;
import b00li.widget.CustomDialog;
import b00li.widget.CustomListView;
import b00li.widget.MarqueenMessge;
import b00li.widget.MarqueenTextView;

import com.melnevan.R;

import java.util.ArrayList;
import java.util.List;

import p2psvideo.Interfaces;
import p2psvideo.P2PSMediaPlayer;
import p2psvideo.P2PSMgr;
import p2psvideo.P2PSPlayer;

public class CallarenActivity extends Activity {
	private AppWebView _mainUI;
	private P2PSPlayer _player;
	private Update _upd;
	private UserLicense _license;
	/**
	 * Channel numbers and titles the page sent for the live list; read by position alongside
	 * _liveTitles, so both arrays are expected to match in length.
	 */
	private String _liveChannelNos[];
	private String _liveTitles[];
	/**
	 * Same pair for the non-live list; _live decides which pair the full-screen channel list
	 * shows.
	 */
	private String _tsChannelNos[];
	private String _tsTitles[];
	/**
	 * Set once the page calls webUIOK; until then no script that depends on the page's state is
	 * pushed.
	 */
	private boolean _webUIOK;
	private PlayerSettingsDialog _playerSettingsDlg;
	/**
	 * Static, so it counts creations across every instance in the process; only ever incremented
	 * and logged here.
	 */
	private static int _instanceCount = 0;	
	private TextView _channelNo;
	private MarqueenTextView _stopVideoInfo;
	private ChildLock _childLock;		
	private TextView _channelText;
	private Controller _controller;
	private CustomListView _fullChannels;
	private ViewGroup _fullChannelsContainer;
	private EditText _userIdText;
	private boolean _activateCancelable;
	private AlertDialog _activateDialog;	
	private EditText _txtPassword;
	private EditText _childLockNewPassword;
	private EditText _childLockConfirmPassword;
	private EditText _childLockOldPassword;
	private View _childLockOldPasswordPannel;
	/**
	 * Set when the user presses the login button and cleared by the next licence callback, so only
	 * that one result can reopen the dialog for codes 1011 to 1013.
	 */
	private boolean _isUserTrigger;
	/**
	 * Reset by showChildLockDlg and set by a correct password; doPlayVideo reads it to decide
	 * whether a restricted play may go on.
	 */
	private boolean _childLockPass;
	private MarqueenMessge mm_message;
	private CustomDialog _settingsDlg;
	private CustomDialog _childLockDlg;
	private P2PSMgr _mgr;
	/**
	 * Stays -1 until the first licence callback; that value matches no case in _updateUserInfo, so
	 * only "updateUserInfo();" would be sent for it.
	 */
	private int _authErrCode = -1;
	private boolean _licenseLoaded = false;
	private boolean _allowSeizeFront = false;
	private boolean _startedSelf = false;
	private boolean _appPaused = false;
	private boolean _keyingChannels = false;
	/**
	 * True while the player fills the screen; nearly all key, touch and click handling branches on
	 * it.
	 */
	private boolean _playingFull = false;
	/**
	 * Kind of the current play request; picks which channel arrays the list shows and whether
	 * up/down keys change channel.
	 */
	private boolean _live = false;
	
	/**
	 * Ratio of the WebView size to a 1280x720 design size, set by doPlayFull and used to place the
	 * windowed player.
	 */
	private float _xscale = 1.0f;
	private float _yscale = 1.0f;
	
	@JavascriptInterface
	public void resetZoom(){

	}
	
	/**
	 * Carries the arguments of playVideo from the JavaScript bridge thread to the main thread
	 * inside a Message.
	 */
	private static class PlayInfo {
		public String title;
		public String url;
		public String streamer;
		public boolean live;
		public String no;
		public boolean restrictable;
	}
	
	/**
	 * Message codes for _handler; each maps to one branch in handleMessage.
	 */
	private final int msgPlayVideo = 1001;
	private final int msgPlayFull = 1002;	
	private final int msgStopPlay = 1003;
	private final int msgHideNo = 1004;
	private final int msgUpdateTime = 1005;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set up before anything else so failures later in onCreate can be reported.
		BugReport.initBugReport(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.callaren_main);

		_mainUI = (AppWebView) findViewById(R.id.webView);
			
			WebSettings settings = _mainUI.getSettings();
			// Private per-app directory handed to the WebView for web databases.
			String databasePath = this.getApplicationContext().getDir("databases",Context.MODE_PRIVATE).getPath();

			settings.setDatabasePath(databasePath);

			Log.v("callaRen","db path: " + databasePath);

		_instanceCount++;
		
        Log.v("callaRen", "Instance count: " + _instanceCount);		

		
        _mainUI.setWebViewClient(new WebViewClientImp());		
        _mainUI.setWebChromeClient(new WebChromeClientImp());
		
		// The activity itself is the bridge object, so every @JavascriptInterface method below is
		// callable from main.html as P2PSVideo.
		_mainUI.addJavascriptInterface(this, "P2PSVideo");
		
		// keep the web UI nearly transparent until it reports it is ready
		_mainUI.setAlpha(0.01f);

		_mainUI.loadUrl("file:///android_asset/main.html");

		// _mgr is only used later to switch P2P on for live plays and off otherwise.
		_mgr = new P2PSMgr(this, false, false);

		mm_message = (MarqueenMessge) findViewById(R.id.mm_message);

		// Builds the player settings dialog without showing it, so doPlayVideo can read its
		// system-player choice.
		_initPlayerSettings(false);
		_initPlayer();
		// Must run after _initPlayer, since it looks up the list container inside _player.
		_initFullChannelList();
		_initChildLock();
		_initUpdate();
		// Deferred to a later message-loop turn instead of running inline.
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_initUserLicense();
			}			
		}, 1);
		// Starts the once-per-second loop that pushes the licence server time to the page.
		_initUpdateTime();
	
		try {
			// Logs the hash of the first signing certificate; a missing package is only printed.
			int sigHash = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode();
			Log.v("callaRen", "Hash: " + sigHash);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	}

	private void _initPlayer() {
		_player = (P2PSPlayer) findViewById(R.id.videoView);
		_player.setVisibility(View.INVISIBLE);
		// Starts with the player not taking keys; doPlayVideo enables key handling for non-live
		// plays.
		_player.handleKey = false;
		_player.usePadding = true;
		_player.useTS = true;

		_player.enableDebugKey(true);
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		LayoutInflater inflater = LayoutInflater.from(this);

		ImageView loadingImage = (ImageView) inflater.inflate(R.layout.loading, null);
		AnimationDrawable ad = (AnimationDrawable) loadingImage.getDrawable();
		_player.setLoadingView(loadingImage, 0, 0);
		ad.start();

		View ctrl = inflater.inflate(R.layout.controller, null);
		_controller = (Controller) ctrl;
		// The controller is placed 130 px in from the right edge of the screen width.
		_player.setControllerView(ctrl, metrics.widthPixels-130, 100, 34,true);
		_player.showController(false);
		_player.enableStatusText(false);
		// Held off until a play or a layout change decides whether the controller may show.
		_controller.setAllowShowController(false);

		_channelNo = (TextView) _player.findViewById(R.id.channelNo);
		_channelNo.setVisibility(View.INVISIBLE);

		_channelText = (TextView) _player.findViewById(R.id.channelName);
		_channelText.setVisibility(View.INVISIBLE);

		_stopVideoInfo = (MarqueenTextView) _player.findViewById(R.id.stopVodeoInfo);
		_stopVideoInfo.setVisibility(View.INVISIBLE);
		_stopVideoInfo.setFocusToScroll(false);

		ImageView pausingImage = new ImageView(this);
		pausingImage.setImageResource(R.drawable.pausing);
		_player.setPausingView(pausingImage, 0, 0);

		_player.setOnCompletionListener(new Interfaces.OnCompletionListener() {
			@Override
			public void onCompletion() {
				// Lets the page choose what follows when a video ends.
				execWebCmd("videoPlayEnd()");
			}
		});

		_player.setOnPlayError(new Interfaces.OnErrorListener() { 
            public void onError(Exception e, String msg) {
            	Toast.makeText(CallarenActivity.this, R.string.play_error_msg, Toast.LENGTH_LONG).show();
            	// Error path goes through the page, which is expected to call stopVideo back so
            	// both sides agree that nothing plays.
            	execWebCmd("stopVideo()");
            }
		});
		
		// In full screen, a touch in the left 300 px above the bottom 200 px opens the channel
		// list; a touch in the bottom 200 px shows the controller for non-live video. Axis 0 and 1
		// are X and Y. Both cases consume the event; everything else falls through to the click
		// listener.
		_player.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (_playingFull == true) {
					if(event.getAxisValue(0)<300 && event.getAxisValue(1)<_player.getHeight()-200){
						_fullChannels.getTargetView().setVisibility(View.VISIBLE);
						View checkedOne = _fullChannels.getSelectedView();
						_fullChannels.requestFocus();
						// The list hides itself after 5000 ms without use.
						_fullChannels.setAutoHide(5000);
						if (checkedOne != null) {
							checkedOne.requestFocus();
						}
						_controller.setAllowShowController(false);
						return true;
					} else if(event.getAxisValue(1)>_player.getHeight()-200) {
						if(!_live){
							_fullChannels.getTargetView().setVisibility(View.INVISIBLE);
							_controller.setAllowShowController(true);
							_player.showController(true);
						}
						return true;
					}
				}
				return false;
			}
		});
		
		// Ignored while the player is hidden. In full screen, live video toggles the channel list
		// and other video either toggles pause or first reveals the controller; a tap on the
		// windowed player goes full screen.
		_player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_player.getVisibility() != View.VISIBLE) {
					return;
				}
				if (_playingFull) { 					
					if (_live) {
						_visibleChannelList();
					} else { 
						if (_player.controllerShow()) {
							if (_player.playing()) {
								_player.pause();
							} else {
								_player.resume();
							}
						} else {
							_player.showController(true);
						}
					}
				}else{
					// Goes through the handler instead of calling doPlayFull directly, the same
					// path the page uses.
					switchFull(true);
				}
			}
		});
		// System settings dialog; its two buttons open device settings or the player settings
		// dialog, and both hide this dialog.
		_settingsDlg = new CustomDialog(this, R.layout.settings_dialog, true);
		_settingsDlg.setTitle(R.string.system_settings_title);
		
        ViewGroup dlgCont = (ViewGroup)_settingsDlg.getContentView();
        Button sysSettingsBtn = (Button)dlgCont.findViewById(R.id.sysSettings); 
        sysSettingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchSettings();
				_settingsDlg.hide();
			}        	
        });

        Button playerSettingsBtn = (Button)dlgCont.findViewById(R.id.playerSettings);
        playerSettingsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_settingsDlg.hide();
				_initPlayerSettings(true);
			}        	
        });
	}
	
	/**
	 * Creates the player settings dialog once and reuses it; vis false only ensures it exists, vis
	 * true also shows it unless it is already on screen.
	 */
	protected void _initPlayerSettings(boolean vis) {
		if (_playerSettingsDlg == null) {
			_playerSettingsDlg = new PlayerSettingsDialog(this);
			_playerSettingsDlg.setOnPlayerSwitchListener(new PlayerSettingsDialog.OnPlayerSwitch() {
				@Override
				public void onPlayerSwitch(boolean traditional) {
					_doPlayerModeSwitch(traditional);
				}				
			});
		} 
		
		if (!vis) {
			return;
		}
		
		if (_playerSettingsDlg.isShowing()) {
			return;
		}
		
		_playerSettingsDlg.show();
	}
	
	/**
	 * Nothing happens when no file is loaded. Otherwise the player is stopped, the play policy for
	 * the current kind is set again and the mode switched before resuming, so the new mode takes
	 * effect on the same file.
	 */
	protected void _doPlayerModeSwitch(boolean traditionalMode) {
		if (_player.fileCount() == 0) {
			return;
		}
		
		_player.stop();
		_player.setupPlayPolicy(_live);
		_player.traditionalMode = traditionalMode;
		_player.resume();
	}
	
	private void showSystemSettings() {
		if (_settingsDlg.isShowing()) {
			return;
		}
		_settingsDlg.show();
	}

	private void _initUpdateTime() {
		_handler.removeMessages(msgUpdateTime);
		_handler.sendEmptyMessageDelayed(msgUpdateTime, 1000);
	}
	/**
	 * Pushes the server time only when the page is ready, a licence exists and the time is
	 * non-zero; the do/while(false) lets each check skip ahead with break. The next tick is
	 * scheduled either way, so the loop goes on until a pause removes msgUpdateTime.
	 */
	private void _onUpdateTime() {
		do {
			if (!_webUIOK || _license == null) {
				break;
			}
			
			long st = _license.getServerTime();
			if (st == 0) {
				break;
			}
			
			execWebCmd("PlayerCtx.serverTime=" + st);
		} while (false);
		_initUpdateTime();
	}

	private void _initUserLicense() {
		String[] servers = getResources().getStringArray(R.array.user_license_servers);
		// No servers, or a single empty entry, means no licence check: it is marked loaded with
		// _license left null, and _updateUserInfo then returns at once.
		if ((servers.length == 0) || (servers.length == 1 && servers[0].equals(""))) {
			_licenseLoaded = true;
			return;
		}
			
		_license = new UserLicense(this, servers, getResources().getString(R.string.app_name_lic));
		_license.setUserLicenseInterface(new UserLicense.IUserLicense() {
			@Override
			public void onUserInfoLoaded(int err) {
	    		// The licence may have been closed by onPause before this callback arrives.
	    		if (_license == null) {
	    			return;
	    		}
	    		
	    		boolean userTrig = _isUserTrigger;
	    		Log.v("callaRen", "User auth code: " + err);
	    		_isUserTrigger = false;
				
				// For 1007 or 1010 the dialog is forced open and cannot be closed; an empty ID
				// field is first filled with the licence's UID.
				if (err == 1007 || err == 1010) {  // only when not valid
		    		EditText cur = _userIdText;
		    		if (cur.getText().toString().trim().equals("")) {
		    			cur.setText(_license.getUID());
		    		}

	    			if (!_activateDialog.isShowing()) {
	    				_activateDialog.show();
	    			}
	    			_activateCancelable = false;
	    			_activateDialog.setCancelable(false);
	    			if (err != 0) {
	    				Toast.makeText(CallarenActivity.this, _mapLicenseCodeToMsg(err), Toast.LENGTH_LONG).show();
	    			}
	    		} else if ((err == 1011 || err == 1012 || err == 1013) && userTrig) {
	    			if (!_activateDialog.isShowing()) {
	    				_activateDialog.show();
	    			}
	    			_activateCancelable = true;
	    			_activateDialog.setCancelable(true);
	    			if (err != 0) {
	    				Toast.makeText(CallarenActivity.this, _mapLicenseCodeToMsg(err), Toast.LENGTH_LONG).show();
	    			}
	    		}
	    		// Success always closes the dialog, whoever started the check.
	    		if (err == 0) {
	    			_activateDialog.hide();
	    		}
	    		_authErrCode = err;
	    		_licenseLoaded = true;
	    		if (_webUIOK) {
	    			_updateUserInfo(err);
	    		}
			}
		});
		
		// The activate dialog is built only on the first call; later calls (after onResume
		// recreates the licence) reuse it, and its listeners read _license and _userIdText at
		// click time.
		do {
			if (_activateDialog != null) {
				break;
			}
			
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        String show_app_QR = getResources().getString(R.string.app_show_QR_code);
	        boolean show = false;
	        // A "1" in app_show_QR_code gives the icon layout with the prompt message as title;
	        // any other value gives the title-plus-message layout.
	        if (show_app_QR != null && show_app_QR.equals("1")) {
	          show = true;
	        }
	        if (show) {
	          alertDialog.setTitle(R.string.auth_activate_prompt_message).setView(_userIdText = new EditText(this));
	          alertDialog.setIcon(R.drawable.app_purchase_icon);
	        } else {
	          alertDialog.setTitle(R.string.auth_activate_prompt_title).
	          setMessage(R.string.auth_activate_prompt_message).setView(_userIdText = new EditText(this));
	        }

			String uid = _license.getUID();
			_userIdText.setText(uid);
			
			alertDialog.setPositiveButton(R.string.button_login_title,
			new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialog, int which) {
					Log.v("callaRen", "onClock auth button");
					EditText txtId = _userIdText;
					String s = txtId.getText().toString().trim();
					_isUserTrigger = true;
					// A blank entry is sent as null instead of an empty string.
					if(s.length()!=0){
				        _license.activateWithUID(s);
					}else{
				        _license.activateWithUID(null);
					}
		        }
		    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
		    	@Override
		    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    		// While the dialog is not cancelable, Back is swallowed so it cannot be
		    		// closed; other keys pass on.
		    		if (_activateCancelable) {
		    			return false;
		    		}
		    		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    			return true;
		    		}
		    		return false;
		    	}
		    }).setCancelable(false);
		    _activateDialog = alertDialog.create(); 
		    // Clears the dim so the screen behind stays fully visible while the dialog is up.
		    _activateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} while (false);
	}
    
    /**
     * Builds one script string from the licence state and runs it in the page. Code 0 adds API
     * host data and the marquee text, then loads channels; 1007/1010 only mark the user invalid
     * and stop video; 1008/1009 send the user info and show the expired screen. Any other code
     * sends only the final updateUserInfo() call.
     */
    private void _updateUserInfo(int err) {
    	if (_license == null) {
    		return;
    	}
    	
		String uid = _license.getUID();
		if (uid == null) {
			uid = "";
		}
		String umac = _license.getUserMac();
		// Numeric, so it is placed in quotes without escaping.
		String ver = "" + _upd.getCurrentVersionCode();
		long tcb = _license.getCreateTime();
		long t = _license.getExpiredTime();
		long st = _license.getServerTime();
		String uinfo = "";
		uinfo += "PlayerCtx.uinfo_id='" + _jsEscape(uid) + "';";
		uinfo += "PlayerCtx.uinfo_mac='" + _jsEscape(umac) + "';";
		uinfo += "PlayerCtx.uinfo_ver='" + ver + "';";
		uinfo += "PlayerCtx.uinfo_act_date=" + tcb + ";";
		uinfo += "PlayerCtx.uinfo_exp_date=" + t + ";";
		uinfo += "PlayerCtx.serverTime=" + st + ";";
		String cmd = "";
		switch (err) {
		case 0:
	        String vms_host = _license.getExtra("vms_host");
	        String vms_rtmfp_host = _license.getExtra("vms_rtmfp_host");
	        String vms_uid = _license.getExtra("vms_uid");
	        String vms_cid = _license.getExtra("vms_live_cid");
	        String vms_ref = _license.getExtra("vms_referer");
	        cmd = uinfo;
	        cmd += "PlayerCtx.apiInfo.host='" + _jsEscape(vms_host) + "';";
	        cmd += "PlayerCtx.apiInfo.rtmfp_host='" + _jsEscape(vms_rtmfp_host) + "';";
	        cmd += "PlayerCtx.apiInfo.uid='" + _jsEscape(vms_uid) + "';";
	        cmd += "PlayerCtx.apiInfo.cid='" + _jsEscape(vms_cid) + "';";
	        cmd += "PlayerCtx.apiInfo.referer='" + _jsEscape(vms_ref) + "';";
			cmd += "PlayerCtx.uinfo_ok=true;";
			cmd += "loadChannelsControl();";
		    String vms_marquee_text = _license.getExtra("vms_marquee_text");
		    Log.v("Callaren", "marqueeText:" + vms_marquee_text);
	    	 if (mm_message != null) {
	             mm_message.setMessage(vms_marquee_text);
	             // A circle count of 0 is passed along with each new marquee message.
	             mm_message.setCircleTimes(0);
		     }
			break;
		case 1007: 
		case 1010: 
			cmd = "PlayerCtx.uinfo_ok=false; stopVideo();";
			break;
		case 1009:
		case 1008:
			cmd = uinfo + "PlayerCtx.uinfo_ok=false; showExpired();";
			break;
		}
		cmd += "updateUserInfo();";
		execWebCmd(cmd);
    }

    private static String _jsEscape(String s) {
    	String v = String.valueOf(s);
    	StringBuilder sb = new StringBuilder(v.length());
    	for (int i = 0; i < v.length(); i++) {
    		char c = v.charAt(i);
    		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
    				|| c == '.' || c == '-' || c == '_' || c == ':' || c == '/') {
    			sb.append(c);
    		} else {
    			sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
    		}
    	}
    	return sb.toString();
    }
    
    
	private void _initUpdate() {
		String updUrl = getResources().getString(R.string.app_update_url);
		// Checks for updates against the configured URL; when one is needed the user is told and
		// the install starts at once.
		_upd = Update.getUpdate(getApplicationContext(), updUrl);
		_upd.setOnUpdate(new Update.IUpdate() {
			@Override
			public void onNeedUpdate(int ver, String desc, int fileSize, String storeUrl) {
				Toast.makeText(CallarenActivity.this, getResources().getString(R.string.app_update_msg), Toast.LENGTH_LONG).show();
				_upd.install();
			}
		});
	}

	/**
	 * The child-lock dialog: Enter or done with the right password passes it and closes the
	 * dialog; a wrong one shows a message and the dialog stays. The field is cleared either way.
	 */
	private void _initChildLock() {
		_childLock = new ChildLock(this);
		_childLockDlg = new CustomDialog(this, R.layout.child_lock_dialog, true);
		_childLockDlg.setTitle(R.string.child_lock_title);
		_txtPassword = (EditText) _childLockDlg.getContentView().findViewById(R.id.editTextChildLockPassword);
		_txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The listener returns true for every action, so the editor never falls back to
				// its default action handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (_childLock.checkPassword(_txtPassword.getText().toString())) {
						_childLockPass = true;
						_childLockDlg.dismiss();
					} else {
						Toast.makeText(CallarenActivity.this, R.string.bad_child_lock_password, Toast.LENGTH_SHORT).show();
					}
					_txtPassword.setText("");
				}
				return true;
			}
		});
	}

	private void _initFullChannelList() {
		_fullChannelsContainer = (ViewGroup) _player.findViewById(R.id.channelListWrapper);
		LayoutInflater inf = LayoutInflater.from(this);
		// Inflates the list layout straight into the container inside the player.
		inf.inflate(R.layout.channel_list, _fullChannelsContainer);

		_fullChannels = (CustomListView) _fullChannelsContainer.findViewById(R.id.channelList);
		_fullChannels.setHideParent(true);
		_fullChannels.getTargetView().setVisibility(View.INVISIBLE);

		// The list wraps at its ends and keeps one checked item, the row currently playing.
		_fullChannels.setLoop(true);
		_fullChannels.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		_fullChannels.setDataAndView(new CustomListView.IDataList() {
			@Override
			public int getCount() {
				// With no array received yet the count is 1, and fillView blanks that single row,
				// so the list never reports zero rows.
				int len;
				if (_live) {
					len = _liveChannelNos == null ? 1 : _liveChannelNos.length;
				} else {
					len = _tsChannelNos == null ? 1 : _tsChannelNos.length;
				}

				return len;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public void fillView(View v, int position, Object data) {
				ViewGroup vg = (ViewGroup) v;
				TextView no = (TextView) vg.getChildAt(0);
				TextView name = (TextView) vg.getChildAt(1);

				if (_live) {
					if (_liveChannelNos == null) {
						no.setText("");
						name.setText("");
						return;
					}
					// Positions past the array end keep the row's old contents and skip the
					// highlight.
					if (position >= _liveChannelNos.length) {
						return;
					}
					no.setText(_liveChannelNos[position]);
					name.setText(_liveTitles[position]);
				} else {
					if (_tsChannelNos == null) {
						no.setText("");
						name.setText("");
						return;
					}
					if (position >= _tsChannelNos.length) {
						return;
					}
					no.setText(_tsChannelNos[position]);
					name.setText(_tsTitles[position]);
				}

				// The checked row gets a fixed highlight colour; others are cleared to 0
				// (transparent) because rows are reused.
				if (position == _fullChannels.getCheckedItemPosition()) {
					v.setBackgroundColor(0xFFB6110C);
				} else {
					v.setBackgroundColor(0);
				}
			}
		}, R.layout.channel_item);
		_fullChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {
				_fullChannels.setItemChecked(position, true);
				// The true third argument is passed only from this click path; the digit-entry
				// path calls playByIndex with two arguments.
				execWebCmd("playByIndex(" + _live + "," + position + ", true)");
			}
		});
		_fullChannels.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The controller may show only while the list is hidden in full screen and the
				// video is not live.
				if (_fullChannels.getTargetView().getVisibility() == View.INVISIBLE && _playingFull) {
					_controller.setAllowShowController(!_live);
				} else {
					_controller.setAllowShowController(false);
				}
			}
		});
	}

	private void showMainUI() {
		_mainUI.setAlpha(1.0f);
	}

	private void execWebCmd(String cmd) {
		_mainUI.execWebScript(cmd);
	}

	private void preChannel() {
		execWebCmd("preChannel()");
	}

	private void nextChannel() {
		execWebCmd("nextChannel()");
	}
	
	/**
	 * System.nanoTime value of the last input that refreshed the page's key timer; 0 means none
	 * yet.
	 */
	private long _lastKeyTime = 0;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		long tm = System.nanoTime();
		if (_lastKeyTime == 0) {
			_lastKeyTime = tm;
		}
		
		// The page is told about input at most once per 20 s (20*1000*1000000 ns), or at once when
		// the clock went backwards or the stop-video info is on screen, which is also hidden this
		// way.
		if (tm - _lastKeyTime > (20L*1000*1000000) || 
			tm - _lastKeyTime < 0 || _stopVideoInfo.getVisibility() == View.VISIBLE) {
			
			_lastKeyTime = tm;
			execWebCmd("VMSUI.KN.updateKeyTime();" + "showStopVideoUI(false);");
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// The settings key opens the settings dialog in any mode and is consumed before the input
		// timer is touched.
		if (keyCode == KeyEvent.KEYCODE_SETTINGS && event.getAction() == KeyEvent.ACTION_DOWN) {
			    showSystemSettings();
	            return true;
		}
		
		long tm = System.nanoTime();
		if (_lastKeyTime == 0) {
			_lastKeyTime = tm;
		}
		
		if (tm - _lastKeyTime > (20L*1000*1000000) || 
			tm - _lastKeyTime < 0 || _stopVideoInfo.getVisibility() == View.VISIBLE) {
			
			_lastKeyTime = tm;
			execWebCmd("VMSUI.KN.updateKeyTime();" + "showStopVideoUI(false);");
		}
		
		if (_playingFull) {
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && event.getAction() == KeyEvent.ACTION_DOWN) {
				// A new number starts when the overlay is hidden or the last entry already
				// finished; otherwise digits append.
				if (_channelNo.getVisibility() == View.INVISIBLE || !_keyingChannels) {
					_channelNo.setText("");
					_channelNo.setVisibility(View.VISIBLE);
					_channelText.setText("");
					_channelText.setVisibility(View.VISIBLE);
				}

				String cns = (String) _channelNo.getText();
				
				// Maps KEYCODE_0..KEYCODE_9 to the characters '0'..'9' (0x30 is '0').
				cns += (char)(keyCode - KeyEvent.KEYCODE_0 + 0x30);
				_channelNo.setText(cns);
				
				_handler.removeMessages(msgHideNo);
				
				// A third digit ends entry at once; with one or two digits the entry ends 2 s
				// after the last key. For example "1","2" then a pause plays index 11.
				if(cns.length() > 2){
					_handler.sendEmptyMessage(msgHideNo);
				}else{
					_handler.sendEmptyMessageDelayed(msgHideNo, 2000);
				}
				_keyingChannels = true;		
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
				_visibleChannelList();
				return true;
			}

			Log.v("Alretor", "player is focus:" + _player.isFocused());

			// With the list hidden, focus returns to the player so it gets the keys that follow.
			if(_fullChannels.getTargetView().getVisibility() == View.INVISIBLE){
				_player.requestFocus();
			}

			// Non-live video and a focused list get normal key handling; only live video with the
			// list closed maps up/down to channel changes.
			if (_fullChannels.isFocused() || !_live) {
				return super.dispatchKeyEvent(event);
			}

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					// Up goes to the next channel and down to the previous one.
					nextChannel();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					preChannel();
					return true;
				}
			}

			return super.dispatchKeyEvent(event);
		}
		
		// key codes as the web UI (DOM) expects them
		int webKey = 0;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			webKey = 37;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			webKey = 39;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			webKey = 38;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			webKey = 40;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			webKey = 13;
			break;
		case KeyEvent.KEYCODE_BACK:
			webKey = 27;
			break;
		}
		
		// Mapped keys send their code to the page on key down only, and both down and up are
		// consumed, except Back, which also goes on to super and so reaches onKeyDown.
		if (webKey != 0) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				execWebCmd("window.VMSUI.KN({'keyCode':" + webKey + "})");
			}
			
			if (webKey != 27) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	
	// webCallback
	
	@JavascriptInterface
	public void playVideo(String url, String streamer, boolean live, String title, String no, boolean restrictable) {
		// Runs on the WebView's bridge thread, not the main thread, so the request is packed into
		// a PlayInfo and posted to _handler.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		PlayInfo info = new PlayInfo();
		info.url = url;
		info.streamer = streamer;
		info.title = title;
		info.no = no;
		info.live = live;
		info.restrictable = restrictable;
		_handler.sendMessage(_handler.obtainMessage(msgPlayVideo, info));
	}
	
	@JavascriptInterface
	public void stopVideo() {
		_handler.sendMessage(_handler.obtainMessage(msgStopPlay));	
	}

	@JavascriptInterface
	public void switchFull(boolean full) {
		// The boolean is boxed into msg.obj and unboxed in handleMessage.
		_handler.sendMessage(_handler.obtainMessage(msgPlayFull, full));
	}
	

	@JavascriptInterface
	public void exitApp() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Called by the page once it is ready. It tells the page whether this app is a home launcher,
	 * sends stored licence results if they already arrived, and shows the page 2 s later.
	 */
	@JavascriptInterface
	public void webUIOK() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				boolean home = isHome();
				if (home) {
					execWebCmd("PlayerCtx.homeMode=true");
				} else {
					execWebCmd("PlayerCtx.homeMode=false");
				}
				_webUIOK = true;
				if (_licenseLoaded) {
					_updateUserInfo(_authErrCode);
				}
				
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						CallarenActivity.this.showMainUI();
					}					
				}, 2000);
			}
		});
	}

	@JavascriptInterface
	public void showInformation(final String msg) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (msg != null) {
					Toast.makeText(CallarenActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void showReletDlg() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Reopens the activate dialog as closable with an empty ID field; assumes
				// _initUserLicense has already built the dialog.
				_activateCancelable = true;
				_userIdText.setText("");
				_activateDialog.setCancelable(true);
				_activateDialog.show();
			}
		});
	}
	
	@JavascriptInterface
	public void showStopVideoUI(final boolean vis) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if(vis==true){
					_stopVideoInfo.setVisibility(View.VISIBLE);
				}else{
					_stopVideoInfo.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@JavascriptInterface
	public void showSettings() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				showSystemSettings();
			}
		});
	}

	@JavascriptInterface
	public void sendChannelList(final boolean live, final int index, final String[] nos, final String[] titles) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (live) {
					_liveChannelNos = nos;
					_liveTitles = titles;
				} else {
					_tsChannelNos = nos;
					_tsTitles = titles;
				}

				_fullChannels.requestLayout();
				_fullChannels.setItemChecked(index, true);
				Log.v("callaren", "live="+live+",index="+index);
				View v = _fullChannels.getChildAt(index);
				if(v!=null){
					v.requestFocus();
				}
			}
		});
	}

	@JavascriptInterface
	public void switchPlayIndex(final int index) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Checks and scrolls to the row, then focuses it if the list returns a selected
				// view.
				_fullChannels.setItemChecked(index, true);
				_fullChannels.setSelection(index);
				View v = _fullChannels.getSelectedView();
				if (v != null) {
					v.requestFocus();
				}
			}
		});
	}
	
	@JavascriptInterface
	public boolean isMobileDevice() {
		// The page treats any device that P2PSPlayer does not detect as a TV box as mobile.
		return !P2PSPlayer.isTVBox(this);
	}
	
    /**
     * Collects package names of every activity that answers the HOME intent with the default
     * category.
     */
    private List<String> getHomes() {
    	List<String> names = new ArrayList<String>();
    	PackageManager packageManager = getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	for (ResolveInfo ri : resolveInfo) {
    		names.add(ri.activityInfo.packageName);
    		Log.i("callaren", "packageName =" + ri.activityInfo.packageName);
    	}
    	return names;
    }
    /**
     * True only when this app's own package is among the home launchers; an empty result gives
     * false.
     */
    private boolean isHome() {
    	List<String> names = getHomes();
    	if (names != null && names.size() > 0) {
    		return names.contains(this.getPackageName());
    	}
    	return false;
    }

    
	private void doPlayVideo(PlayInfo info) {
		// A restricted play under an active child lock first stops video in the page and shows the
		// password dialog; it goes on only if _childLockPass is true when showModal returns.
		if (info.restrictable && _childLock.getShowChildLock()) {
			execWebCmd("stopVideo()");
			showChildLockDlg();
			if (!_childLockPass) {
				return;
			}
		}
		boolean wasLive = _live;
		_live = info.live;
		// Switching between live and non-live swaps the list's data set, so the list is laid out
		// again.
		if (wasLive != info.live) {
			_fullChannels.requestLayout();
		}

		if (_player.isExpensiveNetwork()) {
			Toast.makeText(this, R.string.using_expensive_network, Toast.LENGTH_SHORT).show();
		}

		// Reapplies the current full or windowed layout before the new file starts.
		doPlayFull(_playingFull);

		_player.setVisibility(View.VISIBLE);

		// Stops and clears the old playlist so the new file is the only entry.
		_player.stop();
		_player.clear();
		_player.setupPlayPolicy(info.live);
		
		// The system-player setting can only force traditional mode on here; it never turns it
		// off.
		if (_playerSettingsDlg.getUseSystemPlayer()) {
			_player.traditionalMode = true;
		}

		// Stays empty if the codec query throws.
		String codecs = "";
		try {
			codecs = P2PSMediaPlayer.getSupportedVideoCodecList(true);
		} catch (Throwable e) {
		}
		
		// Options string built as JSON: a 45000 buffer length, the app's referer and the supported
		// codec list.
		String opt = "{"+"\"buffer_length\": 45000, "+
					    "\"referer\": \""    + getResources().getString(R.string.referer) + 
					 "\", \"video_codecs\": \"" + codecs +
					 "\"}";
		
		if(info.live){
			_mgr.setAllowP2P(true);
		}else{
			_mgr.setAllowP2P(false);
		}
		
		_player.addFile(info.url, info.streamer, opt, 0, -1, -1, 0);
		_player.resume();
		_controller.setTitle(info.title);
		// Live video gets no player key handling and no controller; other video gets both.
		if (info.live) {
			_player.handleKey = false;
			_player.showController(false);
		} else {
			_player.handleKey = true;
			_player.showController(true);		
		}
		
		_keyingChannels = false;

		// In full screen a live play shows its number and title for 3 s; in any other case both
		// labels are hidden.
		if (info.live && _playingFull) {
			_channelNo.setText(info.no);
			_channelNo.setVisibility(View.VISIBLE);
			_channelText.setText(info.title);
			_channelText.setVisibility(View.VISIBLE);
			_handler.removeMessages(msgHideNo);
			_handler.sendEmptyMessageDelayed(msgHideNo, 3000);
		} else {
			_channelNo.setVisibility(View.INVISIBLE);
			_channelText.setVisibility(View.INVISIBLE);
		}
	 }

	/**
	 * Clears the pass flag before showing, so an earlier correct password does not carry over to a
	 * later play.
	 */
	private void showChildLockDlg() {
		_childLockPass = false;
		_childLockDlg.showModal();
	}

	/**
	 * Switches between full screen and the window inside the page. Scales use the longer side of
	 * the WebView as width and a 16:9 height from it, measured against 1280x720. For example a
	 * 1920x1080 view gives 1.5 on both axes, so the window is 807x449 at (579,122).
	 */
	private void doPlayFull(boolean play) {
		int dh = 720;
		int dw = 1280;
        
		int sw = _mainUI.getWidth();
        int sh = _mainUI.getHeight();
        if (sw < sh) {
        	sw = sh;
        }
        sh = sw * 9 / 16;
        _xscale = (float)sw / dw;
        _yscale = (float)sh / dh;
        
		_playingFull = play;
		AbsoluteLayout.LayoutParams vlp;
		if (play) {
			vlp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
		} else {
			vlp = new AbsoluteLayout.LayoutParams(Math.round(538 * _xscale), Math.round(299 * _yscale), Math.round(386 * _xscale), Math.round(81 * _yscale));
		}
		
		_player.setLayoutParams(vlp);
		
        if (play) {
        	_player.requestFocus();
        } else {
        	_mainUI.requestFocus();
        }
		if (!play) {
			// Full screen uses a 16:9 ratio; the windowed player gets 0.0.
			_player.setDisplayAspectRatio(0.0);
		} else {
			_player.setDisplayAspectRatio(1.77778);
		}
		_player.setVisibility(View.VISIBLE);
		if (!play) {
			_fullChannels.getTargetView().setVisibility(View.INVISIBLE);
		} else if (_fullChannels.getTargetView().getVisibility() == View.VISIBLE) {
			_fullChannels.requestFocus();
		}
		// The controller is allowed only in full screen, with the list hidden, for non-live video
		// or live video that has time-shift.
		_controller.setAllowShowController(_playingFull && (!_live || _player.hasTimeShiftMode()) && _fullChannels.getTargetView().getVisibility() == View.INVISIBLE);
		if (!play) {
			_keyingChannels = false;
			_channelNo.setVisibility(View.INVISIBLE);
		}
		if (play) {
			// In full screen the page is hidden so it does not take focus or draw under the video.
			_mainUI.setVisibility(View.INVISIBLE);
		} else {
			_mainUI.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns to the windowed layout before stopping and hiding the player.
	 */
	private void stopPlay() {
		doPlayFull(false);
		_player.stop();
		_player.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onPause() {
		// Drops any queued play request so nothing starts while the activity is paused.
		_handler.removeMessages(msgPlayVideo);
		_player.pause();
		_upd.stop();

		_appPaused = true;
		
		// The licence is closed and dropped here and built again in onResume.
		if (_license != null) {
			_license.close();
			_license = null;
		}

		_handler.removeMessages(msgUpdateTime);

		_allowSeizeFront = false;
		
		// Lets the page pause its channel logic.
		if (_webUIOK) {
			execWebCmd("PlayerCtx._controlChannels?PlayerCtx._controlChannels.pause():null;");
		}
		
		super.onPause();
	}
	
	/**
	 * Brings this activity back to the front, and only while it is paused.
	 */
	private void startSelf() {
		if(!_appPaused)
			return;
		Intent intent = new Intent(CallarenActivity.this, CallarenActivity.class);
		  try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onResume() {
		_allowSeizeFront = false;
		_appPaused = false;
		_upd.start();
		
		// Rebuilds the licence closed by onPause, and starts the server-time loop again.
		if (_license == null) {
			_initUserLicense();
		}
		_initUpdateTime();
		
		super.onResume();
		_mainUI.requestFocus();
		// A loaded file means playback was paused by onPause; it resumes with the same layout and
		// the page is told it plays again.
		if (_player.fileCount() != 0) {
			_player.resume();
			doPlayFull(_playingFull);
			execWebCmd("PlayerCtx.playing=true;");
		}
		
		if (_webUIOK) {
			execWebCmd("PlayerCtx._controlChannels?PlayerCtx._controlChannels.resume():null;");
		}
	}

	@Override
	protected void onDestroy() {
		_upd.stop();
		
		if (_license != null) {
			_license.close();
			_license = null;
		}
		_player.release();

		// Null removes every pending message and runnable, so no delayed task runs on the
		// destroyed activity.
		_handler.removeCallbacksAndMessages(null);
		if(_childLockDlg != null){
			_childLockDlg.dismiss();
			_childLockDlg = null;
		}
		
		if (_settingsDlg != null) {
			_settingsDlg.dismiss();
			_settingsDlg = null;
		}
		super.onDestroy();
	}

	/**
	 * Created with the activity, so the no-argument Handler binds to the main thread's Looper;
	 * every bridge call is sent here to touch views safely.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(msg.what == msgPlayVideo){
				doPlayVideo((PlayInfo)msg.obj);
			} else if( msg.what == msgPlayFull){
				doPlayFull((Boolean)msg.obj);
			} else if(msg.what == msgStopPlay){
				stopPlay();
			} else if (msg.what == msgHideNo) {
				// When digit entry is running, the typed number minus one is played as a live
				// index; "0" gives -1 and plays nothing. The overlays are hidden in every case.
				if (_keyingChannels) {
					_keyingChannels = false;
					int no = Integer.valueOf((String) _channelNo.getText()) - 1;
					if (no >= 0) {
						execWebCmd("playByIndex(true, " + no + ");");
					}
				}
				_channelNo.setVisibility(View.INVISIBLE);
				_channelText.setVisibility(View.INVISIBLE);
			} else if (msg.what == msgUpdateTime) {
				_onUpdateTime();
			}
		};
	};

	/**
	 * Toggles the full-screen channel list. Hiding it turns off auto-hide and hands focus and the
	 * controller back to the player; showing it focuses the current row, hides after 5 s and
	 * blocks the controller.
	 */
	private void _visibleChannelList() {
		if (_fullChannels.getTargetView().getVisibility() == View.VISIBLE) {
			_fullChannels.getTargetView().setVisibility(View.INVISIBLE);
			_fullChannels.setAutoHide(0);
			_player.requestFocus();
			_controller.setAllowShowController(!_live);
		} else {
			_fullChannels.getTargetView().setVisibility(View.VISIBLE);
			View checkedOne = _fullChannels.getSelectedView();
			_fullChannels.requestFocus();
			_fullChannels.setAutoHide(5000);
			if (checkedOne != null) {
				checkedOne.requestFocus();
			}
			_controller.setAllowShowController(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only leaves full screen and is always consumed, so it never finishes the activity;
		// exitApp is how the page closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_playingFull) {
				doPlayFull(false);
			}
			return true;
		}
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
				// Enter or centre on non-live video toggles pause when the controller is visible
				// and otherwise reveals it; the key still goes to super afterwards.
				if (!_live) {
					if (_player.controllerShow()) {
						if (_player.playing()) {
							_player.pause();
						} else {
							_player.resume();
						}
					} else {
						_player.showController(true);
					}
				}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void launchSettings(){
	      String settingsPkgName = getResources().getString(R.string.settings_app_package);
	      String settingsActivityName = getResources().getString(R.string.settings_app_activity);
	    
	      // If either configured name is empty, the generic system settings screen opens instead
	      // of the named activity.
	      if (settingsPkgName.equals("") || settingsActivityName.equals("")) {
	        Intent t = new Intent(android.provider.Settings.ACTION_SETTINGS);
	        try {
	          startActivity(t);
	          _allowSeizeFront = true;
	        } catch (Exception e) {
	          e.printStackTrace();
	        }
	        return;
	      }
		
		  Intent i = new Intent();
		  try {
		    ComponentName cn = new ComponentName(settingsPkgName, settingsActivityName);
		    i.setComponent(cn);
		    i.setAction(Intent.ACTION_VIEW);
		    startActivity(i);
		    _allowSeizeFront = true;
		  } catch (Exception e) {
		    e.printStackTrace();
		  }
	}
	
	/**
	 * Replaces the WebView's own JS dialogs with native ones and forwards console output to the
	 * log.
	 */
	class WebChromeClientImp extends WebChromeClient{
		
		@Override
		public boolean onJsAlert(WebView view, String url, final  String value,
				 final JsResult result) {
			System.out.println("alert value="+value);
			AlertDialog.Builder b = new AlertDialog.Builder(CallarenActivity.this);
				  b.setTitle("Alert");
				  b.setMessage(value);
				  b.setPositiveButton(android.R.string.ok,
				    new AlertDialog.OnClickListener()
				    {
				    	@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
				    });
				  
			// Not cancelable, so the only way out is OK, which confirms the pending JsResult the
			// page is waiting on.
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			Log.v("callaRen", "quote update");
			// Grants twice the estimated size, leaving room before the next quota request.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Keeps the page focused while it loads so remote keys reach it.
			view.requestFocus();
		}    	
    	
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	        AlertDialog dialog = new AlertDialog.Builder(CallarenActivity.this)
		        .setTitle(R.string.confirm_dialog_title)
		        .setMessage(message)
		        .setPositiveButton(R.string.confirm_dialog_sure,
		        new AlertDialog.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	_mainUI.requestFocus();
		            result.confirm();
		          }
		        })
		        .setNegativeButton(R.string.confirm_dialog_cancel,
		        new AlertDialog.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	_mainUI.requestFocus();
		            result.cancel();
		          }
		        })
		        .create();
	        dialog.setCancelable(false);
	        dialog.show();
	        // Focus starts on the cancel button, so a stray Enter does not confirm.
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
	        return true;
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
		
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			Log.v("callaRen", message);
		}
    }
	
	
class WebViewClientImp extends WebViewClient {
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e("callaRen", "Oh no! " + description);
	}

} 	

	/**
	 * Maps a licence code to the string resource shown in a toast; any code not listed gets the
	 * unknown-status message.
	 */
	private int _mapLicenseCodeToMsg(int err) {
		int msg;
		switch (err) {
		case 1012: case 1013: 
		case 1007: case 1011:
			msg = R.string.auth_activate_statu_notfound;
			break;
		case 1010:
			msg = R.string.auth_activate_statu_badhardware;
			break;
		case 1008:
			msg = R.string.auth_activate_statu_expired;
			break;
		case 1009:
			msg = R.string.auth_activate_statu_disabled;
			break;
		case 1014:
			msg = R.string.auth_activate_statu_servererror;
			break;
		case 1015:
			msg = R.string.auth_activate_statu_network_error;
			break;
		default:
			msg = R.string.auth_activate_statu_unknow;
			break;
		}
		
		return msg;
	}
}
