/*
 * Stand-in for the outside licence client (b00li.license) and its licence server, which can't be
 * had: it always refuses. No key, setting, id or date lets it pass.
 */
package b00li.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

public class UserLicense {
	/**
	 * Answer of the licence check that always comes back: 1007, not found.
	 */
	private static final int NOT_FOUND = 1007;

	public interface IUserLicense {
		void onUserInfoLoaded(int err);
	}

	private final Context _ctx;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private IUserLicense _listener;

	private final Runnable _refuse = new Runnable() {
		@Override
		public void run() {
			if (_listener != null) {
				_listener.onUserInfoLoaded(NOT_FOUND);
			}
		}
	};

	public UserLicense(Context context, String[] servers, String appName) {
		_ctx = context;
		_handler.post(_refuse);
	}

	public void setUserLicenseInterface(IUserLicense listener) {
		_listener = listener;
	}

	public void activateWithUID(String uid) {
		_handler.post(_refuse);
	}

	public void close() {
		_handler.removeCallbacks(_refuse);
		_listener = null;
	}

	public String getUID() {
		return Settings.Secure.getString(_ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The MAC address of the first network interface that has one, or "".
	 */
	public String getUserMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	public long getCreateTime() {
		return 0;
	}

	public long getExpiredTime() {
		return 0;
	}

	public long getServerTime() {
		return 0;
	}

	public String getExtra(String key) {
		return null;
	}
}
