/*
 * An activity that shows only a non-cancelable alert, which Main starts once the trial is over.
 * The positive button hands off to LicenseLinkListener, and the negative button finishes the
 * activity through onClick.
 */
package kr.dradavan.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import kr.cyvevel.tools.R;

/**
 * Says that the licence could not be verified. It never grants one.
 */
public class LicenseCheck extends Activity implements DialogInterface.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Because setCancelable(false) stops back and outside taps from dismissing the alert, the
		// user has to pick one of its two buttons.
		new AlertDialog.Builder(this)
			.setTitle(R.string.license_title)
			.setMessage(R.string.license_message)
			.setCancelable(false)
			.setPositiveButton(R.string.license_help, new LicenseLinkListener(this))
			.setNegativeButton(R.string.close, this)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}
}
