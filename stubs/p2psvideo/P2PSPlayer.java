/*
 * Stand-in for the view of the outside P2P streaming player (p2psvideo), which no registry serves.
 * The player itself is not rebuilt: files play through Android's own MediaPlayer on a SurfaceView.
 */
package p2psvideo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class P2PSPlayer extends FrameLayout {
	/**
	 * The overlay that shows the play state; the player tells it what happens.
	 */
	public interface IController {
		void attachPlayer(P2PSPlayer player);
		void detachPlayer();
		void playSourceChanged();
		void statusChanged();
		void showController();
		void hideController();
		void updatePosition(int position, int duration);
	}

	public boolean handleKey = false;
	public boolean usePadding = false;
	public boolean useTS = false;
	public boolean traditionalMode = false;

	private final List<String> _files = new ArrayList<String>();
	private final SurfaceView _surface;
	private SurfaceHolder _holder;
	private MediaPlayer _mp;
	private boolean _prepared;
	private boolean _paused;
	private boolean _live;
	private double _ratio;
	private View _loading;
	private View _pausing;
	private View _controller;
	private Interfaces.OnCompletionListener _onCompletion;
	private Interfaces.OnErrorListener _onError;

	private final Runnable _tick = new Runnable() {
		@Override
		public void run() {
			if (_mp != null && _prepared && _controller instanceof IController) {
				((IController) _controller).updatePosition(_mp.getCurrentPosition(), _mp.getDuration());
			}
			postDelayed(this, 500);
		}
	};

	public P2PSPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		_surface = new SurfaceView(context);
		addView(_surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				_holder = holder;
				if (_mp != null) {
					_mp.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				_holder = null;
				if (_mp != null) {
					_mp.setDisplay(null);
				}
			}
		});
	}

	public static boolean isTVBox(Activity activity) {
		int mode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
		return mode == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public boolean isExpensiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.isActiveNetworkMetered();
	}

	/**
	 * The stand-in has no debug keys and no status text, so these switch nothing.
	 */
	public void enableDebugKey(boolean enable) {
	}

	public void enableStatusText(boolean enable) {
	}

	private View _addOverlay(View view, int width, int height, int gravity) {
		LayoutParams lp = new LayoutParams(width == 0 ? LayoutParams.WRAP_CONTENT : width,
				height == 0 ? LayoutParams.WRAP_CONTENT : height, gravity);
		addView(view, lp);
		return view;
	}

	public void setLoadingView(View view, int width, int height) {
		_loading = _addOverlay(view, width, height, Gravity.CENTER);
		_loading.setVisibility(View.INVISIBLE);
	}

	public void setPausingView(View view, int width, int height) {
		_pausing = _addOverlay(view, width, height, Gravity.CENTER);
		_pausing.setVisibility(View.INVISIBLE);
	}

	/**
	 * The controller is laid at the bottom, bottomMargin above it, centred when center is set.
	 */
	public void setControllerView(View view, int width, int height, int bottomMargin, boolean center) {
		if (view instanceof IController) {
			((IController) view).attachPlayer(this);
		}
		_controller = _addOverlay(view, width, height, Gravity.BOTTOM | (center ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT));
		((LayoutParams) view.getLayoutParams()).bottomMargin = bottomMargin;
	}

	public void showController(boolean show) {
		if (!(_controller instanceof IController)) {
			return;
		}
		if (show) {
			((IController) _controller).showController();
		} else {
			((IController) _controller).hideController();
		}
	}

	public boolean controllerShow() {
		return _controller != null && _controller.getVisibility() == View.VISIBLE;
	}

	public void setOnCompletionListener(Interfaces.OnCompletionListener listener) {
		_onCompletion = listener;
	}

	public void setOnPlayError(Interfaces.OnErrorListener listener) {
		_onError = listener;
	}

	/**
	 * A live file has time shift when it can seek.
	 */
	public void setupPlayPolicy(boolean live) {
		_live = live;
	}

	public boolean hasTimeShiftMode() {
		return _live && duration() > 0;
	}

	public void setDisplayAspectRatio(double ratio) {
		_ratio = ratio;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		int h = bottom - top;
		if (_ratio > 0 && w > 0 && h > 0) {
			int vw = Math.min(w, (int) (h * _ratio));
			int vh = Math.min(h, (int) (w / _ratio));
			_surface.layout((w - vw) / 2, (h - vh) / 2, (w + vw) / 2, (h + vh) / 2);
		}
	}

	public void addFile(String url, String streamer, String options, int start, int begin, int end, int flags) {
		_files.add(url);
	}

	public int fileCount() {
		return _files.size();
	}

	public void clear() {
		_files.clear();
	}

	/**
	 * Goes on after pause, or prepares and plays the first queued file.
	 */
	public void resume() {
		_paused = false;
		_pausing.setVisibility(View.INVISIBLE);
		if (_mp != null) {
			if (_prepared && !_mp.isPlaying()) {
				_mp.start();
				_statusChanged();
			}
			return;
		}
		if (_files.isEmpty()) {
			return;
		}
		_mp = new MediaPlayer();
		_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				_prepared = true;
				_loading.setVisibility(View.INVISIBLE);
				if (!_paused) {
					mp.start();
					_statusChanged();
				}
				post(_tick);
			}
		});
		_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				_statusChanged();
				if (_onCompletion != null) {
					_onCompletion.onCompletion();
				}
			}
		});
		_mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				_fail(new Exception("media error " + what + "/" + extra));
				return true;
			}
		});
		if (_controller instanceof IController) {
			((IController) _controller).playSourceChanged();
		}
		_loading.setVisibility(View.VISIBLE);
		try {
			_mp.setDisplay(_holder);
			_mp.setDataSource(_files.get(0));
			_mp.prepareAsync();
		} catch (Exception e) {
			_fail(e);
		}
	}

	private void _fail(Exception e) {
		_release();
		if (_onError != null) {
			_onError.onError(e, e.getMessage());
		}
	}

	private void _statusChanged() {
		if (_controller instanceof IController) {
			((IController) _controller).statusChanged();
		}
	}

	public void pause() {
		if (_mp == null) {
			return;
		}
		_paused = true;
		if (_mp.isPlaying()) {
			_mp.pause();
			_statusChanged();
		}
		_pausing.setVisibility(View.VISIBLE);
	}

	public boolean playing() {
		return _mp != null && _mp.isPlaying();
	}

	/**
	 * Stops playing; the queue stays, so resume plays it again.
	 */
	public void stop() {
		_release();
		_pausing.setVisibility(View.INVISIBLE);
	}

	private void _release() {
		removeCallbacks(_tick);
		if (_mp != null) {
			_mp.release();
			_mp = null;
		}
		_prepared = false;
		_loading.setVisibility(View.INVISIBLE);
	}

	public void release() {
		stop();
		if (_controller instanceof IController) {
			((IController) _controller).detachPlayer();
		}
	}

	public int duration() {
		return _prepared ? _mp.getDuration() : 0;
	}

	public void seek(int ms) {
		if (_prepared) {
			_mp.seekTo(ms);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (handleKey && _controller != null && _controller.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (handleKey && _controller != null && _controller.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
