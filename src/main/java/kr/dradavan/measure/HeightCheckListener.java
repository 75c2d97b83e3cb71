/*
 * Copies the checkbox state into DialogHeight.addHeight2, so the done button saves the box's
 * current state.
 */
package kr.dradavan.measure;

import android.widget.CompoundButton;

class HeightCheckListener implements CompoundButton.OnCheckedChangeListener {
	final DialogHeight owner;
	
	HeightCheckListener(DialogHeight dialogHeight) {
		this.owner = dialogHeight;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.addHeight2 = isChecked;
	}
}
