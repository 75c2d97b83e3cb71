/*
 * Runs one AutoFlash pulse and then posts itself again, so pulses repeat until they are removed.
 */
package kr.dradavan.light;

class AutoFlashTask implements Runnable {

	final AutoFlash flash;

	AutoFlashTask(AutoFlash autoFlash) {
		flash = autoFlash;
	}

	@Override
	public void run() {
		// When turnOnFlash throws, the repost is skipped and the pulse loop stops.
		try {
            flash.turnOnFlash();
            flash.handler.postDelayed(flash.flashPulse, AutoFlash.PULSE_DELAY);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

}
