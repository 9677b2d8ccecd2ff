package customcells;

import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog that knows whether its window is attached, so it is dismissed only while its activity
 * still shows it.
 */
public class CustomDialog extends Dialog {

    private boolean attached;

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    public boolean isAttached() {
        return attached;
    }
}
