package models;

/**
 * The stored login of the current user: user name, password and the remember flag (an int, as
 * kept in the current user table).
 */
public class CurrentUserModel {

    private String mUserName;
    private String mPassword;
    private int mRemember;

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public int getmRemember() {
        return mRemember;
    }

    public void setmRemember(int mRemember) {
        this.mRemember = mRemember;
    }
}
