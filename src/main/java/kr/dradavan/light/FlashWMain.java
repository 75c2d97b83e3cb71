/*
 * Short-lived activity started by the widget that toggles the light on each resume and finishes
 * once its window gains focus. With the LED enabled it flips FlashWService.flashOn and starts the
 * service so the widget icon updates. It then either drives LedFlash directly or sets a layout
 * holding the camera surface, and turning off stops the service, which releases the camera. It
 * also posts a notification, holds a wake lock while lit and schedules FlashWatchdog when a
 * timeout is set. With the LED disabled it shows a full-brightness screen instead, and the static
 * running flag keeps a second launch from doing anything.
 */
package kr.dradavan.light;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class FlashWMain extends Activity {
	
	/**
	 * Static so startService and stopService in later launches target the same service.
	 */
	static Intent serviceIntent;
	/**
	 * Static so a later launch that turns the light off uses the same LedFlash that turned it on.
	 */
	static LedFlash flashBackend;
	private SharedPreferences prefs;
	/**
	 * Static so the lock taken when the light goes on can be released by the later instance that
	 * turns it off.
	 */
	private static PowerManager.WakeLock wakeLock;
	Boolean ledEnabled = true;
	Boolean clearRunningOnDestroy = true;
	
	// in seconds
	int delaySeconds = 0;
	/**
	 * Absolute time in milliseconds when the timeout fires; only set in the LED branch.
	 */
	static long endTime = 0;
	Handler handler = new Handler();
	Runnable timeoutTask = new FlashWatchdog (this);
	
	private void acquireWakeLock() {
		PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
		
		// Skipped while a lock is already held, so repeated on toggles don't stack locks.
		if ((wakeLock == null) || (! wakeLock.isHeld())) {
	   		int lockType = PowerManager.PARTIAL_WAKE_LOCK;
			// One manufacturer gets a screen-dim lock instead of a partial one.
			if (Build.MANUFACTURER.equals("HTC")) {
				lockType = PowerManager.SCREEN_DIM_WAKE_LOCK;
			}
			wakeLock = mgr.newWakeLock(lockType, "Smart Main");
			wakeLock.acquire();
		}
	}
	
	/**
	 * Requires acquireWakeLock to have run earlier in this process so wakeLock is non-null.
	 */
	final void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only one toggle runs at a time. A second launch finishes at once, and
		// clearRunningOnDestroy=false stops its onDestroy from clearing the flag.
		if (!FlashWService.running) {
			FlashWService.running = true;
			
			if (serviceIntent == null) {
				serviceIntent = new Intent(this, FlashWService.class);
			}

			FlashWService.useLedFlash = DeviceQuirks.isOldMotorola();
			
			if (FlashWService.useLedFlash) {
				try {
					if (flashBackend == null) {
						flashBackend = new LedFlash();
					}
				} 
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			FlashWService.stopPreviewAfterFlash = DeviceQuirks.isMotorolaOlympus();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
         ledEnabled = prefs.getBoolean("isled", true);
         
         // Seconds stored as a string; "0" or a missing value disables the timeout, and
         // non-numeric text throws NumberFormatException.
         delaySeconds = Integer.valueOf(prefs.getString("flashtime", "0"));
		}
		else {
			clearRunningOnDestroy = false;
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (clearRunningOnDestroy) {
			FlashWService.running = false;
		}
	}
	
	@Override
   protected void onResume() {
	   super.onResume();

	   if (ledEnabled) {
	   	// Flipped before startService because the service's broadcast reads this value to pick the
	   	// widget icon.
	   	FlashWService.flashOn = !FlashWService.flashOn;
	   	startService(serviceIntent);
			
			NotificationManager notifyMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			if (FlashWService.flashOn) {
				
				if (FlashWService.useLedFlash) {
		  			flashBackend.turnOn();
		  		}
		  		else {
		  			// only have to set the view when we're opening up a surface for the camera
		  			setContentView(R.layout.flashw);  
				}
				Notification notification = new Notification(R.drawable.icon3, "Smart Flashlight", System.currentTimeMillis());
				notification.setLatestEventInfo(this, "Smart Flashlight", getString(R.string.flash_is_on), PendingIntent.getActivity(this, 0, new Intent(this, FlashWMain.class), 0));
				notifyMgr.notify(R.drawable.icon3, notification);
				
				acquireWakeLock();
				
				if (delaySeconds > 0) {
					// E.g. flashtime 30 posts the task 30000 ms later and sets endTime to now plus
					// 30000.
					handler.postDelayed(timeoutTask, 1000 * delaySeconds);
					endTime = System.currentTimeMillis() + (1000 * delaySeconds);
				}
			   	
			} else {
				if (FlashWService.useLedFlash) {
					flashBackend.turnOff();
				} else {
					// Stopping the service runs its onDestroy, which turns the flash off and
					// releases the camera.
					stopService(serviceIntent);
				}
				notifyMgr.cancel(R.drawable.icon3);
				releaseWakeLock();
				if (delaySeconds > 0) {
					handler.removeCallbacks(timeoutTask);
				}
			}
			
	   } else {
	   	
	   	// Brighten up the screen.
	   	Window window = getWindow();
	   	WindowManager.LayoutParams params = window.getAttributes();
	   	params.screenBrightness = 1.0f;
	   	window.setAttributes(params);
	   	setContentView(R.layout.flashw2);
		
	   	if (delaySeconds > 0) {
				// Screen mode also times out, but endTime is left unchanged.
				handler.postDelayed(timeoutTask, 1000 * delaySeconds);
			}
		
			ImageView flash = (ImageView) findViewById(R.id.flash);
			// Tapping the bright image closes the screen.
			flash.setOnClickListener(new FlashCloseListener(FlashWMain.this));
	   }
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && ledEnabled) {
			// Resets the flag so onDestroy frees running for the next toggle.
			clearRunningOnDestroy = true;
			finish();
		}
	}
}
