/*
 * Closes the width dialog without saving anything when its cancel button is clicked.
 */
package kr.dradavan.ruler;

import android.view.View;

class CancelListener implements View.OnClickListener
{
	final DialogWidth dialog;

	CancelListener(DialogWidth d)
	{
		dialog = d;
	}

	public void onClick(View v)
	{
		dialog.finish();
	}
}
