/*
 * Lets the user send a prefilled message by SMS. The text comes from the intent extra
 * "SmartCompass". The save flag starts from preferences, is changed by SmsSaveListener, and
 * decides whether the phone number is remembered when sending. A counter shows the message's
 * EUC-KR byte length against 80.
 */
package kr.dradavan.compass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import kr.dradavan.tools.ToolUtils;

public class DialogSMS extends Activity implements View.OnClickListener {

    private String  phone;
    private EditText phoneField, messageField;
    private TextView countView;
    private SharedPreferences preferences;
    boolean         save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sms);
        phoneField = (EditText)findViewById(R.id.phoneText);
        messageField = (EditText)findViewById(R.id.messageText);
        countView = (TextView)findViewById(R.id.sms_count);
        CheckBox sms_save = (CheckBox)findViewById(R.id.sms_save);

        // Get the message body
        String s = getIntent().getStringExtra("SmartCompass");
        messageField.setText(s);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the stored phone is prefilled on first use. When false, the
        // checkbox is unchecked and the phone field stays empty.
        save = preferences.getBoolean("sms_save",true);
        if(save) {
            phone = preferences.getString("sms_phone", "");
            phoneField.setText(phone);
            messageField.requestFocus();
        } else {
            sms_save.setChecked(false);
        }
        Button okButton = (Button)findViewById(R.id.smsOkButton);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button)findViewById(R.id.smsCancelButton);
        cancelButton.setOnClickListener(new SmsCancelListener(this));

        // Check input field length
        messageField.addTextChangedListener(new SmsTextWatcher(this));
        // Check SMS_history option
        sms_save.setOnCheckedChangeListener(new SmsSaveListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the counter each time the activity comes to the front, not only when the text
        // changes.
        updateCount();
    }

    private int messageLength() {
        
        String message = messageField.getText().toString();
        int charLen;
        try {
            // Counts EUC-KR bytes, so ASCII counts 1 and Hangul 2. For example, "abc" gives 3. If
            // the encoding is unavailable, it falls back to the character count.
            charLen = (message == null) ? 0 : message.getBytes("EUC-KR").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            charLen = message.length();
        }
        return charLen;
    }

    final void updateCount()
    {

        // The 80 is only displayed; onClick does not check the length.
        String charNum = messageLength() + " / 80  ";
        countView.setText(charNum);
    }

    public void onClick(View v) {
        String s_phone, s_message, s_result = getString(R.string.sms_result_ok);

        s_phone = phoneField.getText().toString();
        s_message = messageField.getText().toString();
        // With an empty phone number, a message is shown and the activity stays open for
        // correction.
        if (s_phone.length() > 0) {
            SmsManager smsManager = SmsManager.getDefault();
            try {
                // No sent or delivery intents are passed, so the result toast reflects only
                // whether this call threw.
                smsManager.sendTextMessage( s_phone, null, s_message, null, null);
            } catch (NullPointerException | IllegalArgumentException e) {
                s_result = getString(R.string.sms_result_fail);
                e.printStackTrace();
            }
            Toast.makeText(this, s_result , Toast.LENGTH_LONG).show();

            // Preferences are written whether sending succeeded or not. An unchecked box clears
            // the stored phone to an empty string.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("sms_save", save);
            if (save) {
                editor.putString("sms_phone", s_phone);
            } else {
                editor.putString("sms_phone", "");
            }
            editor.commit();
            finish();
        }
        else {
            ToolUtils.showMessage(this, getString(R.string.sms_phone));
        }
    }
}
