package kr.dradavan.tools;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.SystemClock;

/**
 * The vibration meter's alarm beep, in the kinds of the preference beepkind_vib.
 */
public class BeepPlayer {
	private static final int[] KINDS = { ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP2, ToneGenerator.TONE_CDMA_HIGH_L };
	static final int BEEP_MS = 200;

	private static int beepKind = 0;
	private static long lastBeep = -BEEP_MS;

	final Context context;

	public BeepPlayer(Context context) {
		this.context = context;
	}

	public void setBeepKind(int kind) {
		beepKind = kind;
	}

	/** Plays a beep of the given kind, -1 for the kind that was set. A beep still sounding is not restarted. */
	public static void play(int kind) {
		long now = SystemClock.uptimeMillis();
		if (now - lastBeep < BEEP_MS)
			return;
		ToneGenerator generator = Feedback.tones();
		if (generator != null) {
			lastBeep = now;
			generator.startTone(KINDS[kind < 0 ? beepKind : kind], BEEP_MS);
		}
	}
}
