/*
 * Stand-in for the listener interfaces of the outside P2P streaming player (p2psvideo), which no
 * registry serves.
 */
package p2psvideo;

public class Interfaces {
	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		void onError(Exception e, String msg);
	}
}
