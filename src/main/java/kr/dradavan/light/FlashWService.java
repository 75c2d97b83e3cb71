/*
 * Unbound service whose static fields hold the state shared by FlashWMain, FlashWCamera and the
 * widget: the camera, its parameters, the toggle and device flags. Each start broadcasts the
 * current on/off value to FlashWProvider. Stopping it clears flashOn and, unless LedFlash drives
 * the light, runs the flash routine, stops the preview and releases the camera.
 */
package kr.dradavan.light;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

/**
 * Keeps the widget flash state and releases the camera when stopped.
 */
public class FlashWService extends Service {
	static Camera camera;
	static Camera.Parameters parameters;
	/**
	 * Flipped by FlashWMain on each resume and reset by onDestroy.
	 */
	static boolean flashOn = false; 
	static Boolean useLedFlash = false;
	static String flashModes = "";
	/**
	 * Held true by the one FlashWMain instance allowed to run; its onDestroy clears it.
	 */
	static boolean running = false;
	static Boolean stopPreviewAfterFlash = false;
	
	/**
	 * Must match the action FlashWProvider.onReceive checks.
	 */
	public static final String ACTION_UPDATE = "Smart.Tools.UPDATE";
	public static final String EXTRA_FLASH_LED = "flash led";
	public static final String VALUE_ON = "on";
	public static final String VALUE_OFF = "off";
	
	/**
	 * Picks the routine by the same device checks as FlashWCamera.startFlash, and returns when no
	 * camera or parameters are held.
	 */
	protected void applyFlash() {
		if (camera == null || parameters == null) {
			return;
		}

		if (DeviceQuirks.isSghT679()) {
			new AutoFlash(camera, parameters).startFlash();
		}
		else if (DeviceQuirks.needsTorchWorkaround(FlashWService.flashModes)) {
			new TimedFlash(camera, parameters).turnOffFlash();
		}
		else {
			new FlashController(camera, parameters).turnOffFlash();
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
	}
	
	@Override
	public void onDestroy() {
		flashOn = false;
		
		// With useLedFlash, LedFlash drives the light and no camera is held here.
		if (! useLedFlash) {
			if (camera != null) {
				if (parameters == null) {
					// Reloaded when surfaceChanged never stored them.
					parameters = camera.getParameters();
				}
				applyFlash();
				try {
					// With stopPreviewAfterFlash the preview was already stopped in FlashWCamera.startFlash.
					if(!FlashWService.stopPreviewAfterFlash) {
						camera.stopPreview();
					}
					camera.release();
					camera = null;
				}
				catch (Exception e) {
					// Dropped even if stop or release threw, so the next
					// FlashWCamera.surfaceCreated opens a fresh camera.
					camera = null;
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Tell the widget the current flash state
		Intent widgetUpdate = new Intent(this, FlashWProvider.class);
		widgetUpdate.setAction(FlashWService.ACTION_UPDATE);
		widgetUpdate.putExtra(FlashWService.EXTRA_FLASH_LED, flashOn ? FlashWService.VALUE_ON : FlashWService.VALUE_OFF);
		sendBroadcast(widgetUpdate);
		
		// Not sticky: the service is not restarted after the system kills it.
		return Service.START_NOT_STICKY;
	}
}
