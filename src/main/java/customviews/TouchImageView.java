/*
 * Draws its picture through one matrix made of two parts: a base that fits and centres the
 * drawable in the view, and a zoom that collects pinch scaling in view coordinates. Touches go to
 * a ScaleGestureDetector whose callback updates the zoom and redraws. A new drawable or a size
 * change rebuilds the base and drops the zoom. applyMatrix is the single place that combines the
 * two and hands the result to the view.
 */
package customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView (R.id.pictureImageView) whose picture can be zoomed with two fingers, between its
 * fitted size and 4 times that, about the pinch point. It starts fitted and centred.
 */
public class TouchImageView extends ImageView {

    /**
     * Zoom limits relative to the fitted picture, not to its pixel size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Fit and centre transform, rebuilt by resetZoom from the view and drawable sizes.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Accumulated pinch scaling in view pixels, applied after the base.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Total zoom so far, kept equal to the scale held in zoomMatrix and within the limits.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        // setImageMatrix only affects drawing when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The requested zoom is clamped, then the step is recomputed so the matrix lands
                // exactly on the limit: zoom 3 with factor 1.5 wants 4.5, is clamped to 4, and the
                // step becomes 4 / 3.
                float newZoom = Math.max(MIN_SCALE, Math.min(MAX_SCALE, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about changing focus points leaves a shift behind; resetting at zoom 1
                // puts the picture back fitted and centred.
                if (zoom == MIN_SCALE) {
                    zoomMatrix.reset();
                }
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the view keeps receiving the rest of the gesture; only pinches
        // act, and one finger does not pan.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /**
     * Fits the whole picture into the view, centred, and drops any zoom.
     */
    private void resetZoom() {
        zoom = 1f;
        if (zoomMatrix == null) {
            // Called from the super constructor before the fields exist.
            return;
        }
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // The smaller ratio keeps the whole picture visible: a 1080 by 1920 view and a 2000 by
            // 1000 picture give min(0.54, 1.92) = 0.54, so 1080 by 540, moved down by (1920 - 540)
            // / 2 = 690.
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                    (float) viewHeight / drawable.getIntrinsicHeight());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the base, so pinch focus points work in view
        // coordinates.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
