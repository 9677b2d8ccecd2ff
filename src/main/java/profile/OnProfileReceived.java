/*
 * Callback for a profile load, receiving either the loaded model or an error message.
 */
package profile;

import models.PMModelProfile;

public interface OnProfileReceived
{
    void onProfileReceivedSuccessfull(PMModelProfile model);

    void onProfileFailed(String errorMessage);
}
