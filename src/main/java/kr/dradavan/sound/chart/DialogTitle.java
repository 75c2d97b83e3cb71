/*
 * Activity holding the chart-title form. TitleOkListener returns the typed title as its result,
 * and TitleCancelListener closes it without setting one.
 */
package kr.dradavan.sound.chart;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import kr.dradavan.sound.R;

public class DialogTitle extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title);

		((Button) findViewById(R.id.button_ok)).setOnClickListener(new TitleOkListener(this));
		((Button) findViewById(R.id.button_cancel)).setOnClickListener(new TitleCancelListener(this));
	}

}
