package kr.dradavan.compass;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the byte count of the SMS dialog whenever the message text changes.
 */
class SmsTextWatcher implements TextWatcher {
    final DialogSMS dialog;

    SmsTextWatcher(DialogSMS dialog) {
        this.dialog = dialog;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        dialog.updateCount();
    }
}
