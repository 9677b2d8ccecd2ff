/*
 * Screen operations the presenter drives: recap list, reload view with error, progress dialog,
 * message dialog and back navigation.
 */
package com.quaviren.pushmodels.views.recaps;

import java.util.ArrayList;

// View
public interface RecapsView {

    void showRecaps(ArrayList<Object> array);

    void showListViewView();
    void dismissListViewView();

    void showReloadView(String errorMessage);
    void dismissReloadView();

    void showProgressDialog();
    void dismissProgressDialog();

    void showDialogWithMessage(String message);

    void navigateBack();
}
