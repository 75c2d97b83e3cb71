/*
 * Dialog button handler that calls save on the shared SmartSound.sampleLogger, whichever button
 * was pressed.
 */
package kr.dradavan.sound.chart;

import android.content.DialogInterface;

import kr.dradavan.sound.SmartSound;

class StopClickListener implements DialogInterface.OnClickListener {
	
	final ChartActivity activity;

	StopClickListener(ChartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SmartSound.sampleLogger.save();
	}
	
}
