/*
 * Acts on one record chosen from SQLListActivity's long-press menu. Item 0 returns the id under
 * "ResultText1", the same as a tap. Item 1 deletes the row, queries the list again and swaps the
 * new cursor into the adapter, so the list refreshes in place.
 */
package kr.dradavan.sound.chart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import kr.dradavan.sound.SmartSound;

class ItemActionListener implements DialogInterface.OnClickListener {
	
	final SQLListActivity activity;
	private final long id;

	ItemActionListener(SQLListActivity activity, long id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		switch (item) {
		case 0:
			Intent intent = new Intent();
			intent.putExtra("ResultText1", Long.toString(this.id));
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case 1:
			ChartDatabase.deleteById(Long.toString(this.id));
			Cursor cursor = ChartDatabase.queryByKind(SmartSound.meterKind);
			activity.startManagingCursor(cursor);
			// changeCursor closes the previous cursor while installing the new one.
			activity.adapter.changeCursor(cursor);
			break;
		}
	}
	
}
