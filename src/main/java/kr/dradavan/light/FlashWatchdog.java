package kr.dradavan.light;

import android.app.NotificationManager;
import android.content.Context;

class FlashWatchdog implements Runnable {
	
	final FlashWMain main;
	
	FlashWatchdog(FlashWMain flashWidget) {
		main = flashWidget;
	}
	
	@Override
	public void run() {
		// With the LED off, the widget only closes and clears the running flag.
		if (!main.ledEnabled) {
			main.clearRunningOnDestroy = true;
			main.finish();
		} else {
			// Acts once a lit flash has reached endTime. flashOn is cleared first, so later runs do
			// nothing.
			if (FlashWService.flashOn && System.currentTimeMillis() >= FlashWMain.endTime) {
				FlashWService.flashOn = false;
				
				main.startService(FlashWMain.serviceIntent);
				NotificationManager mNotificationManager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(R.drawable.icon3);

				if (FlashWService.useLedFlash) {
					FlashWMain.flashBackend.turnOff();
				} else {
					main.stopService(FlashWMain.serviceIntent);
				}

				main.releaseWakeLock();
			}
		}
	}

}
