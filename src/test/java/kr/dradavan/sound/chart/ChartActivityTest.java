/*
 * Drives the sound tool's chart screen under Robolectric. Each test starts the sound activity
 * through SmartSoundTest and feeds it simulated microphone amplitudes while advancing the main
 * looper. It then opens ChartActivity from the intent that the sound screen's chart menu item
 * recorded. The helpers chain in a fixed order: openChart builds the chart, drawn forces a draw
 * before values and labels are read, and started with returnResult runs a child activity the chart
 * launched and hands its result back. ChartView's histogram buckets are indexed from 30 dB, so the
 * bucket for level L is values[L - 30].
 */
package kr.dradavan.sound.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dradavan.sound.R;
import kr.dradavan.sound.SmartSound;
import kr.dradavan.sound.SmartSoundTest;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	// ChartActivity's menu: Menu.FIRST + 0..2
	static final int MENU_EXPORT = 1, MENU_SAVE = 2, MENU_LIST = 3;

	/**
	 * Clicking the chart menu item only records an intent; the chart activity is then built from
	 * that recorded intent and taken through create, start and resume by setup.
	 */
	private static ChartActivity openChart(SmartSound sound) {
		shadowOf(sound).clickMenuItem(SmartSoundTest.MENU_CHART);
		return Robolectric.buildActivity(ChartActivity.class, shadowOf(sound).getNextStartedActivity()).setup().get();
	}

	/**
	 * Draws the view once onto an offscreen 320 by 480 bitmap, so the view has gone through its
	 * drawing path before the tests read its values and labels.
	 */
	private static ChartView drawn(ChartActivity chart) {
		ChartView view = (ChartView) chart.findViewById(R.id.chart_view);
		view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		return view;
	}

	/* runs the activity the chart started and hands its result back */
	private static Activity started(ChartActivity chart, int menu, Class<? extends Activity> type) {
		// The class check fails the test if the menu item started a different screen than
		// expected, before anything is built from the intent.
		shadowOf(chart).clickMenuItem(menu);
		Intent intent = shadowOf(chart).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void returnResult(ChartActivity chart, Activity from) {
		// Robolectric matches this intent by component against the one the chart started for a
		// result, so only the class of from matters here; the child's recorded result code and
		// data then reach the chart's onActivityResult.
		Intent request = new Intent(chart, from.getClass());
		shadowOf(chart).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void emptyHistogramDrawsEmptyChart() {
		// With no microphone input the histogram has 71 zero buckets, one per dB from 30 to 100
		// inclusive; for example labels[70] is 30 + 70 = 100.
		ChartView view = drawn(openChart(SmartSoundTest.start(SmartSound.KIND_SOUND)));
		assertEquals(71, view.values.length);
		for (float value : view.values)
			assertEquals(0f, value, 0f);
		assertEquals("30", view.data.labels[0]);
		assertEquals("100", view.data.labels[70]);
	}

	@Test
	public void histogramOfLevelsAndCsvExport() throws Exception {
		SmartSound sound = SmartSoundTest.start(SmartSound.KIND_SOUND);
		SmartSoundTest.microphone(sound, 1000);
		// Advancing the main looper by 200 ms lets the posted measurement work run with the level
		// just set.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// averaged with the 1000 before: (10000 + 1000 + 10000 + 10000) / 4 = 7750, 77.8 dB
		SmartSoundTest.microphone(sound, 10000);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

		ChartActivity chart = openChart(sound);
		ChartView view = drawn(chart);
		// The two levels share the histogram equally, so each bucket reads 50; 60 dB lands in
		// bucket 30 and 78 dB in bucket 48.
		assertEquals(50f, view.values[60 - 30], 0.01f);
		assertEquals(50f, view.values[78 - 30], 0.01f);

		// The first export runs with external storage unmounted, which must end in the err_sdcard
		// toast and write no file.
		shadowOf(chart).clickMenuItem(MENU_EXPORT);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(chart.getString(R.string.err_sdcard), ShadowToast.getTextOfLatestToast());

		// Once storage is mounted, the same menu path writes one CSV under smart-tools, whose file
		// name is echoed after the success text in the toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(chart).clickMenuItem(MENU_EXPORT);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		File[] files = new File(Environment.getExternalStorageDirectory(), "smart-tools").listFiles();
		assertEquals(1, files.length);
		assertEquals(chart.getString(R.string.csv_save_success) + " " + files[0].getName(), ShadowToast.getTextOfLatestToast());
		List<String> lines = Files.readAllLines(files[0].toPath());
		// One header row plus one row per recorded level, in the order measured: 60 first, then
		// 78.
		assertEquals(3, lines.size());
		assertEquals("time [hh:mm:ss],dB", lines.get(0));
		assertTrue(lines.get(1).matches("\\d\\d:\\d\\d:\\d\\d,60"));
		assertTrue(lines.get(2).endsWith(",78"));
	}

	@Test
	public void savedChartComesBackFromHistoryAndCanBeDeleted() {
		SmartSound sound = SmartSoundTest.start(SmartSound.KIND_SOUND);
		SmartSoundTest.microphone(sound, 1000);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ChartActivity chart = openChart(sound);

		// Saving goes through the DialogTitle activity; the typed title travels back to the chart
		// in its result intent.
		DialogTitle title = (DialogTitle) started(chart, MENU_SAVE, DialogTitle.class);
		((EditText) title.findViewById(R.id.title_edit)).setText("Office");
		title.findViewById(R.id.button_ok).performClick();
		assertTrue(title.isFinishing());
		returnResult(chart, title);
		assertEquals(chart.getString(R.string.chart_saved), ShadowToast.getTextOfLatestToast());

		// a fresh start: the live histogram is empty, the saved one comes from the history
		chart = openChart(SmartSoundTest.start(SmartSound.KIND_SOUND));
		SQLListActivity list = (SQLListActivity) started(chart, MENU_LIST, SQLListActivity.class);
		ListView listView = list.getListView();
		assertEquals(1, listView.getAdapter().getCount());
		// A short tap loads the saved chart and closes the list at once.
		listView.performItemClick(null, 0, listView.getItemIdAtPosition(0));
		assertTrue(list.isFinishing());
		// The list is paused by hand, as a finishing activity would be, before its result goes to
		// the chart.
		list.onPause();
		returnResult(chart, list);
		ChartView view = drawn(chart);
		assertEquals("Office", view.data.title);
		// The saved chart held a single level, so its one bucket at 60 dB reads 100.
		assertEquals(100f, view.values[60 - 30], 0.01f);

		// a long press opens Load/Delete and leaves the list open
		list = (SQLListActivity) started(chart, MENU_LIST, SQLListActivity.class);
		listView = list.getListView();
		// The listener must report the long press as consumed by returning true.
		assertTrue(listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, listView.getItemIdAtPosition(0)));
		assertFalse(list.isFinishing());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the Load/Delete dialog deletes the entry, leaving the list with no rows.
		shadowOf(menu).clickOnItem(1);
		assertEquals(0, listView.getAdapter().getCount());
	}
}
