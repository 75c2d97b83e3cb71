/*
 * Validates the width typed in DialogWidth and stores it under "devicewidth", always as
 * millimetres. An empty field falls back to the width the dialog opened with. Text that does not
 * parse stays 0, which is below both minimums, so it gets the range toast and the dialog stays
 * open.
 */
package kr.dradavan.ruler;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

class SaveWidthListener implements View.OnClickListener
{
	final DialogWidth dialog;
	private final String initialWidth;

	SaveWidthListener(DialogWidth d, String s)
	{
		dialog = d;
		initialWidth = s;
	}

	public void onClick(View v)
	{
		SharedPreferences.Editor editor = dialog.prefs.edit();
		String widthString = ((EditText) dialog.findViewById(R.id.editWidth)).getText().toString();

		// if cleared, use initial value, not the 0 value
		if (widthString.length() == 0)
			widthString = initialWidth;

		// Text that is no number, such as a lone ".", counts as out of range.
		float deviceWidth = 0;
		try {
			deviceWidth = Float.valueOf(widthString);
		} catch (NumberFormatException e) {
		}

		if (SmartRuler.distanceUnit != 1)
		{
			// Written as a negated in-range test, so NaN parsed from the text "NaN" also fails.
			if (!((deviceWidth >= dialog.minWidthMm) && (deviceWidth <= dialog.maxWidthMm)))
				dialog.showToast(dialog.getString(R.string.inputmsg)+ dialog.minWidthMm+ " ~ "+ dialog.maxWidthMm+ " mm");
			else
			{
				// Millimetre mode saves the typed text as is, e.g. "120.50", not the parsed float.
				editor.putString("devicewidth", widthString);
				editor.commit();

				dialog.finish();
			}
		}
		else
		{
			if (!((deviceWidth >= dialog.minWidthInch) && (deviceWidth <= dialog.maxWidthInch)))
				dialog.showToast(dialog.getString(R.string.inputmsg)+ dialog.minWidthInch+ " ~ "+ dialog.maxWidthInch+ " inch");
			else
			{
				// calculate and save milimeter values
				deviceWidth = deviceWidth *25.4f;
				// Truncates to one decimal: 2.13 inches gives 54.102 mm, times 10 is 541 after the
				// cast, and "54.1" is saved.
				editor.putString("devicewidth", "" + (int) (deviceWidth *10) /10f);
				editor.commit();

				dialog.finish();
			}
		}
	}
}
