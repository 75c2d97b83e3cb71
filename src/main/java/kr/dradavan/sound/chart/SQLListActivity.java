/*
 * Lists saved charts of the current SmartSound.meterKind, newest first. Tapping a row returns its
 * database id and finishes. A long press opens a load/delete menu handled by ItemActionListener.
 * The database is opened in onResume and closed in onPause, so the cursor and adapter are rebuilt
 * each time the activity comes back to the foreground.
 */
package kr.dradavan.sound.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import kr.dradavan.sound.R;
import kr.dradavan.sound.SmartSound;

public class SQLListActivity extends ListActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	
	SimpleCursorAdapter adapter;

	private Dialog createDialog(long id) {
		// Menu order is significant: ItemActionListener treats position 0 as load and 1 as delete.
		CharSequence[] menu = {getString(R.string.button_load), getString(R.string.button_delete)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.action_list));
		builder.setItems(menu, new ItemActionListener(this, id));
		return builder.create();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Same portrait/landscape test as ChartView.onDraw, so the list uses the chart's
		// orientation.
		if (!SmartSound.isSensor30 || (SmartSound.deviceWidth < 150 && SmartSound.deviceWidth > 0)) {
			// The orientation is requested only when it differs from the current one.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(R.layout.charthistory);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);
		setTitle(SmartSound.meterKind == SmartSound.KIND_SOUND ? getString(R.string.title_meter1) : getString(R.string.title_meter2));
	}		
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {		
		Intent intent = new Intent();
		// The row id travels as a string under "ResultText1", the same key ItemActionListener's
		// load action uses.
		intent.putExtra("ResultText1", Long.toString(id));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		createDialog(id).show();				
		return true;
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		// Pairs with the open in onResume; the static database handle must not be used again until
		// that runs.
		ChartDatabase.close();
	}
	
	@Override 
	protected void onResume() {   
		super.onResume();
		
		ChartDatabase.open(this);
		// The query includes "_id", which SimpleCursorAdapter needs to map rows to ids.
		Cursor cursor = ChartDatabase.queryByKind(SmartSound.meterKind);
		// Hands the cursor's lifecycle to the activity so it is deactivated and requeried along
		// with it.
		startManagingCursor(cursor);	
		String[] from = { ChartDatabase.COLUMN_DATE, ChartDatabase.COLUMN_TITLE };
		int[] to = { R.id.date, R.id.title };
		adapter = new SimpleCursorAdapter(this, R.layout.listitem1, cursor, from, to);
		setListAdapter(adapter);
	}

}
