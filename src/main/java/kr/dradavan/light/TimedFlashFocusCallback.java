/*
 * Autofocus callback used by TimedFlash.turnOnFlash; the focus result is ignored.
 */
package kr.dradavan.light;

import android.hardware.Camera;

class TimedFlashFocusCallback implements Camera.AutoFocusCallback {

	final TimedFlash flash;

	TimedFlashFocusCallback(TimedFlash timedFlash) {
		flash = timedFlash;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// ignore
	}

}
