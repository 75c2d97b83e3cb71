/*
 * Turns a camera's flash on or off by writing a flash mode into the held Camera.Parameters and
 * pushing that same object back to the held Camera. startFlash uses the mode chosen at
 * construction, which is torch unless one is given, and turnOffFlash sets the off mode.
 */
package kr.dradavan.light;

import android.hardware.Camera;

class FlashController {

    private Camera camera;

    private Camera.Parameters parameters;

    private String flashMode;

    public FlashController(Camera camera, Camera.Parameters parameters) {
        this.camera = camera;
        this.parameters = parameters;
        flashMode = Camera.Parameters.FLASH_MODE_TORCH;
    }

    public FlashController(Camera camera, Camera.Parameters parameters, String flashMode) {
        this.camera = camera;
        this.parameters = parameters;
        this.flashMode = flashMode;
    }

    protected void startFlash() {
        try {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // Failures are only printed, so callers get no signal that the change did not happen.
            e.printStackTrace();
        }
    }

    protected void turnOffFlash() {
        try {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
