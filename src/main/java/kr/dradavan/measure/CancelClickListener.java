/*
 * Dialog button handler that just dismisses its dialog; MeasureDialogFactory uses it as the
 * calibration cancel button.
 */
package kr.dradavan.measure;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final MeasureDialogFactory factory;
	
	CancelClickListener(MeasureDialogFactory factory) {
		this.factory = factory;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
