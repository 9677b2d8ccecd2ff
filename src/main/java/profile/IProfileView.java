/*
 * Declares the calls a profile screen accepts: show a loaded profile, toasts, errors, a progress
 * dialog or the content, and forward activity results.
 */
package profile;

import android.content.Intent;

import models.PMModelProfile;

public interface IProfileView
{
    void showProfile(PMModelProfile modelProfile);
    void showToast(String text);
    void showError(String message);
    void showProgressDialog();
    void showContentContainer();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
