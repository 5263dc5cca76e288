/*
 * Stand-in for the media player helpers of the outside P2P streaming player (p2psvideo): the
 * device's codecs come from Android's own MediaCodecList.
 */
package p2psvideo;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.LinkedHashSet;
import java.util.Set;

public class P2PSMediaPlayer {
	/**
	 * The video types the device can decode, comma-separated.
	 */
	public static String getSupportedVideoCodecList(boolean regularOnly) {
		Set<String> types = new LinkedHashSet<String>();
		MediaCodecList list = new MediaCodecList(regularOnly ? MediaCodecList.REGULAR_CODECS : MediaCodecList.ALL_CODECS);
		for (MediaCodecInfo info : list.getCodecInfos()) {
			if (info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.startsWith("video/")) {
					types.add(type);
				}
			}
		}
		return String.join(",", types);
	}
}
