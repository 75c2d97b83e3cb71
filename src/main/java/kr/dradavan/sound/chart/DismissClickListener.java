/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed.
 */
package kr.dradavan.sound.chart;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final ChartActivity activity;

	DismissClickListener(ChartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}

}
