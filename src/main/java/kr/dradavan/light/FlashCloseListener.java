package kr.dradavan.light;

import android.view.View;

class FlashCloseListener implements View.OnClickListener {
	
	final FlashWMain main;
	
	FlashCloseListener(FlashWMain flashWidget) {
		main = flashWidget;
	}
	
	@Override
	public void onClick(View v) {
		// The timeout is removed only when a delay was set; then the running flag is marked to be cleared
		// before finishing.
		if (main.delaySeconds > 0) main.handler.removeCallbacks(main.timeoutTask);
		main.clearRunningOnDestroy = true;
		main.finish();
	}

}
