/*
 * Overlays playback controls on a P2PSPlayer: a title, current and end time labels, and a progress
 * bar. The bar follows updatePosition reports and can also be dragged, tapped or stepped with the
 * left and right D-pad keys. Every user seek first moves only the bar and sets _preSeeking, which
 * makes updatePosition ignore player reports. The real _player.seek runs on key release, touch
 * release or click, or one second after the last adjustment through the msgSeek message on
 * _handler. attachPlayer must run before any input or playSourceChanged, because it builds the bar
 * listeners and the handler.
 */
package com.callaren;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import b00li.widget.MarqueenTextView;

import com.melnevan.R;

import p2psvideo.P2PSPlayer;

public class Controller
extends FrameLayout
implements P2PSPlayer.IController
{
	private P2PSPlayer	_player;
	private TextView	_title;
	private TextView	_currentTime;
	private TextView	_endTime;
	
	/**
	 * True while the bar shows a target not yet sent to the player; updatePosition returns early
	 * so player reports do not overwrite it.
	 */
	private boolean		_preSeeking = false;
	/**
	 * Lets the next updatePosition set the bar even to an earlier position; starts true so the
	 * first report is taken as is.
	 */
	private boolean 	_justSeeking = true;
	/**
	 * Count of consecutive D-pad presses, capped at 15 and reset at each seek; it sets the step
	 * size.
	 */
	private int			_continueKey = 0;
	
	private Handler		_handler;
	private final int	msgSeek = 1;
	
	private boolean		_allowShowController = true;
	private boolean		_show = false;
	/**
	 * nanoTime of the last show while showing was allowed; 0 disables auto-hide in updatePosition.
	 */
	private long		_showTime = 0;
	
	/**
	 * X of the last touch-down on the bar, which the click listener uses to seek where the tap
	 * landed.
	 */
	private int			_progressBarX = 0;
	
	private ProgressBar _progressBar;

	public Controller(Context context) {
		super(context);
	}
	public Controller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Controller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public Controller(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(!_allowShowController)
			return super.onKeyDown(keyCode, event);
		
		// _handleFF reads the action from the event, so the same call serves both key down and key
		// up.
		_handleFF(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(!_allowShowController)
			return super.onKeyUp(keyCode, event);
		
		_handleFF(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}
	
	private void _handleFF(int keyCode, KeyEvent event) {
		// fast forward
		if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				showController();
				// keep pressing, speed up seeking (15s every 5 continuous keypress)
				_continueKey ++;
				if(_continueKey > 15)
					_continueKey = 15;
				// The step grows every five presses: _continueKey 1-4 gives 15 s, 5-9 gives 30 s,
				// 10-14 gives 45 s, and the cap of 15 gives 60 s; the result is clamped at 0.
				int pos  = _progressBar.getProgress() - ((_continueKey + 5) / 5) * 15 * 1000;
				if(pos < 0)
					pos = 0;
				_progressBar.setProgress(pos);
				// Rescheduling msgSeek on each press means the player seeks only one second after
				// the last press, unless key release seeks sooner.
				_handler.removeMessages(msgSeek);
				updateTimeText();
				_handler.sendEmptyMessageDelayed(msgSeek, 1000);
				_preSeeking = true;
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// keep pressing, speed up seeking (15s every 5 continuous keypress)
				_continueKey ++;
				if(_continueKey > 15)
					_continueKey = 15;
				showController();
				int pos  = _progressBar.getProgress() + ((_continueKey + 5) / 5) * 15 * 1000;
				// Forward steps are clamped to the player's duration.
				if(pos > _player.duration())
					pos = _player.duration();
				_progressBar.setProgress(pos);
				updateTimeText();
				_handler.removeMessages(msgSeek);
				_handler.sendEmptyMessageDelayed(msgSeek, 1000);
				_preSeeking = true;
			}
		}
		else if(event.getAction() == KeyEvent.ACTION_UP) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				showController();
				_handler.removeMessages(msgSeek);
				_preSeeking = false;
				_continueKey = 0;
				_justSeeking = true;
				// Release commits the bar position at once, after cancelling the pending delayed
				// seek.
				_player.seek(_progressBar.getProgress());
			}
		}
	}
	
	private void movingSeek(int x, boolean realSeek) {
		int w = _progressBar.getWidth();
		int delta = x < 0 ? 0 : (x > w ? w : x);
		// Maps the clamped x linearly onto the duration, using long arithmetic so the product
		// cannot overflow int; with w=400, a 600000 ms duration and x=100 the result is 150000 ms.
		int pos = (int)((long)delta * (long)_player.duration() / w);
		Log.v("callaren", "x=" + x + ",w=" + w + ",delta=" + delta + ",pos=" + pos);
		// Keeps the target below the duration; a negative result, from a non-positive duration,
		// leaves the bar unchanged.
		if(pos >= _player.duration())
			pos = _player.duration() - 1;
		if(pos >= 0)
			_progressBar.setProgress(pos);
		_handler.removeMessages(msgSeek);
		showController();
		updateTimeText();
		// realSeek seeks now; otherwise the bar is only previewed, and msgSeek commits it after
		// one second without further movement.
		if(realSeek) {
			_preSeeking = false;
			_continueKey = 0;
			_justSeeking = true;
			// should directly seek
			_player.seek(_progressBar.getProgress());
		}
		else {
			_preSeeking = true;
			_handler.sendEmptyMessageDelayed(msgSeek, 1000);
		}
	}
	
	/**
	 * Listeners and the handler are created only once, guarded by _progressBar, so reattaching does
	 * not stack them. The title view must be a MarqueenTextView.
	 */
	private void _init() {
		_title = (TextView)findViewById(R.id.channelTitle);
		((MarqueenTextView)_title).setFocusToScroll(false);
		_currentTime = (TextView)findViewById(R.id.currentTime);
		_endTime = (TextView)findViewById(R.id.endTime);
		
		if(_progressBar == null) {
			_progressBar = (ProgressBar)findViewById(R.id.progress);
			_progressBar.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// begin tracking
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						_progressBarX = (int)event.getX();
						// Returning false on down passes the event to the bar's own handling; the
						// click listener makes the bar clickable, so it keeps receiving the rest
						// of the gesture.
						return false;
					}
					else if(event.getAction() == MotionEvent.ACTION_MOVE) {
						int x = (int)event.getX();
						movingSeek(x, false);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						// whether we had began
						if(!_preSeeking)
							return false;
						// Reached only after a move has started a preview; a plain tap returns
						// false above, so the view turns it into a click that seeks to the
						// touch-down x.
						int x = (int)event.getX();
						movingSeek(x, true);
					}
					else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
						// A cancelled gesture drops the pending seek without seeking.
						_handler.removeMessages(msgSeek);
						_preSeeking = false;
						_continueKey = 0;
					}
					return true;
				}
			});
			_progressBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					movingSeek(_progressBarX, true);
				}
			});
			// Created once, together with the bar listeners; it uses the creating thread's looper,
			// so the delayed seek runs on that thread.
			_handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == msgSeek) {
						_preSeeking = false;
						_continueKey = 0;
						
						_justSeeking = true;
						// over 1s from last 'seeking', just do it
						_player.seek(_progressBar.getProgress());
					}
				}
			};
		}
	}
	
	@Override
	public void attachPlayer(P2PSPlayer player) {
		_player = player;
		_init();
	}
	
	@Override
	public void detachPlayer() {
		// Removing msgSeek stops a pending delayed seek from running against the now-null player.
		_handler.removeMessages(msgSeek);
		_player = null;
	}
	
	@Override
	public void playSourceChanged() {
		// Resets the bar for a new source; _justSeeking makes the first report of the new source
		// be accepted even though it is smaller.
		_justSeeking = true;
		_progressBar.setProgress(0);
		_progressBar.setMax(1);
	}
	
	@Override
	public void statusChanged() {
	}
	
	public void setAllowShowController(boolean val) {
		_allowShowController = val;
		// Disallowing hides the view but keeps _show, so allowing again restores the view and
		// restarts the 5 s auto-hide timer.
		if(val && _show) {
			_showTime = System.nanoTime();
			setVisibility(View.VISIBLE);
		}
		else {
			setVisibility(View.INVISIBLE);
			_showTime = 0;
		}
	}
	
	@Override
	public void showController() {
		_show = true;
		// When showing is disallowed, _show is still recorded but the timer stays 0, so auto-hide
		// waits until setAllowShowController shows the view again.
		if(_allowShowController) {
			setVisibility(View.VISIBLE);
			_showTime = System.nanoTime();
		}
		else
			_showTime = 0;
	}
	
	@Override
	public void hideController() {
		_show = false;
		_showTime = 0;
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Left-pads with zeros to n digits; longer values are returned whole.
	 */
	private static String ToTextN(int val, int n) {
		String txt = Integer.toString(val);
		while(txt.length() < n)
			txt = "0" + txt;
		return txt;
	}
	
	/**
	 * Truncates to whole seconds and does not wrap minutes into hours: 3725000 ms gives 62:05.
	 */
	private static String ToMMSS(int ms) {
		int secs = ms / 1000;
		int mins = secs / 60;
		secs = secs % 60;
		return ToTextN(mins, 2) + ":" + ToTextN(secs, 2);
	}
	
	private void updateTimeText() {
		_currentTime.setText(ToMMSS(_progressBar.getProgress()));
		_endTime.setText(ToMMSS(_progressBar.getMax()));
	}
	
	// update progress bar, and auto-hide controller
	@Override
	public void updatePosition(int position, int duration) {
		// holding on seeking
		if(_preSeeking)
			return;
		// A non-positive duration becomes 1, so the bar's max of duration-1 is never negative (it
		// is 0 in that case).
		duration = duration <= 0 ? 1 : duration;
		// range
		_progressBar.setMax(duration-1);
		// just seeking, just show what we got
		if(_justSeeking) {
			_justSeeking = false;
			_progressBar.setProgress(position);
		}
		// otherwise only move the progress forward
		else
		if(_progressBar.getProgress() < position) {
			_progressBar.setProgress(position);
		}
		updateTimeText();
		
		if(_showTime != 0 && _show) {
			// 5s without control operation, auto-hide
			long ns = System.nanoTime();
			// Hides once more than 5 s have passed since the last show; the check runs only when a
			// position report arrives.
			if(ns - _showTime > 5*1000000000L) {
				Log.v("callaren", "Hide controller: dt=" + (ns - _showTime));
				hideController();
			}
		}
	}
	
	public void setTitle(String txt) {
		_title.setText(txt);
	}
}
