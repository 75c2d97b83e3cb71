/*
 * Closes the sound calibration dialog without writing the typed value to preferences.
 */
package kr.dradavan.sound;

import android.view.View;

class DialogSoundCancelListener implements View.OnClickListener {
	
    final DialogSound dialog;
    
    DialogSoundCancelListener(DialogSound owner) {
    	dialog = owner;
    }

    public void onClick(View v) {
    	dialog.finish();
    }
}
