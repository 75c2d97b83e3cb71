/*
 * Click handler for the SMS dialog's cancel button that closes the activity without sending or
 * saving.
 */
package kr.dradavan.compass;

import android.view.View;

class SmsCancelListener implements View.OnClickListener {
    final DialogSMS dialog;

    SmsCancelListener(DialogSMS dialog) {
        this.dialog = dialog;
    }

    // cancelButton
    public void onClick(View v) {
        dialog.finish();
    }
}
