/*
 * A seek bar that writes each progress change into SmartLight's static zoom state. It stores
 * zoomLevel, applies it through applyZoom and refreshes the plus and minus icons. Tracking start
 * and stop are ignored.
 */
package kr.dradavan.light;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarZoom extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar = null;

	public SeekBarZoom(Context context, AttributeSet attrs) {	// pass to parent
		super(context, attrs);

		// A View's findViewById checks its own id first, so this returns the bar itself when its
		// id is magnifyseek.
		seekBar = (SeekBar) findViewById(R.id.magnifyseek);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for user and programmatic changes alike, because fromUser is not checked. applyZoom
		// needs SmartLight's cameraMag to be set already.
		SmartLight.zoomLevel = progress;
		SmartLight.applyZoom(progress);
		SmartLight.updateZoomIcons();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
