/*
 * Gives one short flash. startDelayedOff starts a TimedFlashThread, which sets flash mode "on" and
 * starts an autofocus, then posts a TimedFlashOff that sets "off" 500 ms later. The handler is
 * created with the object, so it uses the Looper of the constructing thread. turnOffFlash also
 * cancels autofocus but is not part of the thread path.
 */
package kr.dradavan.light;

import android.hardware.Camera;
import android.os.Handler;

class TimedFlash {

	Handler handler = new TimedFlashHandler(this);
	
	Camera.AutoFocusCallback focusCallback = new TimedFlashFocusCallback(this);

	Camera camera;
	Camera.Parameters parameters;

    public TimedFlash(Camera cam, Camera.Parameters param) {
    	camera = cam;
    	parameters = param;
    }

    protected void startDelayedOff() {
        if (camera != null) {
        	Thread thread = new TimedFlashThread(this);
        	thread.start();
        }
    }

    protected void turnOnFlash() {
    	// A RuntimeException from the camera calls is printed and the pulse still goes on to the
    	// off step.
    	try {
	        parameters.setFlashMode("on");
	        camera.setParameters(parameters);
	        camera.autoFocus(focusCallback);
    	} catch (RuntimeException e) {
    		e.printStackTrace();
        }
    }

    protected void turnOffFlash() {
        parameters.setFlashMode("off");
        camera.setParameters(parameters);
        camera.cancelAutoFocus();
    }

}
