package kr.dradavan.light;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview surface of the magnifier. It zooms, refocuses, lights the torch and keeps the
 * last preview frame for PauseActivity.
 */
class CameraMag extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private Parameters parameters;
	private SurfaceHolder holder;
	private Handler handler = new Handler();
	private Camera.AutoFocusCallback focusCallback = new MagAutoFocusCallback(this);

	// SmartLight's zoom levels run from 0 to this; they are spread over the camera's zoom range.
	private static final int ZOOM_STEPS = 5;

	public CameraMag(Context context, AttributeSet attr) {
		super(context, attr);

		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Called by the seek bar before the camera is open too; then it does nothing, and
	 * ZoomFlashTask applies SmartLight.zoomLevel once the preview runs.
	 */
	protected void setZoom(int level) {
		if (camera == null || parameters == null || !parameters.isZoomSupported()) {
			return;
		}

		parameters.setZoom(parameters.getMaxZoom() * level / ZOOM_STEPS);
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Focus again. */
	protected void refresh() {
		if (camera == null) {
			return;
		}

		try {
			camera.autoFocus(focusCallback);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	protected void turnFlashOn() {
		if (camera == null || parameters == null) {
			return;
		}
		new FlashController(camera, parameters).startFlash();
	}

	protected void turnFlashOff() {
		if (camera == null || parameters == null) {
			return;
		}
		new FlashController(camera, parameters).turnOffFlash();
	}

	/** Keeps the latest frame; the pause button shows it in PauseActivity. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		PauseActivity.previewData = data;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}

		parameters = camera.getParameters();
		// The frames come in the preview size, which PauseActivity needs to decode them.
		Camera.Size size = parameters.getPreviewSize();
		PauseActivity.previewWidth = size.width;
		PauseActivity.previewHeight = size.height;

		camera.setPreviewCallback(this);
		// The camera's picture is landscape; portrait needs a quarter turn, as PauseActivity gives its frames.
		camera.setDisplayOrientation(SmartLight.isLandscape ? 0 : 90);
		try {
			camera.startPreview();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}

		// Zoom and focus once the preview runs.
		handler.post(new ZoomFlashTask(this));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(this.holder);
			} catch (IOException e) {
				// Opened but not bound to the surface: release it rather than keep it half set up.
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			camera = null;
		}
	}
}
