/*
 * Copies the checkbox state into the SMS dialog's save flag, which decides whether sending
 * remembers the phone number.
 */
package kr.dradavan.compass;

import android.widget.CompoundButton;

class SmsSaveListener implements CompoundButton.OnCheckedChangeListener {
    final DialogSMS dialog;

    SmsSaveListener(DialogSMS dialog) {
        this.dialog = dialog;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.save = isChecked;
    }
}
