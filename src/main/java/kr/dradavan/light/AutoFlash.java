/*
 * Pulses the camera flash on a repeating timer. startFlash posts an AutoFlashTask after
 * PULSE_DELAY ms, and each run sets flash mode "on", starts an autofocus and posts itself again.
 * Pulses continue every 500 ms until turnOffFlash removes the pending task. The flash mode is
 * written into the same parameter object the constructor received.
 */
package kr.dradavan.light;

import android.hardware.Camera;
import android.os.Handler;

class AutoFlash {

	private Camera camera;
    private Camera.Parameters parameters;

    Handler handler = new Handler();
    
    Runnable flashPulse = new AutoFlashTask(this);
    Camera.AutoFocusCallback focusCallback = new AutoFlashFocusCallback(this);

    static final int PULSE_DELAY = 500;

    public AutoFlash(Camera cam, Camera.Parameters param) {
    	camera = cam;
    	parameters = param;
    }

    protected void startFlash() {
        if (camera != null) {
            handler.postDelayed(flashPulse, PULSE_DELAY);
        }
    }

    protected void turnOnFlash() {
        if (camera != null) {
            parameters.setFlashMode("on");
            camera.setParameters(parameters);
            camera.autoFocus(focusCallback);
        }
    }

    protected void turnOffFlash() {
        parameters.setFlashMode("off");
        camera.setParameters(parameters);
        camera.cancelAutoFocus();
        // Removing the pending task is what ends the repost loop that AutoFlashTask keeps going.
        handler.removeCallbacks(flashPulse);
    }

}
