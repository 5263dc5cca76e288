/*
 * Stand-in for the outside list widget (b00li.widget), which no registry serves: a ListView whose
 * rows come from an item layout filled by an IDataList, that can wrap at its ends and hide itself.
 */
package b00li.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class CustomListView extends ListView {
	public interface IDataList {
		int getCount();
		Object getItem(int position);
		void fillView(View v, int position, Object data);
	}

	private BaseAdapter _adapter;
	private boolean _hideParent;
	private boolean _loop;
	private int _autoHide;

	private final Runnable _hide = new Runnable() {
		@Override
		public void run() {
			getTargetView().setVisibility(View.INVISIBLE);
		}
	};

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataAndView(final IDataList data, final int itemLayout) {
		_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return data.getCount();
			}

			@Override
			public Object getItem(int position) {
				return data.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
				data.fillView(v, position, data.getItem(position));
				return v;
			}
		};
		setAdapter(_adapter);
	}

	/**
	 * A changed count reaches the list before it lays out again.
	 */
	@Override
	public void requestLayout() {
		if (_adapter != null && _adapter.getCount() != getCount()) {
			_adapter.notifyDataSetChanged();
		}
		super.requestLayout();
	}

	public void setHideParent(boolean hideParent) {
		_hideParent = hideParent;
	}

	/**
	 * The view that shows and hides with the list: its parent, or the list itself.
	 */
	public View getTargetView() {
		return _hideParent ? (View) getParent() : this;
	}

	public void setLoop(boolean loop) {
		_loop = loop;
	}

	/**
	 * Hides the target view ms after the last key or touch on the list; 0 stops that.
	 */
	public void setAutoHide(int ms) {
		_autoHide = ms;
		removeCallbacks(_hide);
		if (ms > 0) {
			postDelayed(_hide, ms);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setAutoHide(_autoHide);
		int last = getCount() - 1;
		if (_loop && keyCode == KeyEvent.KEYCODE_DPAD_UP && getSelectedItemPosition() == 0) {
			setSelection(last);
			return true;
		}
		if (_loop && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && getSelectedItemPosition() == last) {
			setSelection(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		setAutoHide(_autoHide);
		return super.onTouchEvent(ev);
	}
}
