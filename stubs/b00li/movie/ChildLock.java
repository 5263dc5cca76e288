/*
 * Stand-in for the outside child lock (b00li.movie), which no registry serves. The password is kept
 * in the app's SharedPreferences "ChildLock" under "password"; nothing in this app sets it.
 */
package b00li.movie;

import android.content.Context;
import android.content.SharedPreferences;

public class ChildLock {
	private final SharedPreferences _pref;

	public ChildLock(Context context) {
		_pref = context.getSharedPreferences("ChildLock", Context.MODE_PRIVATE);
	}

	/**
	 * True while a password is stored.
	 */
	public boolean getShowChildLock() {
		return _pref.getString("password", "").length() != 0;
	}

	public boolean checkPassword(String password) {
		String stored = _pref.getString("password", "");
		return stored.length() != 0 && stored.equals(password);
	}
}
