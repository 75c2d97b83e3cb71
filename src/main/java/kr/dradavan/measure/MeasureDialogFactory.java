/*
 * Builds the pitch calibration dialog: a scrollable horizontal row holding a direction image and a
 * text that shows the current pitch90, with OK and cancel buttons. OK goes to PitchClickListener,
 * which folds the current raw pitch into pitch90; cancel only dismisses the dialog. Both listeners
 * receive this factory and reach SmartMeasure through its measure field.
 */
package kr.dradavan.measure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kr.cyvevel.tools.R;

public class MeasureDialogFactory {
	final SmartMeasure measure;
	
	public MeasureDialogFactory(SmartMeasure smartMeasure) {
		this.measure = smartMeasure;
	}

	public Dialog create(Context context) {
		ScrollView sv = new ScrollView(context);
		LinearLayout view = new LinearLayout(context);
		// A ScrollView takes a single child, so the row is wrapped to let long text scroll.
		sv.addView(view);
		// The image sits beside the text.
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setPadding(10, 10, 10, 10);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(sv);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.smode_calibration);

		// message
		ImageView registerImage = new ImageView(context);
		registerImage.setImageResource(R.drawable.direction_s);
		view.addView(registerImage);
		TextView registerText = new TextView(context);
		registerText.setTextSize(15);
		// The text is built once here, so it shows pitch90 as it was when the dialog opened.
		registerText.setText(measure.getString(R.string.smode_register)+measure.pitch90+"\u02da\n\n"+measure.getString(R.string.smode_register_s));
		view.addView(registerText);

		// add ok
		builder.setPositiveButton(R.string.galert_ok, new PitchClickListener(this,context));

		// add cancel
		builder.setNegativeButton(R.string.str_cancel,new CancelClickListener(this));

		return builder.create();
	}
}
