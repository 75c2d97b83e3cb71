/*
 * Pans and pinch-zooms a bitmap through the image matrix. onTouchEvent rebuilds baseMatrix from
 * savedMatrix, the snapshot taken when the gesture began, then constrainMatrix clamps it and
 * copies the result into drawMatrix, which is what gets drawn. setImageBitmap records the bitmap
 * size, takes the view size from the display metrics and calls resetMatrix for the starting scale,
 * so all bounds assume the view fills the screen. The scale stays between minScale and maxScale,
 * and the bitmap is centered on any axis where it is smaller than the view.
 */
package kr.dradavan.light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that supports dragging and pinch zoom.
 */

public class ImgViewTouch extends ImageView {
	
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private final int defaultScaleType = 0;
    private final int fitScaleType = 1;
    /**
     * A gesture step that pushes either scale above this is undone by constrainMatrix, which
     * restores the last drawn values.
     */
    private final float maxScale = 5f;

    /**
     * Edited by gestures and clamped in place by constrainMatrix after every event, so it never
     * stays out of bounds.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * Each move recomputes from this snapshot, so drag and zoom are measured from the gesture's
     * start, not added up event by event.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * The last clamped matrix; over-zoom falls back to it.
     */
    private Matrix drawMatrix = new Matrix();

    private int touchMode = MODE_NONE;
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing at the second touch; zoom is new spacing over this, e.g. 100 px growing to
     * 150 px scales by 1.5.
     */
    private float oldDistance = 1f;
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set by resetMatrix so the bitmap covers the whole screen.
     */
    private float minScale;
    private Context context;

    public ImgViewTouch(Context context) {
        this(context, null);
    }

    public ImgViewTouch(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ImgViewTouch(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
        this.setScaleType(ScaleType.MATRIX);
        this.context = context;
    }

    /**
     * Calculate distance between two fingers
     */
    private float spacing(MotionEvent event) {
    	// Needs at least two pointers in the event.
    	float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);

    	return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Constrain matrix to remain within bounds.
     */
    private void constrainMatrix(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float[] drawValues = new float[9];
        drawMatrix.getValues(drawValues);

        // Bitmap size on screen at the matrix's current scale.
        int bwidth = (int) (bitmapWidth * matrixValues[Matrix.MSCALE_X]);
        int bheight = (int) (bitmapHeight * matrixValues[Matrix.MSCALE_Y]);
        
        // Translation is clamped to the range from view minus scaled size up to 0, e.g. a 2000 px
        // scaled width in a 1000 px view allows x from -1000 to 0.
        if (matrixValues[Matrix.MTRANS_X] < viewWidth - bwidth) {
            matrixValues[Matrix.MTRANS_X] = viewWidth - bwidth;
        }

        if (matrixValues[Matrix.MTRANS_Y] < viewHeight - bheight) {
            matrixValues[Matrix.MTRANS_Y] = viewHeight - bheight;
        }

        if (matrixValues[Matrix.MTRANS_X] > 0) {
            matrixValues[Matrix.MTRANS_X] = 0;
        }

        if (matrixValues[Matrix.MTRANS_Y] > 0) {
            matrixValues[Matrix.MTRANS_Y] = 0;
        }

        // Restores the last drawn scale and position, discarding this step.
        if (matrixValues[Matrix.MSCALE_X] > maxScale || matrixValues[Matrix.MSCALE_Y] > maxScale) {
        	matrixValues[Matrix.MSCALE_X] = drawValues[Matrix.MSCALE_X];
        	matrixValues[Matrix.MSCALE_Y] = drawValues[Matrix.MSCALE_Y];
        	matrixValues[Matrix.MTRANS_X] = drawValues[Matrix.MTRANS_X];
        	matrixValues[Matrix.MTRANS_Y] = drawValues[Matrix.MTRANS_Y];
        }

        // When the unscaled bitmap already fits, the scale is floored at minScale.
        if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
        	// min scale
            if (matrixValues[Matrix.MSCALE_X] < minScale) {
            	matrixValues[Matrix.MSCALE_X] = minScale;
            }

            if (matrixValues[Matrix.MSCALE_Y] < minScale) {
            	matrixValues[Matrix.MSCALE_Y] = minScale;
            }

        } else if (bwidth < viewWidth && bheight < viewHeight) {
        	// scaled bitmap smaller than view
            boolean isVertical = bitmapWidth < bitmapHeight;

            if (!isVertical) {
            	matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = (float) viewWidth / bitmapWidth;
            }
            if (isVertical) {
            	matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = (float) viewHeight / bitmapHeight;
            }

            int scaledWidth = (int) (bitmapWidth * matrixValues[Matrix.MSCALE_X]);
            int scaledHeight = (int) (bitmapHeight * matrixValues[Matrix.MSCALE_Y]);
            if (scaledWidth > viewWidth) {
            	matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = (float) viewWidth / bitmapWidth;
            }

            if (scaledHeight > viewHeight) {
            	matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = (float) viewHeight / bitmapHeight;
            }

        }

        // Recomputed because the scale may have changed above.
        bwidth = (int) (bitmapWidth * matrixValues[Matrix.MSCALE_X]);
        bheight = (int) (bitmapHeight * matrixValues[Matrix.MSCALE_Y]);

        // Overrides the earlier clamp to center a narrow bitmap, e.g. 600 px in a 1000 px view
        // gets x = 200.
        if (bwidth < viewWidth) {
        	matrixValues[Matrix.MTRANS_X] = viewWidth / 2f - bwidth / 2f;
        }

        if (bheight < viewHeight) {
        	matrixValues[Matrix.MTRANS_Y] = viewHeight / 2f - bheight / 2f;
        }

    	matrix.setValues(matrixValues);
    	// Kept for the next call's over-zoom fallback and for drawing.
    	drawMatrix.set(matrix);
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
    	float x = event.getX(0) + event.getX(1);
    	float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

    public void resetMatrix() {
        float[] matrixValues = new float[9];
        baseMatrix.getValues(matrixValues);

        // The larger ratio makes the bitmap cover both directions, e.g. a 640x480 bitmap on a
        // 1080x1920 screen gets max(1.6875, 4.0) = 4.0; the translation already in baseMatrix is
        // kept.
        minScale = Math.max((viewWidth * 1.0f) / bitmapWidth, (viewHeight * 1.0f) / bitmapHeight);
        matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = minScale;

        baseMatrix.setValues(matrixValues);
        setImageMatrix(baseMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask strips the pointer index so the second-finger actions match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(baseMatrix);
                lastPoint.set(event.getX(), event.getY());
                touchMode = MODE_DRAG;

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                // Below 10 px the fingers are too close to measure a ratio, so the mode stays
                // drag.
                if (oldDistance > 10f) {
                    savedMatrix.set(baseMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = MODE_ZOOM;
                }

                break;

            case MotionEvent.ACTION_UP:
            // Lifting either finger ends the gesture; movement stops until the next down.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = MODE_NONE;
                setImageMatrix(baseMatrix);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    baseMatrix.set(savedMatrix);
                    // The offset from the first touch point is applied to the snapshot.
                    baseMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                } else if (touchMode == MODE_ZOOM) {
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        baseMatrix.set(savedMatrix);
                        float scale = newDistance / oldDistance;

                        // Scales around the midpoint fixed at the second finger's touch.
                        baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }

            break;
        }
        // Every event, including down and up, is clamped before drawing, and returning true
        // consumes them all.
        constrainMatrix(baseMatrix);
        setImageMatrix(drawMatrix);

        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        // A null bitmap keeps the previous dimensions.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }

        // The screen size is used, not the view's laid-out size.
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
        viewHeight = context.getResources().getDisplayMetrics().heightPixels;

        resetMatrix();

        setImageMatrix(baseMatrix);
    
		Log.d("A-boy",""+viewWidth+"*"+viewHeight+" : "+bitmapWidth+"*"+bitmapHeight);
    }
}
