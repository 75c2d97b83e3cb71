/*
 * Closes DialogTitle without setting a result, so the caller receives the default canceled result.
 */
package kr.dradavan.sound.chart;

import android.view.View;

class TitleCancelListener implements View.OnClickListener {

	final DialogTitle owner;

	TitleCancelListener(DialogTitle owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.finish();
	}
	
}
