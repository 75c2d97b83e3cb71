/*
 * Handler for TimedFlash; every message, including TimedFlashOff's empty message 0, is ignored,
 * while posted Runnables still run.
 */
package kr.dradavan.light;

import android.os.Handler;
import android.os.Message;

class TimedFlashHandler extends Handler {

	final TimedFlash flash;

	TimedFlashHandler(TimedFlash timedFlash) {
		flash = timedFlash;
	}

	@Override
	public void handleMessage(Message msg) {
	}

}
