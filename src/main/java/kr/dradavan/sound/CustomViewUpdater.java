package kr.dradavan.sound;

/**
 * Restarts the statistics from the current reading: min, max and average become the level, and
 * sampleCount is 1. For vibration the average and max texts are reset to 0.0.
 */
class CustomViewUpdater implements Runnable {

    final CustomView view;

    CustomViewUpdater(CustomView cv) {
        view = cv;
    }

    @Override
    public void run() {
    	// 重置统计信息
        if (SmartSound.meterKind == SmartSound.KIND_SOUND) {
            view.waveform.reset();
            view.avgLevel = view.level;
            view.minLevel = view.level;
            view.maxLevel = view.level;
            view.avgText = Integer.toString(Math.round(view.level));
        	view.minText = view.avgText;
        	view.maxText = view.avgText;
        
        } else {
            view.levelHistory.reset();
            view.avgLevel = view.level;
            view.maxLevel = view.level;
            view.avgText = "0.0";
            view.maxText = "0.0";
        }

        view.sampleCount = 1;

        SmartSound.soundChart.clear();
        SmartSound.sampleLogger.reset();
    }

}
