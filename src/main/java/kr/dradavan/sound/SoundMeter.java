/*
 * Reads the microphone's peak amplitude through a MediaRecorder and turns it into a calibrated
 * decibel level for the view. start opens the recorder and setView binds the CustomView that
 * sample writes to. SmartSound's SamplingTask then calls sample repeatedly, and stop ends the
 * recording. Each sample smooths the raw amplitude with AverageFilter and converts it to dB. It
 * then applies the baseline correction and the user offset, and updates the calibration dialog
 * when that dialog is in front.
 */
package kr.dradavan.sound;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;
import java.text.DecimalFormat;

import kr.dradavan.tools.ToolUtils;

public class SoundMeter {
    private MediaRecorder recorder = null; // 记录器
	private Context context;
	private CustomView view;
	
	// 采样平均值滤波
    private AverageFilter mAudioMaxFilter = new AverageFilter(this);

	// 初始化
	public SoundMeter(Context c) {
		context = c;
	}
	 
	// 数字格式化
	private String formatLevel(int level) {
		// Values from 1000 up get grouping separators, so 12345 shows as 12,345 in a locale that
		// uses commas.
		if (level < 1000) {
			return Integer.toString(level);
		} else {
			DecimalFormat formatter = new DecimalFormat("#,###");
			return formatter.format(level);
		}
	}

	// 开始采样
	public void start() {
		// Does nothing while a recorder exists. On any failure the recorder is released and set to
		// null, so readLevel returns 0 and sample makes no update.
		if (recorder == null) {
			try {
	            recorder = new MediaRecorder();
	            recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 采样来源
	            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 写入格式
	            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 编码格式
	            // The recorded audio is discarded; only getMaxAmplitude is used.
	            recorder.setOutputFile("/dev/null"); 
	            recorder.prepare();
	            recorder.start();
			} catch (IllegalStateException ise) {
	            ise.printStackTrace();
	            if (recorder != null) recorder.release();
	            recorder = null;
	            ToolUtils.showMessage(context, context.getString(R.string.noSensor));
			} catch (IOException ioe) {
				ioe.printStackTrace();
				if (recorder != null) recorder.release();
				recorder = null;
				ToolUtils.showMessage(context, context.getString(R.string.noSensor));
			} catch (Exception e) {
	        	e.printStackTrace();
				if (recorder != null) recorder.release();
				recorder = null;
				ToolUtils.showMessage(context, context.getString(R.string.noSensor));
			}
		}
	}
	
	public void setView(CustomView cv) {
		view = cv;
	}
	
	public void stop() {
		String model = Build.MODEL;
  
		if (recorder != null) {
			try {
				// 停止采样并释放
				recorder.stop();
				// On these models the recorder is stopped and the reference dropped, without a
				// release call.
				if (model.equals("PC36100") || model.equals("Desire HD") || model.equals("001HT") || model.equals("T-Mobile G2") || model.equals("HTC Desire Z") || model.equals("HTC Vision")) {  // 这些机型上不调用release
					recorder = null;	
				} else {
					recorder.release();
					recorder = null;
				}
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				// A stop that fails still releases the recorder, so the next start opens a new one.
				recorder.release();
				recorder = null;
			} catch (Exception e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
		}
	}

	public void sample() {
		float amplitude = readLevel();
		
		// 换算为分贝 dB = 20 * log10(amplitude)
		if (amplitude > 0) {
			// An amplitude of 1000 gives 20 * 3 = 60 dB.
			float level = (float) (20 * Math.log10(amplitude));
			
			// 校准计算
			if (SmartSound.soundBaseline > 0 && SmartSound.soundBaselineGap != 0) {
				level += (level - SmartSound.soundBaseline) * SmartSound.soundBaselineGap;
			}
			
			// 校准（前台模式时）
			if (SmartSound.isForeground && DialogSound.levelText != null) {
				DialogSound.levelText.setText(formatLevel((int) amplitude));
				DialogSound.calibrationText.setText(context.getString(R.string.level_calibrate) + " = " + "(" + Integer.toString(Math.round(level)) + (SmartSound.soundCalibration >= 0 ? " +" : " ") + Integer.toString(SmartSound.soundCalibration) + ") dB");
			}
			
			level += SmartSound.soundCalibration;
			// With soundToggle off, the level is computed but not shown.
			if (view.soundToggle) {
				view.setLevel(level);
				view.postInvalidate();
			}
		}
	}
	
	/**
	 * Without a recorder, or when the filter returns 0 for a zero reading, the result is 0 and
	 * sample skips the update.
	 */
	public float readLevel() {
		// 采样与输出
		return recorder != null ? (mAudioMaxFilter.smooth(recorder.getMaxAmplitude())) : 0;
	}
}
