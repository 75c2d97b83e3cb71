/*
 * Keeps the camera open while this view's surface exists and switches the LED on and off through
 * it. surfaceCreated opens the camera and attaches this view's holder as the preview display.
 * surfaceChanged reloads the parameters and records the supported flash modes, and
 * surfaceDestroyed stops and releases the camera. startFlash and stopFlash pick AutoFlash,
 * TimedFlash or FlashController by DeviceQuirks checks, and both return at once until a camera and
 * its parameters exist. A failed open or preview start clears SmartLight.ledEnabled.
 */
package kr.dradavan.light;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface that drives the LED flash, with device-specific workaround routines.
 */
class CameraFlash extends SurfaceView implements SurfaceHolder.Callback {
   
	private Camera camera;
	private Parameters parameters;
	private SurfaceHolder holder;
	private Context context;
	/**
	 * Torch by default; surfaceChanged switches it to FLASH_MODE_ON for one device family.
	 */
	private String flashMode = Parameters.FLASH_MODE_TORCH;
	/**
	 * The supported modes as the list's toString text, or empty when the camera reports none;
	 * needsTorchWorkaround reads it, so the routine chosen depends on surfaceChanged having run.
	 */
	private String supportedModes = "";

	public CameraFlash(Context context, AttributeSet attr) {
		super(context, attr);

		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		// Push-buffer type lets the camera feed its preview into this surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Used after stopFlash releases the camera, so the next startFlash finds a fresh instance with
	 * new parameters on the same holder; a failed preview attach is only logged.
	 */
	private void openCamera() {
		camera = Camera.open();

		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			exception.printStackTrace();
		}

		parameters = camera.getParameters();
	}

	/**
    * Turns the flash on; if the preview fails to start, retries it at a
    * small preview size.
    */
	protected void startFlash() {
		
		if (camera == null || parameters == null) {
			return;
		}

		if (DeviceQuirks.isSghT679()) {
			new AutoFlash(camera, parameters).startFlash();
			camera.startPreview();
		}
		else if (DeviceQuirks.needsTorchWorkaround(supportedModes)) {
			new TimedFlash(camera, parameters).startDelayedOff();
			camera.startPreview();
		}
		else {
			// On this device the preview starts before the flash mode is set; the other path sets
			// the mode first.
			if (DeviceQuirks.isHtcOneX()) {
				camera.startPreview();
				new FlashController(camera, parameters, flashMode).startFlash();
			} else {
				new FlashController(camera, parameters, flashMode).startFlash();
				try {
					camera.startPreview();
				} catch (RuntimeException rex) {
					rex.printStackTrace();
					try {
						// Second try at 160x120; if that also throws, the LED is marked unusable
						// for the app.
						parameters.setPreviewSize(160, 120);
						camera.setParameters(parameters);
						camera.startPreview();
					} catch (RuntimeException rex2) {
						SmartLight.ledEnabled = false;
						rex2.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Turn off light. Usually we do this by resetting camera.
	 */
	protected void stopFlash() {

		if (camera == null || parameters == null) {
			return;
		}

		// The workaround branches turn the flash off, stop the preview, then release and reopen
		// the camera.
		if (DeviceQuirks.isSghT679()) {
			AutoFlash flash = new AutoFlash(camera, parameters);
			flash.turnOffFlash();
			camera.stopPreview();
			camera.release();
			openCamera();
		}
		else if (DeviceQuirks.needsTorchWorkaround(supportedModes)) {
			TimedFlash flash = new TimedFlash(camera, parameters);
			flash.turnOffFlash();
			camera.stopPreview();
			camera.release();
			openCamera();
		}
		else {
			// Here the camera is released without calling stopPreview first.
			if (DeviceQuirks.needsFlashWorkaround()) {
				new FlashController(camera, parameters).turnOffFlash();
				camera.release();
				openCamera();
			} else {
				new FlashController(camera, parameters).turnOffFlash();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			parameters = camera.getParameters();
		}

		if (camera == null) {
			Toast.makeText(context, context.getString(R.string.message_error_init_led), Toast.LENGTH_LONG).show();
			SmartLight.ledEnabled = false;
		} else {
			// Recorded on each surface change, before any startFlash that needs it.
			List<String> supportedModeList = camera.getParameters().getSupportedFlashModes();
		   supportedModes = (supportedModeList == null) ? "" : supportedModeList.toString();
		   
		   if (DeviceQuirks.isPantechPhone()) {
			   flashMode = Parameters.FLASH_MODE_ON;
		   }
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			try {
				// Only opened when no camera is held, so a repeated surfaceCreated keeps the
				// existing instance.
				camera = Camera.open();
				camera.setPreviewDisplay(this.holder);
			} catch (IOException e) {
            camera.release();
            camera = null;
            SmartLight.ledEnabled = false;
			} catch (Exception e) {
				e.printStackTrace();
            SmartLight.ledEnabled = false;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
		if (camera != null) {
         try {
	         camera.stopPreview();
   		   camera.release();
         } catch (RuntimeException e) {
         	e.printStackTrace();
         }
			// Cleared even if stop or release threw, so the next surfaceCreated opens a new
			// camera.
			camera = null;
		}
	}
}
