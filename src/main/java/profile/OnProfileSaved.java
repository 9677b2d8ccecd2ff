/*
 * Callback for a profile save, told either of success or of failure with a message.
 */
package profile;

public interface OnProfileSaved
{
    void onProfileSaved();
    void onProfilSaveFaild(String message);
}
