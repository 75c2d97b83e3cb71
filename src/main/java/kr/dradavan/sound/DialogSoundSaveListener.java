/*
 * Hands the save button to DialogSound.saveCalibration, which clamps, stores and then closes the
 * dialog.
 */
package kr.dradavan.sound;

import android.view.View;

class DialogSoundSaveListener implements View.OnClickListener {
	
    final DialogSound dialog;
    
    DialogSoundSaveListener(DialogSound owner) {
    	dialog = owner;
    }

    public void onClick(View v) {
    	dialog.saveCalibration();
    }
}
