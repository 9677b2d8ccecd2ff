package customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

/**
 *  a view that is created to make a generic pattern for a specific design.
 *  in details - a section that has a name and a text inside it.
 */
public class SectionView extends LinearLayout {

    //****************************************************************************************************
    //  data members

    /**
     * a text view that is added above the other guy, and will contain the name of the section.
     */
    private TextView name;

    /**
     * a text view that is added below the name text. it will contain a more detailed information about
     * the section.
     */
    private TextView text;

    //****************************************************************************************************
    //  constructors

    public SectionView(Context context) {
        super(context);
        setAll(context);
    }

    public SectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAll(context);
    }

    public SectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAll(context);
    }

    /**
     * set all the params of the view and its layout
     * @param context
     */
    private void setAll(final Context context){
        // Same pixel padding as CustomTextView: 12 on left, top and bottom, 8 on the right.
        setPadding(3 * 4, 3 * 4, 8, 3 * 4);
        // Vertical, so the name, added first, sits above the text.
        setOrientation(VERTICAL);

        // Every constructor runs this, so name and text are never null once the view exists. Both
        // children are created here, not taken from a layout.
        name = new TextView(context);
        name.setTextColor(ContextCompat.getColor(context, R.color.op_title_white));
        // The one-argument form is in sp.
        name.setTextSize(16);
        addView(name);

        text = new TextView(context);
        text.setTextColor(ContextCompat.getColor(context, R.color.op_title_white));
        text.setTextSize(16);
        addView(text);
    }

    /**
     *  set the text that will refer to a detailed text about the section.
     * @param text the text to display
     */
    public void setText(final String text){
        // Only the lower child changes; the name is left untouched.
        this.text.setText(text);
    }

    /**
     * set the text that will refer to the name of the section.
     * @param name it's text
     */
    public void setName(final String name){
        this.name.setText(name);
    }

}
