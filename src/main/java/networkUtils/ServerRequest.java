/*
 * Wraps one call to the app's REST backend, from building the request to reporting its result. The
 * constructor turns a request type into a path appended to mApiURL and adds the saved session
 * token as a query parameter, except for the login and sign-up calls. Callers then add query
 * parameters and JSON body fields, optionally attach a multipart entity, and call post or get,
 * which start an AsyncTask. The task shows a loading dialog on the main thread, runs the HTTP call
 * on a background thread with 30-second timeouts, and back on the main thread parses the body as
 * JSON and passes it to the handler. A server reply with "success" "false" and errorCode 401 also
 * shows a logged-out dialog that clears the login data and opens the login screen. Caller and task
 * share the instance fields, so every parameter must be added before post or get is called.
 */
package networkUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.Window;
import android.view.WindowManager;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.LoginController;
import com.loopj.android.http.AsyncHttpClient;

import customcells.CustomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;

public class ServerRequest extends AsyncHttpClient
{
	/**
	 * Both callbacks are invoked from onPostExecute, so they run on the main thread. A timeout
	 * calls only onRequestTimeout. Every other outcome calls onRequestCompleted with the parsed
	 * object or null, except the early return on a 401 while the Activity is finishing, which
	 * calls neither.
	 */
	public abstract interface ServerRequestHandler {
		public abstract void onRequestCompleted(JSONObject data);
		public abstract void onRequestTimeout();
	}
	
	/**
	 * getServerRequestName maps each constant to a server path. PMServerRequestType_ThumbImage and
	 * PMServerRequestType_Custom have no case there, so they get null.
	 */
	public static enum ServerRequestCall {
		PMServerRequestType_Login,
		PMServerRequestType_EventsList,
		PMServerRequestType_UpcomingEventList,
		PMServerRequestType_EventCheckIn,
		PMServerRequestType_EventCheckOut,
		PMServerRequestType_ThumbImage,
		PMServerRequestType_Custom,
		PMServerRequestType_RecapEvent,
		PMServerRequestType_EventSendRecaps,
		PMServerRequestType_ModelOpportunities,
		PMServerRequestType_ModelProfileData,
		PMServerRequestType_States,
		PMServerRequestType_SaveProfileData,
		PMServerRequestType_CheckIfProfileUrlIsAvailablel,
		PMServerRequestType_saveModelOpportunitySelection,
		PMServerREquestType_saveModelUploadedImages,
		PMServerRequestType_SaveModelConfirmationSelection,
		PMServerRequestType_saveModelAccountUploadedPhotos,
		PMServerRequestType_mobileAppsLatestVersion,
		PMServerRequestType_getRequiredSignUpInformation,
		PMServerRequestType_signUpModel,
		PMServerRequestType_getCitiesForSignupState,
		PMServerRequestType_getModelTests,
		PMServerRequestType_saveModelTests,
		PMServerRequestType_saveModelFeedback,
		PMServerRequestType_forgotPassword,
		PMServerRequestType_addOneSignalToken,
		PMServerRequestType_removeOneSignalToken,
		PMServerRequestType_getOnlinePlatforms,
		PMServerRequestType_saveModelRating,
		PMServerRequestType_getCustomLabels,
		PMServerRequestType_getModelFeedback,
		PMServerRequestType_getW9Form,
		PMServerRequestType_getW9Form2,
		PMServerRequestType_saveW9Form,
		PMServerRequestType_saveUserAgreement,
		PMServerRequestType_deleteRecapPhotos
	}
	
	/**
	 * Created in onPreExecute only when it is null and progress was requested. It is reset to null
	 * only when onPostExecute dismisses it.
	 */
	private CustomDialog mLoadingDialog;

	private Context mContext;
	/**
	 * Sent as the POST body: either as the raw entity or as the "androidData" part of a multipart
	 * upload. GET requests never send it.
	 */
	private JSONObject mRawData = null;
	/**
	 * Holds what was last passed to onRequestCompleted. It is null before the task finishes, after
	 * a timeout, or when the body could not be parsed.
	 */
	private JSONObject mResponse;

	private ServerRequestCall mServerCall;
	private URLBuilder mUrlBuilder;
	private ServerRequestHandler mRequestHandler;
	
	/**
	 * Set by post or get just before the task starts and read in onPreExecute.
	 */
	private boolean mShowProgress;
	/**
	 * Used only for the four upload request types, and only when it is non-null. Otherwise those
	 * types fall back to a plain JSON string body.
	 */
	MultipartEntity multipartEntity;
        
    /** Site urls for api calls **/
    public static  String mApiURL = "https://www.talentapp.example/restfull.php";
    public static final String IMAGE_BASE_URL = "http://app.talentapp.example/uploaded_files/report_document/";
    public static final String UPLOADED_FILES_URL = "http://talentapp.example/uploaded_files/";


    public static final String NEW_VERSION_URL = "https://www.talentapp.example/mobileapps.php";

    /** The path of one of the addresses above on the server that mApiURL names, so that one setting reaches them all. */
    public static String onApiHost(String address) {
        // Keeps only the path of address and takes the scheme, host and port from mApiURL. For
        // example, a path of /uploaded_files/a.jpg ends up at that path on the API host. Any query
        // or fragment of address is dropped.
        try {
            return new java.net.URL(new java.net.URL(mApiURL), new java.net.URL(address).getPath()).toString();
        } catch (java.net.MalformedURLException e) {
            // Also reached when mApiURL itself is malformed. In both cases the input address is
            // returned unchanged.
            return address;
        }
    }

	HttpEntity httpEntity;
	
	/**
	 * Creates the request, which is then executed by {@link #post(boolean)} or {@link #get(boolean)}.
	 * 
	 * 
	 * @param serverRequestType
	 *            : One of the possible server request types.
	 * @param context
	 *            : the context i.e an {@link Activity} context.
	 * @param serverRequestHandler
	 *            : receives the result of the request.
	 */
	public ServerRequest(ServerRequestCall serverRequestType, Context context, ServerRequestHandler serverRequestHandler) {
		// Starts with an empty body so that addParametersToBody and the POST entity always have an
		// object.
		mRawData = new JSONObject();
		setmUrlBuilder(new URLBuilder(mApiURL + getServerRequestName(serverRequestType)));
		setmServerCall(serverRequestType);
		mRequestHandler = serverRequestHandler;
		mContext = context;

		// Login and sign-up calls go without a token. Every other call adds one, with an empty
		// value if no token was saved, since the "" default is non-null and URLBuilder accepts it.
		if (mServerCall != ServerRequestCall.PMServerRequestType_Login
                && mServerCall != ServerRequestCall.PMServerRequestType_getRequiredSignUpInformation
                && mServerCall != ServerRequestCall.PMServerRequestType_getCitiesForSignupState
                && mServerCall != ServerRequestCall.PMServerRequestType_signUpModel) {
			getmUrlBuilder().add("token", PreferenceUtils.getPreferenceValue(mContext, "pref_token", ""));
		}
	}

    /**
     * A null key or value is silently dropped by URLBuilder.add. Reusing a key, including "token",
     * replaces its earlier value.
     */
    public void addParametersToUrl(String key, String value) {
        getmUrlBuilder().add(key, value);
    }

    public Context getContext(){
		return mContext;
	}
	
	/**
	 * org.json's put removes the key when the value is null. A JSONException, for example on a
	 * non-finite double, is printed and the field is skipped.
	 */
	public void addParametersToBody(String key, Object object) {
		// Guards against an earlier setmRawData(null).
		if(getmRawData() == null){
			setmRawData(new JSONObject());
		}
		
		try {
			getmRawData().put(key, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a path that begins with "/" and is appended directly to mApiURL. For example, Login
	 * yields mApiURL + "/api/users/login".
	 */
	public static String getServerRequestName(ServerRequestCall serverCall) {
		String serverRequestName = null;

		switch (serverCall) {
		case PMServerRequestType_Login:{
			serverRequestName = "/api/users/login";
			break;}
		case PMServerRequestType_EventsList:{
			serverRequestName ="/api/userEvent/checkinevents";
			break;}
		case PMServerRequestType_UpcomingEventList:{
			serverRequestName = "/api/userEvent/modelupcomingevents";
			break;}
		case PMServerRequestType_EventCheckIn:{
			serverRequestName = "/api/userEvent/checkin";
			break;}
		case PMServerRequestType_EventCheckOut:{
			serverRequestName = "/api/userEvent/checkout";
			break;}
		case PMServerRequestType_RecapEvent:{
			serverRequestName = "/api/userEvent/recapEvent";
			break;}
		case PMServerRequestType_EventSendRecaps:{
			serverRequestName = "/api/userEvent/recapEventSave";
			break;}
		case PMServerRequestType_ModelOpportunities:{
			serverRequestName = "/api/userEvent/getModelOpportunities";
			break;}
		case PMServerRequestType_ModelProfileData:{
			serverRequestName = "/api/userEvent/getModelProfileData";
			break;}
		case PMServerRequestType_States:{
			serverRequestName = "/api/userEvent/getCitiesForState";
			break;}
		case PMServerRequestType_SaveProfileData:{
			serverRequestName = "/api/userEvent/saveModelProfileData";
			break;}
		case PMServerRequestType_CheckIfProfileUrlIsAvailablel:{
			serverRequestName = "/api/userEvent/checkIfProfileUrlIsAvailable";
			break;}
		case PMServerRequestType_saveModelOpportunitySelection:{
			serverRequestName = "/api/userEvent/saveModelOpportunitySelection";
			break;}
		case PMServerREquestType_saveModelUploadedImages:{
			serverRequestName = "/api/userEvent/saveModelUploadedImages";
			break;}
		case PMServerRequestType_SaveModelConfirmationSelection:{
			serverRequestName = "/api/userEvent/saveModelConfirmationSelection";
			break;}
		case PMServerRequestType_saveModelAccountUploadedPhotos:{
			serverRequestName = "/api/userEvent/saveModelAccountUploadedPhotos";
			break;}
		case PMServerRequestType_mobileAppsLatestVersion:{
			serverRequestName = "/api/userEvent/mobileAppsLatestVersion";
			break;}
		case PMServerRequestType_getRequiredSignUpInformation:{
			serverRequestName = "/api/users/getRequiredSignUpInformation";
			break;}
		case PMServerRequestType_signUpModel:
			serverRequestName = "/api/users/signUpModel";
			break;
		case PMServerRequestType_getCitiesForSignupState:
			serverRequestName = "/api/users/getCitiesForSignUp";
			break;
		case PMServerRequestType_getModelTests:
			serverRequestName = "/api/userEvent/modelTests";
			break;
		case PMServerRequestType_saveModelTests:
			serverRequestName = "/api/userEvent/saveModelTests";
			break;
		case PMServerRequestType_saveModelFeedback:
			serverRequestName = "/api/userEvent/saveModelFeedback";
			break;
		case PMServerRequestType_forgotPassword:
			serverRequestName = "/api/users/forgotpassword";
			break;
		case PMServerRequestType_addOneSignalToken:
			serverRequestName = "/api/userEvent/addPushNotificationToken";
			break;
		case PMServerRequestType_removeOneSignalToken:
			serverRequestName = "/api/userEvent/removePushNotificationToken";
			break;
		case PMServerRequestType_getOnlinePlatforms:
			serverRequestName = "/api/userEvent/getPlatforms";
			break;
		case PMServerRequestType_saveModelRating:
			serverRequestName = "/api/userEvent/saveModelRating";
			break;
		case PMServerRequestType_getCustomLabels:
			serverRequestName = "/api/userEvent/getCustomLabels";
			break;
		case PMServerRequestType_getModelFeedback:
			serverRequestName = "/api/userEvent/getModelFeedback";
			break;
		case PMServerRequestType_getW9Form:
			serverRequestName = "/api/userEvent/getUserAgreementAndWorkForm";
			break;
		case PMServerRequestType_getW9Form2:
			serverRequestName = "/api/userEvent/getUserAgreementAndWorkForm2";
			break;
		case PMServerRequestType_saveW9Form:
			serverRequestName = "/api/userEvent/saveWorkForm";
			break;
		case PMServerRequestType_saveUserAgreement:
			serverRequestName = "/api/userEvent/saveUserAgreement";
			break;
		case PMServerRequestType_deleteRecapPhotos:
			serverRequestName = "/api/userEvent/deleteRecapPhotos";
			break;
		// Reached by ThumbImage and Custom, which leaves the result null.
		default:
			break;
		}
		
		return serverRequestName;
	}
	/**
	 * Starts the server request.
	 */
	public void post(boolean showProgress) {
		mShowProgress = showProgress;
		// A new task is created for each call because an AsyncTask instance can be executed only
		// once.
		AsyncRequest request = new AsyncRequest();
		// The argument selects the POST branch in doInBackground.
		request.execute("post");
	}
	
	/**
	 * Starts the server request.
	 */
	public void get(boolean showProgress) {
		mShowProgress = showProgress;
		AsyncRequest request = new AsyncRequest();
		// Selects the GET branch, which sends only the URL and its query parameters.
		request.execute("get");
	}

	/**
	 * Returns the response body as text, the marker "timeout" for a socket timeout, or null for
	 * any other failure. onPostExecute turns these into handler calls.
	 */
	private class AsyncRequest extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without a context no dialog is shown, and the request still runs.
			if (mContext != null) {
				try {

					// An existing dialog is reused rather than stacked. A request without progress
					// dismisses a dialog left over from an earlier run, but keeps the reference.
					if (mLoadingDialog == null && mShowProgress) {
						mLoadingDialog = new CustomDialog(mContext);
						mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						mLoadingDialog.setContentView(R.layout.dialog_loading);
						mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
						mLoadingDialog.setCancelable(false);
						mLoadingDialog.show();
					}
					else if (mLoadingDialog != null && !mShowProgress) {
						mLoadingDialog.dismiss();
					}
				} catch (WindowManager.BadTokenException btex) {
					btex.printStackTrace();
				}
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
	        String result = null;

	        // Any value other than "post" or "get" leaves result null, which ends as
	        // onRequestCompleted(null).
	        if (params[0].equals("post")) {
	        	try {

                    HttpPost httpPost;
                    // Upload requests send the JSON body as an "androidData" part of the multipart entity
                    if((mServerCall == ServerRequestCall.PMServerRequestType_EventSendRecaps
                            ||mServerCall == ServerRequestCall.PMServerREquestType_saveModelUploadedImages
                            || mServerCall == ServerRequestCall.PMServerRequestType_saveModelAccountUploadedPhotos
                            || mServerCall == ServerRequestCall.PMServerRequestType_signUpModel)
                            && multipartEntity != null){
                        httpPost = new HttpPost(getmUrlBuilder().getEncodedURL());
                        // The body is serialized here, at send time, so fields added after
                        // setMultipartEntity but before post are still included.
                        multipartEntity.addPart("androidData", new StringBody(mRawData.toString(), "application/json", Charset.forName("UTF-8")));
                        httpPost.setEntity(multipartEntity);
                    }else{
                        if (mServerCall == ServerRequestCall.PMServerRequestType_getModelTests) {

                            httpPost = new HttpPost(getmUrlBuilder().getEncodedURL());
                            StringEntity entity = new StringEntity(getmRawData().toString(), "UTF-8");
                            httpPost.setEntity(entity);
                        } else {
                            httpPost = new HttpPost(getmUrlBuilder().getEncodedURL());

                            // The JSON text is the entire request body, encoded as UTF-8.
                            StringEntity entity = new StringEntity(getmRawData().toString(), "UTF-8");
                            httpPost.setEntity(entity);
                        }
                    }
		        	// 1. create HttpClient, with the same 30 s timeouts as a GET

		            DefaultHttpClient httpclient = newHttpClient();


                    // 3. execute POST request to the given URL

                    HttpResponse httpResponse = httpclient.execute(httpPost);

                    // 4. receive response as inputStream
		            inputStream = httpResponse.getEntity().getContent();

		            // 5. convert inputstream to string
		            if(inputStream != null)
                        result = convertInputStreamToString(inputStream);
		            else
		                result = null;

		        } catch (UnsupportedEncodingException e) {
	            	e.printStackTrace();
	            	result = null;
	            } catch (ClientProtocolException e) {
	            	e.printStackTrace();
	            	result = null;
	            } catch (IOException e) {
	            	e.printStackTrace();
	                // A socket timeout becomes the "timeout" marker, the same as in the GET
	                // branch. Every other I/O failure yields null.
	                result = e instanceof SocketTimeoutException ? "timeout" : null;
	            }
	        } else if (params[0].equals("get")) {
	        	// Query parameters, including the token, reach the server only through
	        	// getEncodedURL, because GET has no body.
	        	HttpGet httpget = new HttpGet(getmUrlBuilder().getEncodedURL()); 

	        	DefaultHttpClient httpclient = newHttpClient();
	        	try {

		            // 3. execute GET request to the given URL
		            HttpResponse httpResponse = httpclient.execute(httpget);

		            // 4. receive response as inputStream
		            inputStream = httpResponse.getEntity().getContent();

		            // 5. convert inputstream to string
		            if(inputStream != null)
		                result = convertInputStreamToString(inputStream);
		            else
		                result = null;

		        } catch (ClientProtocolException e) {
	            	e.printStackTrace();
	            	result = null;
	            } catch (IOException e) {
	            	e.printStackTrace();
	            	// Only SocketTimeoutException becomes "timeout". Every other failure yields
	            	// null, so the handler sees onRequestCompleted(null) instead
	            	// of onRequestTimeout.
	            	if(e instanceof SocketTimeoutException){
	            		result = "timeout";
	            	}else{
	            		result = null;
	            	}
	            }
	        }
			return result;
		}

        @Override
		protected void onPostExecute(String result) {
			// When the dialog is not dismissed here, mLoadingDialog keeps its value, and the next
			// onPreExecute with progress reuses it instead of creating a new one.
			if (mLoadingDialog != null 
			&& mLoadingDialog.isShowing() && mLoadingDialog.isAttached()) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		    
			// Only a timeout sets error, which skips onRequestCompleted. A null result or
			// unparseable JSON still calls onRequestCompleted, with null.
			mResponse = null;
			// Only a timeout sets this flag. It suppresses the onRequestCompleted call at the end.
			boolean error = false;
			if (result != null) {
				if (result.equals("timeout")) {
					error = true;
					mRequestHandler.onRequestTimeout();
				}
				else {
					try {
						// A body that is not a JSON object, such as an empty string, throws and
						// leaves mResponse null.
						mResponse = new JSONObject(result);
					} catch (JSONException e) {
						mResponse = null;
						e.printStackTrace();
					}
				}
			}

			if (mResponse != null) {
				try {

					
					// optString returns "" when the key is missing and renders a boolean false as
					// "false", so both the string and the boolean form match.
					if (mResponse.optString("success").equals("false")) {

						// These defaults apply when "data" lacks the keys. A missing or non-object
						// "data" makes getJSONObject throw, which is handled by the catch below.
						String errorCode = "422";
						String message = "Invalid server response";
						if (mResponse.getJSONObject("data").has("errorCode")) {
							errorCode = mResponse.getJSONObject("data").getString("errorCode");
						}
						if (mResponse.getJSONObject("data").has("message")) {
							message = mResponse.getJSONObject("data").getString("message");
						}
						// Only 401 gets special handling. Other error codes reach the handler
						// unchanged.
						if (errorCode.equals("401")) {
							// The cast requires an Activity context. Returning here skips
							// onRequestCompleted entirely.
							if(mContext != null && ( (Activity)mContext).isFinishing()){
								return;
							}

							//show a dialog
							if(mContext != null){
                                // show() does not block, so execution continues and
                                // onRequestCompleted still receives the 401 response.
                                new AlertDialog.Builder(mContext)
                                        .setTitle("Logged out")
                                        .setMessage(Html.fromHtml(message))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Runs on the button press: removes the push token,
                                                // clears the saved login data, opens LoginActivity,
                                                // cancels the notification with id 255, and finishes
                                                // the current Activity.
                                                LoginController.getStaticInstance(mContext).removeOneSignalToken();
                                                LoginController.getStaticInstance(mContext).deleteLoginDataFromSharedPreferences();
                                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                                NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.cancel(255);
                                                if(mContext instanceof Activity && !((Activity)mContext).isFinishing())
                                                    ((Activity)mContext).finish();
                                            }
                                        }).setCancelable(false).create().show();
                            }
						}
					}
				}
				catch (JSONException e) {
					// Replaces the response with a uniform error object. For example,
					// {"success":"false","message":"Bad"} with no "data" becomes
					// {"success":"false","data":{"errorCode":500,"message":"Bad"}}.
					JSONObject errorJson = new JSONObject();
					try {
						JSONObject dataNode = new JSONObject();
						dataNode.put("errorCode", 500);
						// If the top-level "message" is also missing, getString throws. The catch
						// below then leaves errorJson with no keys, and that empty object is
						// passed to the handler.
						Spanned message = Html.fromHtml(mResponse.getString("message"));
						String finalMessage = null;
						if(message != null){
							 finalMessage = message.toString();
						}
						dataNode.put("message", finalMessage==null || finalMessage.length() == 0 ? "Invalid server response" : finalMessage);
						errorJson.put("success", "false");
						errorJson.put("data", dataNode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					mResponse = errorJson;
				}
			}
			// Reached for success, for server errors, for unparseable bodies and for network
			// failures.
			if (!error) {
				mRequestHandler.onRequestCompleted(mResponse);
			}
		}
		
		/**
		 * Both the connect timeout and the read timeout are 30000 ms. An expired read surfaces as
		 * the SocketTimeoutException handled above.
		 */
		private DefaultHttpClient newHttpClient() {
	        	int timeoutConnection = 30000;
	        	int timeoutSocket = 30000;

	        	HttpParams httpParameters = new BasicHttpParams();
	        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	        	return new DefaultHttpClient(httpParameters);
		}

		/**
		 * readLine strips line terminators, and the lines are joined with nothing between them, so
		 * "a\nb" becomes "ab". The platform default charset decodes the bytes.
		 */
		private String convertInputStreamToString(InputStream inputStream) throws IOException {
	        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
	        String line = "";
	        String result = "";
	        while((line = bufferedReader.readLine()) != null)
	            result += line;

	        // Closing the stream releases the response content once it has been fully read.
	        inputStream.close();
	        return result;
		}
	}

	public JSONObject getmRawData() {
		return mRawData;
	}
	public void setmRawData(JSONObject mRawData) {
		this.mRawData = mRawData;
	}
	/**
	 * Read this after a callback. The task overwrites it on each run.
	 */
	public JSONObject getmResponse() {
		return mResponse;
	}
	public void setmResponse(JSONObject mResponse) {
		this.mResponse = mResponse;
	}
	public ServerRequestCall getmServerCall() {
		return mServerCall;
	}
	public void setmServerCall(ServerRequestCall mServerCall) {
		this.mServerCall = mServerCall;
	}
	public URLBuilder getmUrlBuilder() {
		return mUrlBuilder;
	}
	public void setmUrlBuilder(URLBuilder mUrlBuilder) {
		this.mUrlBuilder = mUrlBuilder;
	}

    /**
     * Must be called before post. It only takes effect for the four upload request types.
     */
    public void setMultipartEntity(MultipartEntity multipartEntity) {
        this.multipartEntity = multipartEntity;
    }
    /**
     * Returns null when no dialog was requested, or after onPostExecute has dismissed it.
     */
    public Dialog getLoadingDialog() {
		return mLoadingDialog;
	}
}
