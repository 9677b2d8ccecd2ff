/*
 * Static helpers that prepare bitmaps and upload them. They scale a large bitmap down by a
 * whole-number divider, encode it as Base64 JPEG, load an image from a content URI, and post event
 * or profile photos as multipart parts through the project's ServerRequest or a Volley request.
 * Each ServerRequest upload reads the file, re-compresses it to JPEG and adds the saved token from
 * preferences. Event uploads report to the listener passed in; profile uploads report to a static
 * listener that setPhotoUploadListener must have set beforehand.
 */
package controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

import profile.ProfilePhoto;

import utils.PreferenceUtils;

public class ImageController {

	
	/**
	 * An instance flag with its own getter and setter; the static upload methods take their own
	 * isReceipt argument and do not read it.
	 */
	private boolean isReceipt;
	
	public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		if(image == null) {
			return image;
		}
		
		
	    int width = image.getWidth();
	    int height = image.getHeight();
	    
	    // An image with either side under 800 pixels is returned as it is, whatever maxSize is.
	    if(width < 800 || height < 800) {return image;}

	    // Integer division makes the divider a whole number. For 3000x2000 with maxSize 1000 the
	    // divider is 3, giving about 1000x667; for 2500x1000 it is 2, giving 1250x500.
	    int TargetDivider = Math.max(width,height)/ maxSize;
	    
	    // Already within maxSize, no scaling needed
	    if(TargetDivider == 0) {return image;}
	    
	    float targetWidth = (float)width/(float)TargetDivider;
	    float targetHeigth = (float)height/(float)TargetDivider;
	    
	    // Both factors come out as 1 divided by the divider, so the aspect ratio is kept.
	    float scaleWidth = (targetWidth / width);
	    float scaleHeigth = (targetHeigth / height);
	    
	    
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeigth);

		
		
		// Scales the full source rectangle through the matrix, with filtering turned off.
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
	    
	    
	}
	
	public static String getBitmapAsJpegBase64(Bitmap bitmap, int maxSize){
		// Resizes first, then writes JPEG at quality 40 and encodes it with the Base64 DEFAULT
		// flag, which inserts line breaks into the output.
		Bitmap image = getResizedBitmap(bitmap, maxSize);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		return Base64.encodeToString(bos.toByteArray(),Base64.DEFAULT).replace("\\", "").replace("\\", "").replace("\"[", "[").replace("]\"", "]");
	}
	
	public static Bitmap getImageFromLocalStorage(Context context, Uri contentUri, int maxSize, int compressRate){
		Bitmap image = null;
		InputStream is = null;
        try {
        	is = context.getContentResolver().openInputStream(contentUri);
        	
			// Decodes the full image, re-encodes it as JPEG at compressRate and decodes those
			// bytes again, so the returned bitmap carries the JPEG quality loss.
			Bitmap  bi = BitmapFactory.decodeStream(is);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bi.compress(Bitmap.CompressFormat.JPEG, compressRate, bos);
			
			byte[] arr = bos.toByteArray();
			
			image = BitmapFactory.decodeByteArray(arr, 0, arr.length);
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(is);
		}
		
		return image;
	} 
	
	/**
	 * Accepts null; a close error is printed and not rethrown, so the finally blocks that call
	 * this cannot throw from here.
	 */
	private static void closeQuietly(InputStream is) {
		if (is == null) return;
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void sendEventsImage(final Context context, final ArrayList<EventImage> images, UserEvent event, final OnSendEventsPicturesListener listener, boolean isReceipt){

		// Timeouts are ignored, so the listener hears nothing in that case.
		ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerREquestType_saveModelUploadedImages, context, new ServerRequest.ServerRequestHandler() {
			
			@Override
			public void onRequestTimeout() {
			}
			
			@Override
			public void onRequestCompleted(JSONObject result) {
				// A null result is reported to the listener as a connection failure.
				if(result == null){
					
					listener.onFailed("No Internet Connextion! result = null");
					return ;
				}
				
				Log.d("EventImageResult", result.toString());
				
				// optBoolean yields false when the key is missing, so such replies go to onFailed
				// with the reply's message, or an empty string.
				Boolean success = result.optBoolean("success");
				if (success == null) {
					listener.onFailed("No internet Connextion! success = false");
					return;
				}
				if (success) {
					listener.onSucces(result.optString("message"));
				}else {
					listener.onFailed(result.optString("message"));
				}
				
			}
		});
		
		MultipartEntity fileEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		// When images is null, nothing is posted and the listener is never called.
		if (images != null) {
			Log.d("ImageController", "images count:" + images.size());
			// Part names are numbered from 1 by list position. The counter advances even when an
			// image fails to load, so with three images and the second one missing, the parts are
			// upload_document1 and upload_document3.
			int counter = 1;
			for(EventImage image : images){
				
				
				InputStream is = null;
				try { 
					is = context.getContentResolver().openInputStream(Uri.fromFile(new File(image.getImageUrl())));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					BitmapFactory.decodeStream(is).compress(Bitmap.CompressFormat.JPEG, 50, bos);
					byte[] data = bos.toByteArray();
				
					ByteArrayBody sentImage = new ByteArrayBody(data, "image.jpg");
					
					fileEntity.addPart("upload_document"+counter, sentImage);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(is);
				}
				
				counter ++;
				

			}
			
			
			// Form fields are added after the files: the saved token, the event id, and isReceipt
			// as 1 or 0.
			request.addParametersToBody("token", PreferenceUtils.getPreferenceValue(context, "pref_token", ""));
			request.addParametersToBody("ue_id", event.getId());
			request.addParametersToBody("isReceipt", isReceipt ? "1": "0");
			request.setMultipartEntity(fileEntity);


			request.post(true);	
		}		
	}
	
	@SuppressWarnings("deprecation")
	public static void sendProfilePhoto(final Context context, ProfilePhoto profilePhoto){

		MultipartEntity fileEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelAccountUploadedPhotos, context, new ServerRequest.ServerRequestHandler() {

			@Override
			public void onRequestTimeout() { }

			@Override
			public void onRequestCompleted(JSONObject result) {
				// Only a successful reply reaches the static listener; a null reply or a failure
				// ends here without any callback.
				if(result == null) return;
				Boolean success = result.optBoolean("success");
				if (success == null) {
					return;
				}
				if (success) {
					photoUpload.onPhotoUploaded(success);
				}

			}
		});

		if (profilePhoto != null) {
			InputStream is = null;
			try { 
				is = context.getContentResolver().openInputStream(Uri.fromFile(profilePhoto.getPhotoFile()));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				BitmapFactory.decodeStream(is).compress(Bitmap.CompressFormat.JPEG, 50, bos);
				byte[] data = bos.toByteArray();
				ByteArrayBody sentImage = new ByteArrayBody(data, "image.jpg");
				fileEntity.addPart("user_image", sentImage);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(is);
			}

			request.addParametersToBody("token", PreferenceUtils.getPreferenceValue(context, "pref_token", ""));
			request.addParametersToBody("photoType",profilePhoto.getPhotoType());
			request.setMultipartEntity(fileEntity);
			request.post(true);	
		}		
	}
	
	public static void volleySendEventsImage(final Context context, final ArrayList<ImageModel> images, EventsModel event, boolean isReceipt, final ProgressDialog progressDialog){
		if(progressDialog != null) progressDialog.show();
		String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerREquestType_saveModelUploadedImages);
		
	}
	
	
	public static void volleySendProfilePhoto(final Context context, final ProfilePhoto profilePhoto, final ProgressDialog progressDialog){
		if(progressDialog != null) progressDialog.show();
		String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelAccountUploadedPhotos);
		// The dialog shown above is dismissed on both the response path and the error path.
		final UploadProfilePhotoRequest mRequest = new UploadProfilePhotoRequest(context, Request.Method.POST, url, profilePhoto, new Response.Listener() {

		    @Override
		    public void onResponse(Object response) {
		    	if(progressDialog != null) progressDialog.dismiss();
		    	if(response == null) return;
		    	if(!(response instanceof JSONObject))return;
				JSONObject result = (JSONObject) response;
				String success = result.optString("success");
				String message = result.optString("message");
				if (success.equalsIgnoreCase("true")) {
				}else if (success.equalsIgnoreCase("false")){
				}
		    }
		}, new Response.ErrorListener() {
			
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	if(progressDialog != null) progressDialog.dismiss();
		    }
		});
		VolleySingleton.getInstance(context).addToRequestQueue(mRequest);
	}
	
	public interface OnSendEventsPicturesListener {
		void onSucces(String message);
		void onFailed(String message);
	}

	/**
	 * The listener is static and shared by every caller, and the latest call replaces any earlier
	 * one.
	 */
	public static void setPhotoUploadListener(IPhotoUpload listener) {
		photoUpload = listener;
	}
	private static IPhotoUpload photoUpload;

	public interface IPhotoUpload {
		void onPhotoUploaded(Boolean success);
	}
	
	public boolean isReceipt() {
		return isReceipt;
	}

	public void setReceipt(boolean isReceipt) {
		this.isReceipt = isReceipt;
	}
	
}
