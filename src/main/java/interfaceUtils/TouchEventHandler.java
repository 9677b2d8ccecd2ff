/*
 * Gives out a click listener whose onClick does nothing, so a view that uses it takes taps without
 * reacting to them.
 */
package interfaceUtils;

import android.view.View;

public class TouchEventHandler {

    public View.OnClickListener interceptEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }
}
