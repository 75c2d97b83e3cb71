/*
 * Ends a TimedFlash pulse on the handler's thread: it sends an ignored empty message, then writes
 * flash mode "off" to the camera.
 */
package kr.dradavan.light;

class TimedFlashOff implements Runnable {
	
	final TimedFlashThread thread;
	
	TimedFlashOff(TimedFlashThread flashThread) {
		thread = flashThread;
	}
	
	@Override
	public void run() {
		thread.flash.handler.sendEmptyMessage(0);
		thread.flash.parameters.setFlashMode("off");
		// If setParameters throws, the exception is printed and the flash mode stays as it was.
		try {
			thread.flash.camera.setParameters(thread.flash.parameters);
		} catch (RuntimeException e) {
			e.printStackTrace();
        }
	}

}
