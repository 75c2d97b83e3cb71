/*
 * Dialog button handler that forwards any click, whichever button was pressed, to the compass's
 * onDialogConfirm.
 */
package kr.dradavan.compass;

import android.content.DialogInterface;

class CompassActionListener implements DialogInterface.OnClickListener {
    final SmartCompass compass;

    CompassActionListener(SmartCompass compass) {
        this.compass = compass;
    }

    public void onClick(DialogInterface dialog, int which) {
        compass.onDialogConfirm();
    }
}
