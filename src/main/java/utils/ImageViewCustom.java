package utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view (R.id.imageView) of the layout custom_cell_image.
 */
public class ImageViewCustom extends ImageView {

    public ImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
