/*
 * Autofocus callback that AutoFlash passes to camera.autoFocus; the focus result is discarded.
 */
package kr.dradavan.light;

import android.hardware.Camera;

class AutoFlashFocusCallback implements Camera.AutoFocusCallback {

	final AutoFlash flash;

	AutoFlashFocusCallback(AutoFlash autoFlash) {
		flash = autoFlash;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// ignore
	}

}
