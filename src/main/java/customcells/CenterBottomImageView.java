package customcells;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CenterBottomImageView extends ImageView {


    public CenterBottomImageView(Context context) {
        super(context);
        setup();
    }

    public CenterBottomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CenterBottomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }


    private void setup(){
        // MATRIX scale type is required, or the image matrix set in setFrame would be ignored by
        // ImageView.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        // Scales the drawable up, keeping its aspect ratio, so that it covers the whole frame. The
        // image is anchored at its top-left corner, so any overflow is cut off on the right or
        // bottom.
        float frameWidth = frameRight - frameLeft;
        float frameHeight = frameBottom - frameTop;

        // Without a drawable there is nothing to scale, so only the frame is set.
        if (getDrawable() == null) {
            return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
        }
        float drawableWidth = getDrawable().getIntrinsicWidth();
        float drawableHeight = getDrawable().getIntrinsicHeight();
        float scaleFactor = 1.0f;

        // Example: a 400x300 frame with a 200x200 drawable gives max(2, 1.5) = 2, so the image is
        // 400x400 and 100 rows spill past the bottom. A drawable larger than the frame in both
        // sizes keeps a factor of 1 and is not shrunk.
        if( frameWidth > drawableWidth || frameHeight > drawableHeight ){
            // create the matrix to scale it
            scaleFactor = Math.max( frameWidth / drawableWidth, frameHeight / drawableHeight );
        }
        Matrix matrix = getImageMatrix();
        // setScale replaces the matrix contents rather than combining with them, so repeated
        // layouts do not compound the scale.
        matrix.setScale( scaleFactor, scaleFactor, 0, 0 );
        setImageMatrix( matrix );
        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }
}
