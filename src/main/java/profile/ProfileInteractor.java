/*
 * Declares the profile data operations: load a profile in default or reload mode, load the cities
 * for a state, and save a profile. Each one reports back through a callback.
 */
package profile;

import android.content.Context;

import models.PMModelProfile;

public interface ProfileInteractor
{
    enum GetProfileType
    {
        GetProfileType_Default,
        GetProfileType_Reload
    }
    void get(Context context, OnProfileReceived onProfileReceived, GetProfileType type);
    void getCitiesForState(Context context, String stateKey, OnProfileReceived onProfileReceived);
    void saveProfile(Context context, PMModelProfile model, OnProfileSaved onProfileSaved);
}
