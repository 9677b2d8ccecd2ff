/*
 * Maps a login response from JSON onto string fields through Gson, most keys in snake_case and two
 * in camelCase. Every value, including ids, dates, status flags and the token expiry, stays a
 * string as received, with no parsing or checks; each field has a plain getter and setter.
 */
package models.newmodels.events;

import com.google.gson.annotations.SerializedName;

/**
 * The class is not Serializable, unlike the event models beside it in this package.
 */
public class LoginUserModel {

  /**
   * Fields have package access, so classes in this package can read and write them without the
   * accessors.
   */
  @SerializedName("user_id")
  String userId;

  @SerializedName("modelFirstName")
  String modelFirstName;

  @SerializedName("user_name")
  String userName;

  /**
   * The JSON key user_password lands in userPasswordHash; the class keeps whatever string the
   * server sends.
   */
  @SerializedName("user_password")
  String userPasswordHash;

  /**
   * Both dates stay raw strings, so any comparison or formatting has to parse them first.
   */
  @SerializedName("user_reg_date")
  String userRegistrationDate;

  @SerializedName("user_lastlogin_datetime")
  String userLastLoginDate;

  @SerializedName("user_comes_from")
  String userComesFrom;

  @SerializedName("user_type")
  String userType;

  /**
   * Status, type and the account flag are kept as strings, so a check against them must compare
   * text, not numbers.
   */
  @SerializedName("user_status")
  String userStatus;

  @SerializedName("user_acquired")
  String userAcquired;

  @SerializedName("user_flag_account")
  String userFlagAccount;

  /**
   * The token and its expiry arrive together but are not linked here; nothing checks the expiry
   * when the token is read.
   */
  @SerializedName("user_token")
  String userToken;

  @SerializedName("user_token_expire")
  String userTokenExpireDate;

  @SerializedName("user_confirm_hash")
  String userConfirmHash;

  @SerializedName("user_requested_password")
  String userRequestedPassword;

  /**
   * The key user_is_contact_id maps to userIsContactID, a string, not a boolean.
   */
  @SerializedName("user_is_contact_id")
  String userIsContactID;

  /**
   * Like modelFirstName, this key is camelCase rather than carrying the user_ prefix of the other
   * keys.
   */
  @SerializedName("modelCountry")
  String modelCountry;


  public String getModelFirstName() {
    return modelFirstName;
  }

  public void setModelFirstName(String modelFirstName) {
    this.modelFirstName = modelFirstName;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserPasswordHash() {
    return userPasswordHash;
  }

  public void setUserPasswordHash(String userPasswordHash) {
    this.userPasswordHash = userPasswordHash;
  }

  public String getUserRegistrationDate() {
    return userRegistrationDate;
  }

  public void setUserRegistrationDate(String userRegistrationDate) {
    this.userRegistrationDate = userRegistrationDate;
  }

  public String getUserLastLoginDate() {
    return userLastLoginDate;
  }

  public void setUserLastLoginDate(String userLastLoginDate) {
    this.userLastLoginDate = userLastLoginDate;
  }

  public String getUserComesFrom() {
    return userComesFrom;
  }

  public void setUserComesFrom(String userComesFrom) {
    this.userComesFrom = userComesFrom;
  }

  public String getUserType() {
    return userType;
  }

  public void setUserType(String userType) {
    this.userType = userType;
  }

  public String getUserStatus() {
    return userStatus;
  }

  public void setUserStatus(String userStatus) {
    this.userStatus = userStatus;
  }

  public String getUserAcquired() {
    return userAcquired;
  }

  public void setUserAcquired(String userAcquired) {
    this.userAcquired = userAcquired;
  }

  public String getUserFlagAccount() {
    return userFlagAccount;
  }

  public void setUserFlagAccount(String userFlagAccount) {
    this.userFlagAccount = userFlagAccount;
  }

  public String getUserToken() {
    return userToken;
  }

  public void setUserToken(String userToken) {
    this.userToken = userToken;
  }

  public String getUserTokenExpireDate() {
    return userTokenExpireDate;
  }

  public void setUserTokenExpireDate(String userTokenExpireDate) {
    this.userTokenExpireDate = userTokenExpireDate;
  }

  public String getUserConfirmHash() {
    return userConfirmHash;
  }

  public void setUserConfirmHash(String userConfirmHash) {
    this.userConfirmHash = userConfirmHash;
  }

  public String getUserRequestedPassword() {
    return userRequestedPassword;
  }

  public void setUserRequestedPassword(String userRequestedPassword) {
    this.userRequestedPassword = userRequestedPassword;
  }

  public String getUserIsContactID() {
    return userIsContactID;
  }

  public void setUserIsContactID(String userIsContactID) {
    this.userIsContactID = userIsContactID;
  }

  public String getModelCountry() {
    return modelCountry;
  }

  public void setModelCountry(String modelCountry) {
    this.modelCountry = modelCountry;
  }
}
