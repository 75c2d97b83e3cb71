/*
 * Dialog button handler that only dismisses the dialog whose button was pressed.
 */
package kr.dradavan.compass;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final SmartCompass compass;

    DialogDismissListener(SmartCompass compass) {
        this.compass = compass;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
