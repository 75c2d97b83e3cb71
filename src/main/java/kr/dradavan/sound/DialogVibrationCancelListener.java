/*
 * Closes the vibration calibration dialog without writing the typed value to preferences.
 */
package kr.dradavan.sound;

import android.view.View;

class DialogVibrationCancelListener implements View.OnClickListener {
	
    final DialogVibration dialog;
    
    DialogVibrationCancelListener(DialogVibration owner) {
    	dialog = owner;
    }

    public void onClick(View v) {
    	dialog.finish();
    }
}
