/*
 * Loads one remote image for an event or a profile, using a PushModels folder on external storage
 * as a cache. onPreExecute runs on the UI thread, checks which cached files exist and records a
 * status code. doInBackground reads that code to decode, crop-resize, download and save as needed,
 * and onPostExecute passes the resulting bitmap, or null, to the completion handler. Resized
 * copies are stored beside the original under a name carrying the target size, so when resizing is
 * on, setSize must be called before execute.
 */
package com.quaviren.pushmodels.controllers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import models.EventsModel;
import models.PMModelProfile;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloadController extends AsyncTask<Integer, Integer, Bitmap> {

	/*
	 * Loads an image from local storage, or downloads it from the server and caches it.
	 * Task status:
	 * 0 - resized copy is cached, load it
	 * 1 - only the original is cached, resize it, save and return the resized copy
	 * 2 - nothing is cached, download, save original and resized copy, return the resized copy
	 * 3 - original is cached, load it
	 * 4 - original is not cached, download, save and return it
	 */
	
	private ImageDownloadCompletionHandler mHandler;
	private boolean mResize;
	/**
	 * mResizedFileName stays empty until setSize runs with resizing on.
	 */
	private String mServerFilePath,mOriginalFileName,mResizedFileName;
	private File mDirectory;
	private EventsModel mEventsModel;
	private PMModelProfile mProfileModel;
	/**
	 * mTaskStatus is written in onPreExecute and read in doInBackground; it holds one of the codes
	 * 0 to 4 listed above.
	 */
	private int mWidth, mHeight, mTaskStatus;
	
	/**
	 * The cache folder is created if missing. With a null model no field is set.
	 */
	public ImageDownloadController(EventsModel model, boolean resize, ImageDownloadCompletionHandler handler){
		
		if (model != null){
			
			this.mEventsModel = model;
			mResize = resize;
			mHandler = handler;
			mServerFilePath = mEventsModel.customer_image_url();
			// Takes the text after the last slash, so .../img/photo.jpg gives photo.jpg; a URL
			// without a slash is used whole, because lastIndexOf returns -1.
			mOriginalFileName = mServerFilePath.substring(mServerFilePath.lastIndexOf("/")+1);
			mResizedFileName = "";
			mDirectory = new File(Environment.getExternalStorageDirectory()+"/PushModels/");
			
			if (!mDirectory.exists()){
				mDirectory.mkdirs();
			}
			
		}
	}
	
	public ImageDownloadController(PMModelProfile model, boolean resize, ImageDownloadCompletionHandler handler){
		
		this.mProfileModel = model;
		mResize = resize;
		mHandler = handler;
		
		mServerFilePath = mProfileModel.getProfileHeadshot();
		mOriginalFileName = mServerFilePath.substring(mServerFilePath.lastIndexOf("/")+1);
		mResizedFileName = "";
		mDirectory = new File(Environment.getExternalStorageDirectory()+"/PushModels/");
		
		if (!mDirectory.exists()){
			mDirectory.mkdirs();
		}
	}
	
	/**
	 * Ignored unless resizing was requested. For photo.jpg at 200 by 300, the cache name becomes
	 * photo_200_300.jpg.
	 */
	public void setSize(int width, int height){
		
		if (mResize){
			mWidth = width;
			mHeight = height;
			
			mResizedFileName = FilenameUtils.removeExtension(mOriginalFileName)+"_"+mWidth+"_"+mHeight+"."+FilenameUtils.getExtension(mOriginalFileName);
		}
	}
	
	@Override
	protected void onPreExecute(){
		
		// A cached resized copy is preferred, then the cached original, and only then a download.
		if (mResize){
			
			File resizedFile = new File(mDirectory, mResizedFileName);
			
			if (resizedFile.exists()){
				mTaskStatus = 0;
			} else {
				File originalFile = new File(mDirectory, mOriginalFileName);
				if (originalFile.exists()){
					mTaskStatus = 1;
				} else {
					mTaskStatus = 2;
				}
			}
		} else {
			
			File theFile = null;
			
			if (mOriginalFileName != null){
				theFile = new File(mDirectory, mOriginalFileName);
			}
			
			if (theFile != null && theFile.exists()){
				mTaskStatus = 3;
			} else {
				mTaskStatus = 4;
			}		
		}
	}
	
	@Override
	protected Bitmap doInBackground(Integer... params) {

		switch (mTaskStatus) {
		case 0:
			
			return BitmapFactory.decodeFile(mDirectory.getAbsolutePath() + "/" + mResizedFileName);
			
		case 1:
			
			Bitmap bitmap = BitmapFactory.decodeFile(mDirectory.getAbsolutePath() + "/" + mOriginalFileName);
			// extractThumbnail scales and center-crops to exactly mWidth by mHeight, and the
			// result is then cached under the resized name.
			Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap, mWidth, mHeight);
			
			File savePath = new File(mDirectory, mResizedFileName);
			saveImageToDisk(resizedBitmap, savePath);
			
			return resizedBitmap;
			
		case 2:

			if (mOriginalFileName != null){
				
				Bitmap requestedBitmap = downloadRequest(mServerFilePath);
				Bitmap requestedResizedBitmap = ThumbnailUtils.extractThumbnail(requestedBitmap, mWidth, mHeight);
				
				File requestedOriginalFile = new File(mDirectory,mOriginalFileName);
				File requestedResizedFile = new File(mDirectory,mResizedFileName);
				
				// Both the original and the resized copy are saved, so a later task for another
				// size can start from the cached original.
				saveImageToDisk(requestedBitmap, requestedOriginalFile);
				saveImageToDisk(requestedResizedBitmap, requestedResizedFile);
				return requestedResizedBitmap;
			}
			
			return null;
		case 3:
			
			return BitmapFactory.decodeFile(mDirectory.getAbsolutePath() + "/" + mOriginalFileName);
			
		case 4:
			
			if (mOriginalFileName != null){
				Bitmap requestedBitmap = downloadRequest(mServerFilePath);
				File savePathOriginal = new File(mDirectory,mOriginalFileName);
				saveImageToDisk(requestedBitmap,savePathOriginal);
				return requestedBitmap;
			}
			return null;
		default:
			break;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap){
		mHandler.onImageStatusReceived(bitmap);
		
	}


	/**
	 * Writes img as JPEG at quality 100 whatever the file extension; a null bitmap writes nothing,
	 * and write errors are printed, not thrown.
	 */
	private void saveImageToDisk(Bitmap img, File dir){
		
		if (img != null) {
			try {
				FileOutputStream out = new FileOutputStream(dir);
				img.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} 
	}

	/**
	 * Fetches url with a new HTTP client and decodes the body. A null url, a null body stream, or
	 * an I/O or protocol error returns null.
	 */
	private Bitmap downloadRequest(String url){
		
		if (url == null)
			return null;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			InputStream imageInputStream = entity.getContent();
			
			if (imageInputStream != null){
				Bitmap bitMap = BitmapFactory.decodeStream(imageInputStream);
				imageInputStream.close();
				return bitMap;
			} else {
				return null;
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The client is created per call, so its connection manager is shut down on every exit
			// path.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Receives the loaded bitmap on the UI thread, or null when nothing could be loaded.
	 */
	public interface ImageDownloadCompletionHandler {
		public void onImageStatusReceived(Bitmap imageBitmap);
	}
}
