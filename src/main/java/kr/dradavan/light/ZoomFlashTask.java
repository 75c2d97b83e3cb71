/*
 * Applies SmartLight's static zoomLevel to the given CameraMag; refresh is called only when the
 * LED path is not in use.
 */
package kr.dradavan.light;

class ZoomFlashTask implements Runnable {

	final CameraMag mag;

	ZoomFlashTask(CameraMag cameraMag) {
		mag = cameraMag;
	}

	@Override
	public void run() {
		mag.setZoom(SmartLight.zoomLevel);
		if (!SmartLight.useLedFlash) mag.refresh();
	}

}
