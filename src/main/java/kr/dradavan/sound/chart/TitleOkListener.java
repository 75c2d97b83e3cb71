/*
 * OK button of DialogTitle. It reads the title field and returns its text, possibly empty, under
 * "ResultText2" with RESULT_OK, then closes the activity.
 */
package kr.dradavan.sound.chart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import kr.dradavan.sound.R;

class TitleOkListener implements View.OnClickListener {
	
	final DialogTitle owner;

	TitleOkListener(DialogTitle owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		String title = ((EditText) owner.findViewById(R.id.title_edit)).getText().toString();

		Intent intent = new Intent();
		intent.putExtra("ResultText2", title);
		owner.setResult(Activity.RESULT_OK, intent);
		owner.finish();
	}
	
}
