/*
 * Takes one sound sample and reposts itself on SmartSound's handler after SAMPLE_INTERVAL_MS. An
 * exception skips the repost and ends the cycle.
 */
package kr.dradavan.sound;

class SamplingTask implements Runnable {
    final SmartSound smartSound;

    SamplingTask(SmartSound activity) {
    	smartSound = activity;
    }

    public void run() {
    	try {
    		smartSound.soundMeter.sample();
    		smartSound.handler.postDelayed(smartSound.samplingTask, SmartSound.SAMPLE_INTERVAL_MS);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
