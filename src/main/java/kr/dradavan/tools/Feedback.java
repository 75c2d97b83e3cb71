package kr.dradavan.tools;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short tones for clicks, the shutter and saving. The app has no sound files, and no context is
 * needed.
 */
public final class Feedback {
	private static final int[] TONES = { ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_PROMPT };
	private static final int[] DURATIONS_MS = { 50, 150, 300 };

	private static ToneGenerator toneGenerator;

	private Feedback() {
	}

	/** 0 a click, 1 the shutter, 2 a save. */
	public static void play(int kind) {
		ToneGenerator generator = tones();
		if (generator != null)
			generator.startTone(TONES[kind], DURATIONS_MS[kind]);
	}

	static synchronized ToneGenerator tones() {
		if (toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
			} catch (RuntimeException e) {
				// no audio output: stay silent
			}
		}
		return toneGenerator;
	}
}
