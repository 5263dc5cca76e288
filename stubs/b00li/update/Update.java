/*
 * Stand-in for the outside app update client (b00li.update), which no registry serves. It reads
 * plain JSON from the update URL: {"ver": 2, "desc": "...", "fileSize": 123, "url": "..."}.
 */
package b00li.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Update {
	public interface IUpdate {
		void onNeedUpdate(int ver, String desc, int fileSize, String storeUrl);
	}

	private final Context _ctx;
	private final String _url;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private IUpdate _listener;
	private String _storeUrl;
	/**
	 * Counts starts and stops, so an answer to an older start is dropped.
	 */
	private volatile int _run;

	private Update(Context context, String url) {
		_ctx = context;
		_url = url;
	}

	public static Update getUpdate(Context context, String url) {
		return new Update(context, url);
	}

	public void setOnUpdate(IUpdate listener) {
		_listener = listener;
	}

	public int getCurrentVersionCode() {
		try {
			return _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public void start() {
		final int run = ++_run;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(_url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					in.close();
					final JSONObject info = new JSONObject(out.toString("UTF-8"));
					_handler.post(new Runnable() {
						@Override
						public void run() {
							_onInfo(run, info);
						}
					});
				} catch (Exception e) {
					Log.w("Update", "no update info from " + _url + ": " + e);
				}
			}
		}).start();
	}

	private void _onInfo(int run, JSONObject info) {
		int ver = info.optInt("ver");
		if (run != _run || _listener == null || ver <= getCurrentVersionCode()) {
			return;
		}
		_storeUrl = info.optString("url");
		_listener.onNeedUpdate(ver, info.optString("desc"), info.optInt("fileSize"), _storeUrl);
	}

	public void stop() {
		_run++;
	}

	/**
	 * Hands the download to the system.
	 */
	public void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_storeUrl));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_ctx.startActivity(intent);
	}
}
