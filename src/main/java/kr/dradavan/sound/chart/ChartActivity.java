/*
 * Shows the histogram of the levels measured so far in ChartView. The menu exports the logged
 * samples as CSV (StopClickListener), saves the chart under a title from DialogTitle, and loads a
 * saved chart picked in SQLListActivity. A record keeps the chart's values in its memo, separated
 * by commas. ChartDatabase is opened and closed around each use.
 */
package kr.dradavan.sound.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import kr.dradavan.sound.R;
import kr.dradavan.sound.SmartSound;

public class ChartActivity extends Activity {

	private static final int REQUEST_TITLE = 1;		// DialogTitle, returns "ResultText2"
	private static final int REQUEST_LIST = 2;		// SQLListActivity, returns "ResultText1"

	private final int MENU_EXPORT = Menu.FIRST;
	private final int MENU_SAVE = Menu.FIRST + 1;
	private final int MENU_LIST = Menu.FIRST + 2;
	private final int MENU_EXIT = Menu.FIRST + 3;

	private ChartView chartView;
	private ChartData data;
	private float[] values;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same portrait/landscape test as ChartView.onDraw.
		if (!SmartSound.isSensor30 || (SmartSound.deviceWidth < 150 && SmartSound.deviceWidth > 0)) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.chart);
		chartView = (ChartView) findViewById(R.id.chart_view);

		// Sound bins run from 30 to 100 dB; vibration bins from 0 to 120 are tenths, shown as 0.0 to 12.0.
		data = new ChartData();
		int[] counts = SmartSound.soundChart.getCounts();
		data.labels = new String[counts.length];
		for (int i = 0; i < counts.length; i++)
			data.labels[i] = (SmartSound.meterKind == SmartSound.KIND_SOUND) ? Integer.toString(i + 30) : Float.toString(i / 10f);
		data.title = getString(SmartSound.meterKind == SmartSound.KIND_SOUND ? R.string.meter_title_sound : R.string.meter_title_vibration);
		data.xLabel = getString(SmartSound.meterKind == SmartSound.KIND_SOUND ? R.string.chart_axis_sound : R.string.chart_axis_vib);
		data.yLabel = getString(R.string.chart_axis_percent);

		// getPercents divides by the number of samples, so an empty histogram is drawn as zeros.
		int total = 0;
		for (int c : counts)
			total += c;
		values = (total > 0) ? SmartSound.soundChart.getPercents() : new float[counts.length];

		chartView.setData(data);
		chartView.setValues(values);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_EXPORT, 0, R.string.chart_export);
		menu.add(0, MENU_SAVE, 0, R.string.chart_save);
		menu.add(0, MENU_LIST, 0, R.string.action_list);
		menu.add(0, MENU_EXIT, 0, R.string.close).setIcon(R.drawable.close);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXPORT:
			new AlertDialog.Builder(this)
				.setTitle(R.string.chart_export)
				.setMessage(R.string.chart_export_msg)
				.setPositiveButton(R.string.sound_button_ok, new StopClickListener(this))
				.setNegativeButton(R.string.sound_button_cancel, new DismissClickListener(this))
				.show();
			return true;
		case MENU_SAVE:
			startActivityForResult(new Intent(this, DialogTitle.class), REQUEST_TITLE);
			return true;
		case MENU_LIST:
			startActivityForResult(new Intent(this, SQLListActivity.class), REQUEST_LIST);
			return true;
		case MENU_EXIT:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != Activity.RESULT_OK)
			return;

		if (requestCode == REQUEST_TITLE) {
			StringBuilder memo = new StringBuilder();
			for (int i = 0; i < values.length; i++)
				memo.append(i == 0 ? "" : ",").append(values[i]);

			ChartDatabase.open(this);
			String id = ChartDatabase.insertRecord(SmartSound.meterKind,
					DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()).toString(),
					intent.getStringExtra("ResultText2"), memo.toString());
			ChartDatabase.close();
			Toast.makeText(this, getString(id.equals("") ? R.string.chart_save_fail : R.string.chart_saved), Toast.LENGTH_SHORT).show();
		} else if (requestCode == REQUEST_LIST) {
			ChartDatabase.open(this);
			Cursor cursor = ChartDatabase.queryById(intent.getStringExtra("ResultText1"));
			if (cursor.moveToFirst()) {
				// An untitled record is shown under its date.
				String title = cursor.getString(cursor.getColumnIndex(ChartDatabase.COLUMN_TITLE));
				data.title = title.equals("") ? cursor.getString(cursor.getColumnIndex(ChartDatabase.COLUMN_DATE)) : title;
				String[] memo = cursor.getString(cursor.getColumnIndex(ChartDatabase.COLUMN_MEMO)).split(",");
				values = new float[memo.length];
				for (int i = 0; i < memo.length; i++)
					values[i] = Float.parseFloat(memo[i]);
				chartView.setValues(values);
				chartView.invalidate();
			}
			cursor.close();
			ChartDatabase.close();
		}
	}

}
