/*
 * Widget-side camera surface that lights the flash as soon as it is laid out. It keeps no camera
 * of its own and instead reads and writes the static camera, parameters and flashModes in
 * FlashWService, shared with FlashWMain. surfaceCreated opens the camera into that shared field,
 * and surfaceChanged reloads parameters, records the supported modes and calls startFlash.
 * surfaceDestroyed does nothing, so the camera outlives this view until FlashWService.onDestroy
 * turns it off and releases it.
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
 * Camera preview surface used by the widget to turn the flash on,
 * with device-specific workaround routines.
 */
class FlashWCamera extends SurfaceView implements SurfaceHolder.Callback {
   
	private SurfaceHolder holder;
	private Context context;
	private String flashMode = Parameters.FLASH_MODE_TORCH;

	public FlashWCamera(Context context, AttributeSet attr) {
		super(context, attr);

		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
    * Turns the flash on; if the preview fails to start, retries it at a
    * small preview size.
    */
	protected void startFlash() {
	
		// Runs from surfaceChanged only after FlashWService.camera was found non-null and its
		// parameters were reloaded.
		if (DeviceQuirks.isSghT679()) {
			new AutoFlash(FlashWService.camera, FlashWService.parameters).startFlash();
			FlashWService.camera.startPreview();
		}
		else if (DeviceQuirks.needsTorchWorkaround(FlashWService.flashModes)) {
			new TimedFlash(FlashWService.camera, FlashWService.parameters).startDelayedOff();
			FlashWService.camera.startPreview();
		}
		else {
			// On this device the preview starts before the flash mode is set; the other path sets
			// the mode first.
			if (DeviceQuirks.isHtcOneX()) {
				FlashWService.camera.startPreview();
				new FlashController(FlashWService.camera, FlashWService.parameters, flashMode).startFlash();
			} else {
				new FlashController(FlashWService.camera, FlashWService.parameters, flashMode).startFlash();
				try {
					FlashWService.camera.startPreview();
				} catch (RuntimeException rex) {
					rex.printStackTrace();
					try {
						// Second try at 160x120; if that also throws, the LED is marked unusable.
						FlashWService.parameters.setPreviewSize(160, 120);
						FlashWService.camera.setParameters(FlashWService.parameters);
						FlashWService.camera.startPreview();
					} catch (RuntimeException rex2) {
						SmartLight.ledEnabled = false;
						rex2.printStackTrace();
					}
				}
			}
		}
		// stopPreviewAfterFlash is set from isMotorolaOlympus in FlashWMain. The preview stops right after
		// the flash is applied, and FlashWService.onDestroy then skips stopPreview.
		if (FlashWService.stopPreviewAfterFlash) {
			FlashWService.camera.stopPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (FlashWService.camera != null) {
			FlashWService.parameters = FlashWService.camera.getParameters();
		}

		if (FlashWService.camera == null) {
			Toast.makeText(context, context.getString(R.string.message_error_init_led), Toast.LENGTH_LONG).show();
			SmartLight.ledEnabled = false;
		} else {
			List<String> supportedModeList = FlashWService.camera.getParameters().getSupportedFlashModes();
		   // Must be stored before startFlash below, because needsTorchWorkaround reads it to
		   // choose the branch.
		   FlashWService.flashModes = (supportedModeList == null) ? "" : supportedModeList.toString();
		   
		   if (DeviceQuirks.isPantechPhone()) {
			   flashMode = Parameters.FLASH_MODE_ON;
		   }
		   
		   // The light comes on when the surface gets its size, which follows FlashWMain setting
		   // the flashw layout.
		   startFlash();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Skipped while the service still holds a camera, so an existing instance is reused.
		if (FlashWService.camera == null) {
			try {
				FlashWService.camera = Camera.open();
				FlashWService.camera.setPreviewDisplay(this.holder);
			} catch (IOException e) {
				// Releasing here leaves the shared field null for the next attempt.
				FlashWService.camera.release();
				FlashWService.camera = null;
            SmartLight.ledEnabled = false;
			} catch (Exception e) {
				e.printStackTrace();
            SmartLight.ledEnabled = false;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
}
