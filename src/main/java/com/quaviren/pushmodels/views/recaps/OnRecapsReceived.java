/*
 * Callback pair for a downloaded list of recaps, or an error message.
 */
package com.quaviren.pushmodels.views.recaps;

import java.util.ArrayList;

public interface OnRecapsReceived {

    void onRecapsReceived(ArrayList<Object> recaps);

    void onRecapsFailed(String error);
}
