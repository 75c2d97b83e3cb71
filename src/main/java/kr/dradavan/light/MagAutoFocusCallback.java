/*
 * Autofocus callback holding a CameraMag; it ignores the focus result and does not use the stored
 * CameraMag.
 */
package kr.dradavan.light;

import android.hardware.Camera;

/** Callback when attempting autofocus. */
class MagAutoFocusCallback implements Camera.AutoFocusCallback {
	final CameraMag mag;

	MagAutoFocusCallback(CameraMag cameraMag) {
		mag = cameraMag;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

}
