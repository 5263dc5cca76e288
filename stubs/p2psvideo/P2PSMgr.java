/*
 * Stand-in for the P2P sharing manager of the outside P2P streaming player (p2psvideo). The P2P
 * engine itself is not rebuilt: this only keeps whether sharing is allowed.
 */
package p2psvideo;

import android.content.Context;

public class P2PSMgr {
	private boolean _allowP2P;

	public P2PSMgr(Context context, boolean allowP2P, boolean debug) {
		_allowP2P = allowP2P;
	}

	public void setAllowP2P(boolean allow) {
		_allowP2P = allow;
	}
}
