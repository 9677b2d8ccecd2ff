/*
 * Prepares images on the device and sends them to the server. Images read through the content
 * resolver are decoded, re-encoded as JPEG and either added to a multipart body or returned as
 * bitmaps; getResizedBitmap and getBitmapAsJpegBase64 instead produce a scaled bitmap or a Base64
 * JPEG string. sendEventsImage and sendProfilePhoto each build a ServerRequest whose handler logs
 * every outcome to Answers analytics. Event uploads report to a per-call
 * OnSendEventsPicturesListener, while profile uploads report success through the static
 * IPhotoUpload listener set by setPhotoUploadListener. volleySendProfilePhoto sends through the
 * Volley queue instead and manages an optional progress dialog.
 */
package com.quaviren.pushmodels.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import models.EventsModel;
import models.ImageModel;
import models.newmodels.events.EventImage;
import models.newmodels.events.UserEvent;

import networkApi.UploadProfilePhotoRequest;
import networkApi.VolleySingleton;

import networkUtils.ServerRequest;
import networkUtils.ServerRequest.ServerRequestCall;
import networkUtils.ServerRequest.ServerRequestHandler;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

import profile.ProfilePhoto;

import utils.PreferenceUtils;

public class ImageController {

	/**
	 * Per-instance flag; the static upload methods take their own isReceipt argument and do not
	 * read this field.
	 */
	private boolean isReceipt;
	public boolean isReceipt() {
		return isReceipt;
	}

	public void setReceipt(boolean isReceipt) {
		this.isReceipt = isReceipt;
	}

	
	
	/**
	 * Scales a bitmap down by a whole-number factor so its longer side approaches maxSize, keeping
	 * the aspect ratio; null input and images with either side under 800 pixels come back
	 * unchanged. For example, 1600x1200 with maxSize 800 gives ratio 2, a new size of 800x600 and
	 * scale factors of 0.5 in both directions.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		if (image == null)
			return image;

		int width = image.getWidth();
		int height = image.getHeight();

		if (width < 800 || height < 800) // resize only if both sides are at least 800
			return image;

		int maxDimention = Math.max(image.getWidth(), image.getHeight());
		// integer division, as the scale factor is a whole number
		float ratio = maxDimention / maxSize;
		float newWidth = width / ratio;
		float newHeight = height / ratio;

		// The scale factors are relative to the source size, which is what the matrix passed to
		// createBitmap expects.
		float scaleWidth = newWidth / image.getWidth();
		float scaleHeight = newHeight / image.getHeight();
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0,
				image.getWidth(), image.getHeight(), matrix, false);
		return resizedBitmap;
	}
	
	/**
	 * Encodes at JPEG quality 40 and Base64 with DEFAULT flags, which inserts line breaks. The
	 * compressed image is currentImageData after getResizedBitmap with the given size.
	 */
	public static String getBitmapAsJpegBase64(Bitmap currentImageData , int size){
		currentImageData = getResizedBitmap(currentImageData, size);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		currentImageData.compress(Bitmap.CompressFormat.JPEG, 40, stream);
		String encodedImage = Base64.encodeToString(stream.toByteArray(),
				Base64.DEFAULT);
		encodedImage = encodedImage.replace("\\", "");
		encodedImage = encodedImage.replace("\\", "");
		encodedImage = encodedImage.replace("\"[", "[");
		encodedImage = encodedImage.replace("]\"", "]");
		
		return encodedImage;
		
	}

	
	/**
	 * Returns the image at originalUri after one JPEG round trip at the given quality, so the
	 * bitmap carries that compression loss. Any failure, including a stream that does not decode
	 * to a bitmap, returns null instead of throwing.
	 */
	public static Bitmap getImageFromLocalStorage(Context ctx, Uri originalUri, int maxSize, int quality) {
		
		try {
			
			InputStream is = ctx.getContentResolver().openInputStream(originalUri);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Bitmap temp = BitmapFactory.decodeStream(is);
			// The stream is closed right after decoding, before the compression step that may
			// throw.
			closeQuietly(is);
			temp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			byte[] toReplace = stream.toByteArray();
			// Decoding the compressed bytes back gives a new bitmap built from the JPEG data
			// rather than from temp.
			Bitmap mCurrentImageData = BitmapFactory.decodeByteArray(
					toReplace, 0, toReplace.length);
			return mCurrentImageData;
			
		} catch (Exception e){
			return null;
		}
	
	}
	
	
	/**
	 * Shared by all callers. sendProfilePhoto calls it on a successful upload without a null
	 * check, so it must be set first; setting it again replaces the previous listener.
	 */
	private static IPhotoUpload photoUpload;

	public static void setPhotoUploadListener(IPhotoUpload listener){
		photoUpload = listener;
	}

	/**
	 * Closes a stream, treating null as nothing to close and printing any IOException instead of
	 * throwing it.
	 */
	static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface IPhotoUpload{
		public void onPhotoUploaded(Boolean isSuccess);
	}
	
	/**
	 * Uploads the images of an event as one multipart POST. The listener gets onSuccess with the
	 * raw response text, or onFailed with either a fixed no-connection message or the server's
	 * data.message. When images is null nothing is sent and the listener is never called.
	 */
	public static void sendEventsImage(Context ctx, ArrayList<EventImage> images, UserEvent event, final OnSendEventsPicturesListener listener, boolean isReceipt) {
		
		final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerREquestType_saveModelUploadedImages);
		
		ServerRequest request = new ServerRequest(ServerRequestCall.PMServerREquestType_saveModelUploadedImages, ctx, new ServerRequestHandler() {
			
			@Override
			public void onRequestCompleted(JSONObject result) {
				
				// A null result is treated as a lost connection for both analytics and the
				// listener.
				if (result == null){
					Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false - result is null"));
					listener.onFailed("No Internet Connection!");
				} else {
					
					Log.d("EventImageResult", result.toString());
					Boolean success = result.optBoolean("success");
					
					if (success == null) {
						Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false\n" + result));
						listener.onFailed("No internet Connection!");
					} else if (success) {
						Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "true"));
						listener.onSuccess(result.toString());
					} else {
						// A false success flag takes the message from the nested data object for
						// both the analytics entry and the listener.
						Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false\n" + result.optJSONObject("data").optString("message")));
						listener.onFailed(result.optJSONObject("data").optString("message"));
					}
					
				}
				
			}

			// A timeout logs the analytics event and reports onFailed to the listener.
			@Override
			public void onRequestTimeout() {
				// Timeouts report the same no-connection text as a null result.
				Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false - time out"));
				listener.onFailed("No Internet Connection!");
			}
		});

		MultipartEntity multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		if (images != null) {
			int index = 1;
			Log.d("ImageController", "images count:" + images.size());
			// Each image is re-encoded as JPEG at quality 50. A file that cannot be opened or
			// decoded is skipped, but index still advances, so part names keep list positions: if
			// the second of three images fails, the parts sent are upload_document1 and
			// upload_document3.
			for (EventImage o : images) {
				try {
					InputStream is = ctx.getContentResolver().openInputStream(Uri.fromFile(new File(o.getImageUrl())));
					ByteArrayOutputStream stream = new ByteArrayOutputStream();

					Bitmap temp = BitmapFactory.decodeStream(is);
					closeQuietly(is);
					temp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
					byte[] toReplace = stream.toByteArray();

					multiPart.addPart("upload_document" + index, new ByteArrayBody(toReplace, "image.jpg"));
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				index++;
			}
			
			// The form fields sent with the image parts are the stored token, the event id and
			// isReceipt as 1 or 0.
			request.addParametersToBody("token", PreferenceUtils.getPreferenceValue(ctx, "pref_token", ""));
			request.addParametersToBody("ue_id", event.getId());
			if (isReceipt) {
				request.addParametersToBody("isReceipt", "1");
			} else{
				request.addParametersToBody("isReceipt", "0");
			}
			request.setMultipartEntity(multiPart);
			request.post(true);
		}
	}
	
	/**
	 * Uploads one profile photo as the user_image part, with its photoType and the stored token.
	 * Only a successful response reaches the static IPhotoUpload listener; failures, null results
	 * and timeouts are logged to analytics alone, and a null photo sends nothing.
	 */
	public static void sendProfilePhoto(Context ctx, ProfilePhoto photo) {
		
		final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_saveModelAccountUploadedPhotos);
		MultipartEntity multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		final ServerRequest request = new ServerRequest(ServerRequestCall.PMServerRequestType_saveModelAccountUploadedPhotos, ctx, new ServerRequestHandler() {
			
			@Override
			public void onRequestCompleted(JSONObject result) {

				if (result != null) {
					
					Boolean success = result.optBoolean("success");
					
					if (success != null) {
						if (success) {
							photoUpload.onPhotoUploaded(success);
							Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "true"));
						} else {
							Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false\n" + result.optString("message")));
						}
					}
					
				} else {
					Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false - result is null"));
				}
			}

			@Override
			public void onRequestTimeout() {
				Answers.getInstance().logContentView(new ContentViewEvent().putContentName(url).putCustomAttribute("Success", "false - time out"));
			}
		});
		

		if (photo != null) {
			
			try {
				// The photo is read through the content resolver from its URI; a missing file or
				// an undecodable image skips the part, but the request is still posted.
				InputStream is = ctx.getContentResolver().openInputStream(photo.getPhotoUri());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				Bitmap temp = BitmapFactory.decodeStream(is);
				closeQuietly(is);
				temp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
				byte[] toReplace = stream.toByteArray();
				multiPart.addPart("user_image", new ByteArrayBody(toReplace, "image.jpg"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			request.addParametersToBody("token", PreferenceUtils.getPreferenceValue(ctx, "pref_token", ""));
			request.addParametersToBody("photoType", photo.getPhotoType());
			request.setMultipartEntity(multiPart);
			request.post(true);
		}
	}
	
	public static void volleySendEventsImage(Context ctx, ArrayList<ImageModel> images, EventsModel event, boolean isReceipt, final ProgressDialog progressDialog){
		
		if (progressDialog != null){
			progressDialog.show();
		}
		
		final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerREquestType_saveModelUploadedImages);
	
	}
	
	/**
	 * Shows the optional progress dialog, enqueues an UploadProfilePhotoRequest on the shared
	 * Volley queue, and dismisses the dialog when either a response or an error arrives.
	 */
	public static void volleySendProfilePhoto(Context ctx, ProfilePhoto photo, final ProgressDialog progressDialog){
		
		if (progressDialog != null){
			progressDialog.show();
		}
		
		final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequestCall.PMServerRequestType_saveModelAccountUploadedPhotos);
		
		UploadProfilePhotoRequest uploadRequest = new UploadProfilePhotoRequest(ctx, 1, url, photo, new Response.Listener() {

			@Override
			public void onResponse(Object result) {
				
				if (progressDialog != null){
					progressDialog.dismiss();
				}
			
				if (result != null && result instanceof JSONObject) {
					
					JSONObject response = (JSONObject) result;
					String success = response.optString("success");
					String message = response.optString("message");
					
					if (success.equalsIgnoreCase("true")) {
						
					}else if(success.equalsIgnoreCase("false")){
						
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
		VolleySingleton.getInstance(ctx).addToRequestQueue(uploadRequest);
		
	}

	
	/**
	 * Callback for sendEventsImage, called once a request completes or times out.
	 */
	public interface OnSendEventsPicturesListener{
		
		public void onSuccess(String result);
		public void onFailed(String result);
		
	}
	
}
