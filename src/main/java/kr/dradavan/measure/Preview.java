package kr.dradavan.measure;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview under the finder view. It hands the camera, the real preview size and every
 * NV21 frame to the finder view, and zooms the camera for SmartMeasure.setZoom.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Static, so applyState reaches it; null while no surface exists or no camera could be opened.
	 */
	static Camera camera;
	private FinderView finderView;

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	void setFinderView(FinderView finderView) {
		this.finderView = finderView;
	}

	/**
	 * Zooms to the given level (0 to 5), zoomStep camera steps a level, up to the camera's maximum;
	 * without a camera or zoom support nothing changes.
	 */
	static void applyState(int zoomLevel) {
		if (camera == null) return;
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.isZoomSupported()) {
			parameters.setZoom(Math.min(zoomLevel * SmartMeasure.zoomStep, parameters.getMaxZoom()));
			camera.setParameters(parameters);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (IOException | RuntimeException e) {
			// no camera: the finder works without a preview
			e.printStackTrace();
			if (camera != null) camera.release();
			camera = null;
		}
		finderView.setCamera(camera);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		finderView.setFrameSize(size.width, size.height);
		camera.setPreviewCallback(this);
		camera.startPreview();
		camera.autoFocus(new NoOpAutoFocusCallback());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null) return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		finderView.setCamera(null);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera previewCamera) {
		finderView.setFrameData(data);
	}
}
