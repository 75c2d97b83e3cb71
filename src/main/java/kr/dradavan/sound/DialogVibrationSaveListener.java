/*
 * Hands the save button to DialogVibration.saveCalibration, which clamps, stores and then closes
 * the dialog.
 */
package kr.dradavan.sound;

import android.view.View;

class DialogVibrationSaveListener implements View.OnClickListener {
	
    final DialogVibration dialog;
    
    DialogVibrationSaveListener(DialogVibration owner) {
    	dialog = owner;
    }

    public void onClick(View v) {
    	dialog.saveCalibration();
    }
}
