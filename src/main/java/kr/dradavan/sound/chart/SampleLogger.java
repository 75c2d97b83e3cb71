/*
 * Keeps up to 216000 byte samples in memory and writes them to a CSV file on external storage. No
 * per-sample timestamps are kept: save spreads the samples evenly between startTime and stopTime,
 * so row i is stamped startTime plus i times the average gap. reset empties the buffer and
 * restarts the clock, and addValue appends until the buffer is full, then records when that
 * happened.
 */
package kr.dradavan.sound.chart;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.dradavan.sound.R;
import kr.dradavan.sound.SmartSound;

public class SampleLogger {
	
	private final int maxSamples = 216000;		// number of samples
	private byte[] samples; 					// hold samples
	private int count = 0;						// number of recorded samples
	private float sampleInterval;				// recorded ms interval between samples
	private long startTime = 0;					// ms time when recording started
	private long stopTime = 0; 					// ms time when recording stopped 
	private boolean full = false;				// indicate sample buffer capacity reached
	private Context context;

	public SampleLogger(Context c) {
		context = c;
		samples = new byte[maxSamples];
		startTime = System.currentTimeMillis();	// ms
	}

	/**
	 * Average gap, e.g. 11 samples over 5000 ms gives 500 ms. It is 0 with one or no samples or a
	 * non-positive span, in which case every row shares startTime.
	 */
	private float computeInterval() {
		if (count <= 1 || stopTime <= startTime) 
			return 0;
		else
			return 1f * (stopTime -startTime) / (count - 1);
	}
	
	public void reset() {
		// Only the buffer, count, clock and full flag are reset; save recomputes stopTime unless
		// the buffer fills again.
		for (int i = 0; i < samples.length; i ++)
			samples[i] = 0;
		count = 0;
		startTime = System.currentTimeMillis();		// ms
		full = false;
	}

	public void addValue(byte value) {
		// Once full, later samples are dropped and stopTime stays at the first overflow, so the
		// interval covers only the recorded span.
		if (count < maxSamples)	{
			samples[count++] = value;
		} else if (!full) {
			full = true;
			stopTime = System.currentTimeMillis();
		}
	}

	public void save() {
		// A buffer that never filled ends its recording at the moment of saving.
		if (!full) stopTime = System.currentTimeMillis();
		
		sampleInterval = computeInterval();
		// check SD and make folder
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String mediaDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smart-tools/";
			File dir = new File(mediaDir);
			// mkdirs runs only when the folder is missing; if that fails, nothing is written.
			if (!dir.isDirectory() && !dir.mkdirs()) {	// if not exist, make dir
				Toast.makeText(context, context.getString(R.string.create_fail), Toast.LENGTH_LONG).show();
			} else {
				// The name carries the start time to the minute, so a second recording started in
				// the same minute replaces the first file.
				String filename = (SmartSound.meterKind == SmartSound.KIND_SOUND ? "sound_" : "vib_") + DateFormat.format("yyyyMMdd_kkmm", startTime) + ".csv";
				File csvFile = new File(mediaDir + filename);
				FileOutputStream outputStream = null;
				try {
					// The old file is deleted first because createNewFile returns false when the
					// file already exists.
					if (csvFile.exists()) csvFile.delete();

					if (!csvFile.createNewFile()) {
						Toast.makeText(context, context.getString(R.string.csv_save_fail), Toast.LENGTH_LONG).show();
					} else {
						outputStream = new FileOutputStream(csvFile.getAbsolutePath());
						// Kind 0 writes each byte as a dB value. Otherwise the byte is divided by
						// 10, e.g. a stored 35 is written as 3.5.
						if (SmartSound.meterKind == SmartSound.KIND_SOUND) {
							outputStream.write("time [hh:mm:ss],dB\n".getBytes());
							for (int i = 0; i < count; i ++) {
								outputStream.write(
									(DateFormat.format("kk:mm:ss", startTime + (long)(i * sampleInterval)).toString() + "," + 
									samples[i] + "\n").getBytes());
							}
						} else {
							outputStream.write("time [hh:mm:ss],MMI\n".getBytes());
							for (int i = 0; i < count; i ++) {
								outputStream.write(
									(DateFormat.format("kk:mm:ss", startTime + (long)(i * sampleInterval)).toString() + "," + 
									samples[i] / 10f + "\n").getBytes());
							}
							
						}
						outputStream.close();
						
						Toast.makeText(context, context.getString(R.string.csv_save_success)+ " " + filename, 
								Toast.LENGTH_LONG).show();
					}
				} catch (IOException ex) {
					// A write that fails midway still closes the file, and the user is told.
					ex.printStackTrace();
					Toast.makeText(context, context.getString(R.string.csv_save_fail), Toast.LENGTH_LONG).show();
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException closeEx) {
							closeEx.printStackTrace();
						}
					}
				}
			}
		} else {
			Toast.makeText(context, context.getString(R.string.err_sdcard), Toast.LENGTH_LONG).show();
		}
	}
	
}
