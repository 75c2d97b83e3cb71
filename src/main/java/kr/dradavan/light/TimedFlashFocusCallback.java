package kr.dradavan.light;

import android.hardware.Camera;

class TimedFlashFocusCallback implements Camera.AutoFocusCallback {

	final TimedFlash flash;

	TimedFlashFocusCallback(TimedFlash autoFlash) {
		flash = autoFlash;
	}

	/**
	 * The focus result is not used.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// ignore
	}

}
