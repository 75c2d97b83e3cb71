/*
 * Worker thread for one TimedFlash pulse; it turns the flash on and then asks the flash's handler
 * to run TimedFlashOff 500 ms later.
 */
package kr.dradavan.light;

class TimedFlashThread extends Thread {

	final TimedFlash flash;

	TimedFlashThread(TimedFlash timedFlash) {
		flash = timedFlash;
	}

	@Override
	public void run() {
        flash.turnOnFlash();
        flash.handler.postDelayed(new TimedFlashOff(this), 500);
	}

}
