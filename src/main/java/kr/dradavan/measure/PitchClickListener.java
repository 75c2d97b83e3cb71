/*
 * Handles OK in the calibration dialog. It reads the raw pitch of the current point; captureStep
 * is reset to 0 when calibration is opened from the menu, so that is index 0. A reading outside 83
 * to 97 degrees is rejected with a message that shows it. Otherwise the reading is averaged with
 * the old pitch90, rounded, shown, and saved as the string "pitch90", which SmartMeasure.onResume
 * parses back. The dialog is dismissed in both cases.
 */
package kr.dradavan.measure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import kr.dradavan.tools.ToolUtils;
import kr.cyvevel.tools.R;

class PitchClickListener implements DialogInterface.OnClickListener {
	final MeasureDialogFactory factory;
	private final Context context;

	PitchClickListener(MeasureDialogFactory factory, Context context) {
		this.factory = factory;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// pitch limit
		if (factory.measure.rawPitches[factory.measure.captureStep / 2] < SmartMeasure.PITCH_MIN || factory.measure.rawPitches[factory.measure.captureStep / 2] > SmartMeasure.PITCH_MAX) {
			ToolUtils.showMessage(factory.measure,factory.measure.getString(R.string.smode_register_f)+" ("+ToolUtils.round(factory.measure.rawPitches[factory.measure.captureStep / 2])+"\u02da)");
		} else {
			// Averaging moves pitch90 halfway toward each accepted reading: 89.5 and 91.5 give
			// 90.5 before rounding.
			factory.measure.pitch90 = ToolUtils.round((factory.measure.pitch90 + factory.measure.rawPitches[factory.measure.captureStep / 2])/2);
			Toast toast = Toast.makeText(context, factory.measure.getString(R.string.smode_register_done)+factory.measure.pitch90+"\u02da", Toast.LENGTH_SHORT);
			toast.show();
			
			// save pitch
			SharedPreferences.Editor editor = factory.measure.prefs.edit();
			editor.putString("pitch90", ""+factory.measure.pitch90);
			editor.commit();
		}
		dialog.dismiss();
	}
}
