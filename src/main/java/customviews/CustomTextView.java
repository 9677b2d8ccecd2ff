package customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quaviren.pushmodels.R;

/**
 *  a text view that have all graphical tweets according to
 *  the required design.
 */
public class CustomTextView extends AppCompatTextView {

    //****************************************************************************************************
    //  constructors

    public CustomTextView(Context context) {
        super(context);
        setAll(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAll(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAll(context);
    }

    /**
     * set all the params of the view and its layout
     * @param context
     */
    private void setAll(final Context context){
        // Runs after the super constructor, so this colour, padding and size override any set
        // through XML attributes or a style.
        setTextColor(ContextCompat.getColor(context, R.color.op_title_white));
        // Pixel padding: 12 on left, top and bottom, 8 on the right.
        setPadding(3 * 4, 3 * 4, 8, 3 * 4);
        // The one-argument form is in sp.
        setTextSize(16);
    }

}
