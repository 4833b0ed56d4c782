/*
 * Callback for raw camera frame bytes and for the end of capture.
 */
package app.core;

public interface FrameListener {
	void onFrame(byte[] sample);
	void onStop();
}
