/*
 * Reports fetched required signup information on success, or a bare failure notice.
 */
package callbacks;

import models.signup.RequiredSignupInformationModel;

public interface OnRequiredSignupInformationReceived {

	void onRequiredSignupInformationReceivedSuccess(
			RequiredSignupInformationModel response);

	void onRequiredSignupInformationReceivedFailed();
}
