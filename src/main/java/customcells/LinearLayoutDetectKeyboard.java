/*
 * Reports the soft keyboard appearing and disappearing by watching the layout's height. A smaller
 * height offered in onMeasure than the current laid-out height means the keyboard is shown, and a
 * larger one means it is hidden. A Back key press seen before the input method also counts as a
 * hide. isKeyboardShown makes sure each change is reported once. The listener must be set before
 * the first measure or key event, because both paths call it without a null check.
 */
package customcells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class LinearLayoutDetectKeyboard extends LinearLayout {

    private SoftKeyboardVisibilityChangeListener listener;
    private boolean isKeyboardShown;

    public LinearLayoutDetectKeyboard(Context context) {
        super(context);
    }

    public LinearLayoutDetectKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutDetectKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public LinearLayoutDetectKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface SoftKeyboardVisibilityChangeListener {
        public void onSoftKeyboardShow();
        public void onSoftKeyboardHide();

    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back while the keyboard is up closes it. The hide is reported here, before the input
        // method handles the key, and the flag is cleared so the later height change does not
        // report it again.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK && isKeyboardShown ) {
            isKeyboardShown = false;
            listener.onSoftKeyboardHide();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: laid out at 1000 px, then offered 600 px, gives a show. Offered 1000 px again
        // while laid out at 600 px gives a hide. An equal height changes nothing.
        if( getHeight() > height ) {
            // keyboard is shown
            if( !isKeyboardShown ) {
                isKeyboardShown = true;
                listener.onSoftKeyboardShow();
            }
        } else if( getHeight() < height && isKeyboardShown ) {
            // keyboard is hidden
            isKeyboardShown = false;
            listener.onSoftKeyboardHide();
        }
        // The comparison above has to run before super.onMeasure, while getHeight still holds the
        // previous layout's height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnSoftKeyboardVisibilityChangeListener( SoftKeyboardVisibilityChangeListener listener ) {
        this.listener = listener;
    }
}
