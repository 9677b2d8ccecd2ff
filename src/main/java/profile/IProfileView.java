package profile;

import models.PMModelProfile;

/**
 * View side of the profile screen: profile content, messages, progress and the content container.
 */
public interface IProfileView
{
    void showProfile(PMModelProfile modelProfile);
    void showToast(String text);
    void showError(String message);
    void showProgressDialog();
    void showContentContainer();
}
