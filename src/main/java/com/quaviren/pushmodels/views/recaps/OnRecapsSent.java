/*
 * Callback pair for sent recaps with a URL, or failure with an eventDate string.
 */
package com.quaviren.pushmodels.views.recaps;

public interface OnRecapsSent {

    void onRecapsSent(String url);
    void onSendRecapsFailed(String eventDate);
}
