package com.quaviren.pushmodels.Activities;

/**
 * Callback that receives a new toolbar title as a string.
 */
public interface IToolbarTitleHandler {

    /**
     * Called when the title of the toolbar is changed.
     *
     * @param title The string which will be the title.
     */
    void onTitleChange(String title);
}
