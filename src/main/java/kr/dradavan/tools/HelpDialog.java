/*
 * Builds the ruler's help alert from string resources. Its one OK button has a null listener, so a
 * tap only closes the dialog.
 */
package kr.dradavan.tools;

import android.app.Activity;
import android.app.AlertDialog;

import kr.cyvevel.tools.R;

/**
 * The ruler's help.
 */
public class HelpDialog {

	public AlertDialog create(Activity activity) {
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.help_title)
			.setMessage(R.string.help_message)
			.setPositiveButton(R.string.ok, null)
			.create();
	}
}
