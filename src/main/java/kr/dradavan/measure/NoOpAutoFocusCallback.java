/*
 * Camera autofocus callback that ignores the result.
 */
package kr.dradavan.measure;

import android.hardware.Camera;

class NoOpAutoFocusCallback implements Camera.AutoFocusCallback {

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

}
