/*
 * Shows a still camera frame that can be zoomed, panned and saved as a PNG. The static
 * previewData, previewWidth and previewHeight must hold a raw frame and its size before onResume
 * runs. onResume converts those bytes to an ARGB bitmap, rotates it 90 degrees in portrait, and
 * gives it to ImgViewTouch. The save button writes the bitmap to a smart-tools folder on external
 * storage and registers it with the media store, and the exit button finishes.
 */
package kr.dradavan.light;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.dradavan.tools.Feedback;

public class PauseActivity extends Activity implements View.OnClickListener {

	private Bitmap bitmap;
	
	protected static byte[] previewData;
	protected static int previewWidth, previewHeight;

	/**
	 * Reads width*height luma bytes, then interleaved chroma rows with V before U in each pair;
	 * each chroma row serves two luma rows, and each pair, read at even columns, serves two
	 * pixels, so one pair covers a 2x2 block. rgba must hold width*height ints.
	 */
	private void decodeYuv(int[] rgba, byte[] yuv420sp, int width, int height) {

		final int frameSize = width * height;

		int uvp = frameSize;
		int yp = 0;
		int y1192=0, r=0, g=0, b=0, u=0, v=0;

		for (int j = 0; j < height; j++) {

			// Set uvp to the start of the line.
			uvp = frameSize + ((j >> 1) * width);

			u = 0;
			v = 0;

			for (int i = 0; i < width; i++) {

				// The lower bound of the brightness is [16].
				y1192 = 1192 * ((0xff & (yuv420sp[yp])) - 16);	// y = (y - 16)*1192;
				// Luma below 16 floors at zero.
				if (y1192 < 0) { y1192 = 0; }

				// Get u and v. (Only once every 4 bytes was sampled.)
				if (0 == (i&1)) {

					// Check the uvp.
					if (uvp > (yuv420sp.length-1)) { break; }

					// Get the values of v and u.
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}

				// Denormalize
				r = y1192 + 1634 * v;
				g = y1192 - 833 * v - 400 * u;
				b = y1192 + 2066 * u;

				// Clip RGB.
				r = (r < 0) ? 0 : (r > 262143) ? 262143 : r;
				g = (g < 0) ? 0 : (g > 262143) ? 262143 : g;
				b = (b < 0) ? 0 : (b > 262143) ? 262143 : b;

				// 00000000rrrrrrrr00000000gggggggg00000000bbbbbbbb
				rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);

				yp++;
			}
		}
	}
	
	/**
	 * Sizes come from the static fields, not from data's length.
	 */
	private Bitmap yuvToBitmap(byte [] data) {

		// target to RGBA
		int [] rgba = new int [previewWidth * previewHeight];
		
		// Convert yuv420 to bitmap.
		decodeYuv(rgba, data, previewWidth, previewHeight);

		// Save.
        Bitmap bmpFrame = Bitmap.createBitmap(rgba, previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        
		return bmpFrame;
	}
	
    /**
     * Rotates about the center; when a new bitmap is made the source is recycled, and on
     * OutOfMemoryError, rotation 0 or null the input is returned unchanged.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {

    	if ((rotation != 0) && (bitmap != null)) {

    		Matrix matrix = new Matrix();
    		matrix.setRotate(rotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

       		try {
       			Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
       			if (bitmap != bitmapRotated) {
       				bitmap.recycle();
       				bitmap = bitmapRotated;
       			}
       		} catch (OutOfMemoryError ex) {
       		}
    	}

    	return bitmap;
    }

    private void saveImage() {

    	// check SDCard
    	String sdState = android.os.Environment.getExternalStorageState();
        // Without mounted external storage nothing is written.
        if (! sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
           	Toast.makeText(this, this.getString(R.string.message_no_sdcard), Toast.LENGTH_LONG).show();
        	return;
        }
        
        // check directory
        String directory = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        directory += "/smart-tools/";

        File file = new File(directory);
        boolean isDirectory = file.isDirectory();
        if (!isDirectory) {
        	isDirectory = file.mkdirs();
        	if (!isDirectory) {
        		Toast.makeText(this, getString(R.string.message_directory), Toast.LENGTH_LONG).show();
        		return;
        	}
        }
		
        // save bitmap to file
        String name = "magnifier_" + DateFormat.format("yyyyMMdd_kkmm", System.currentTimeMillis()) + ".png";
        File savefile = new File(directory + name);
        try {
    		if (savefile.exists()) { savefile.delete(); }
        	FileOutputStream fos = new FileOutputStream(savefile.getAbsolutePath());
        	bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        	fos.close();
    		Toast.makeText(this, getString(R.string.message_magnifier_save) + " " + name, Toast.LENGTH_LONG).show();
    		// Also registers the saved file with the media store under this name.
    		MediaStore.Images.Media.insertImage(getContentResolver(), savefile.getAbsolutePath(), name, "Smart Magnifier");
        } catch (IOException e) {
    		Toast.makeText(this, getString(R.string.message_file), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.exit:
			Feedback.play(0);
			this.finish();
			break;
		case R.id.save:
			Feedback.play(1);
			saveImage(); 
			break;
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.pause);

	    ImageView exit = (ImageView) findViewById(R.id.exit);
	    exit.setOnClickListener(this);
	    
	    ImageView save = (ImageView) findViewById(R.id.save);
	    save.setOnClickListener(this);
	    
		if (SmartLight.isLandscape) {
			// Requested only when different, since changing the requested orientation can restart
			// the activity.
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			}
		}
	}
	
	@Override
    protected void onResume() {

		super.onResume();
		// Decoded again on every resume from the same static frame.
		bitmap = yuvToBitmap(previewData);
		
		if (!SmartLight.isLandscape) {
			// Portrait turns the frame 90 degrees, e.g. 640x480 becomes 480x640.
			bitmap = rotateBitmap(bitmap, 90);
		}
		
		ImgViewTouch frameView = (ImgViewTouch) findViewById(R.id.bluefilter);
		frameView.setImageBitmap(bitmap);
	    
    }
	
}
