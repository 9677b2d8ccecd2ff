/*
 * Loads a remote image in the background, keeping a disk cache in a PushModels folder on external
 * storage and optionally making a thumbnail of a requested size. The constructor takes the image
 * URL from a profile or event model and derives the cached file name from it; setSize adds the
 * resized file name. onPreExecute checks which cached files exist and records a status code.
 * doInBackground then decodes, crops, downloads and saves according to that code, and
 * onPostExecute hands the bitmap, or null, to the handler on the main thread.
 */
package controllers;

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
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloadController extends AsyncTask<Integer, Integer, Bitmap> {
	
	
	private boolean mResize;
	private int mWidth, mHeight;
	
	private EventsModel mEventsModel;
	private PMModelProfile mProfileModel;
	
	/**
	 * Status codes: 0 means the resized copy is cached, 1 only the original is cached, 2 nothing
	 * is cached with resizing on, 3 the original is cached without resizing, and 4 nothing is
	 * cached without resizing.
	 */
	private int mTaskStatus;
	private String mServerFilePath, mOriginalFileName, mResizedFileName;
	
	private File mDirectory;
	
	private ImageDownloadCompletionHandler mHandler;

	public interface ImageDownloadCompletionHandler {
		public void onImageStatusReceived(Bitmap processedBitmap);
	}
	public ImageDownloadController(PMModelProfile model, boolean resize, ImageDownloadCompletionHandler handler) {
		
		mProfileModel = model;
		mResize = resize;
		mHandler = handler;
		mServerFilePath = mProfileModel.getProfileHeadshot();
		// The name is everything after the last slash, so a URL ending in /img/photo.jpg is cached
		// as photo.jpg.
		mOriginalFileName = mServerFilePath.substring(mServerFilePath.lastIndexOf("/")+1);
		mResizedFileName = "";
		mDirectory = new File(Environment.getExternalStorageDirectory() + "/PushModels/");
		if (!mDirectory.exists()) {
			mDirectory.mkdirs();
		}
	}
	
	public ImageDownloadController(EventsModel model, boolean resize, ImageDownloadCompletionHandler handler) {
		// With a null model, every field stays unset.
		if(model == null) return;
		mEventsModel = model;
		mResize = resize;
		mHandler = handler;
		mServerFilePath = mEventsModel.customer_image_url();
		mOriginalFileName = mServerFilePath.substring(mServerFilePath.lastIndexOf("/")+1);
		mResizedFileName = "";
		mDirectory = new File(Environment.getExternalStorageDirectory() + "/PushModels/");
		if (!mDirectory.exists()) {
			mDirectory.mkdirs();
		}
	}
	
	public void setSize(int width, int height){
		// Ignored when resizing is off. Call this before execute, so that onPreExecute looks up
		// the right resized name.
		if(!mResize) return;
		
		mWidth = width;
		mHeight = height;
		
		// For photo.jpg at 200 by 150, the resized name is photo_200_150.jpg.
		mResizedFileName = FilenameUtils.removeExtension(mOriginalFileName) + "_" + String.valueOf(mWidth) + "_" + String.valueOf(mHeight) + "." + FilenameUtils.getExtension(mOriginalFileName);
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the main thread, so these file checks finish before the background work starts.
		if(mResize){
			File resized = new File(mDirectory,mResizedFileName);
			if(resized.exists()){
				//Resized File Exists
				this.mTaskStatus = 0;
			}else{
				
				File resource = new File(mDirectory, mOriginalFileName);
				if(resource.exists()){
					//Original File Exists
					this.mTaskStatus = 1;
				}else{
					//No file exists on disk
					this.mTaskStatus = 2;
				}
			}
		}else{
			File resource = null;
			if(this.mOriginalFileName != null){
				resource = new File(mDirectory, mOriginalFileName);
			}
			
			if(resource != null && resource.exists()){
				//Exists
				this.mTaskStatus  = 3;
			}else{
				//Does not exist
				this.mTaskStatus = 4;
			}
		}

	}
	
	@Override
	protected Bitmap doInBackground(Integer... params) {
		
		
		switch (this.mTaskStatus) {
		
		case 0: //Resized File Exists
			 return BitmapFactory.decodeFile(mDirectory.getAbsolutePath()+"/"+mResizedFileName);
		case 1: // Original File Exists
			// extractThumbnail scales and center-crops the cached original to the requested size;
			// saving the result lets later runs take status 0.
			Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(mDirectory.getAbsolutePath()+"/"+mOriginalFileName), mWidth, mHeight);
			saveImageToDisk(ThumbImage, new File(mDirectory,mResizedFileName));
			return ThumbImage;
		case 2: // No File Exists on Disk
			if(this.mOriginalFileName != null){
			// Both the full image and its thumbnail are saved, so a later request for another size
			// can start from status 1.
			Bitmap fullImage = (downloadRequest(mServerFilePath));
			Bitmap thumbImage = ThumbnailUtils.extractThumbnail(fullImage, mWidth, mHeight);
			File resource = new File(mDirectory, mOriginalFileName);
			File resized = new File(mDirectory,mResizedFileName);
			saveImageToDisk(fullImage, resource);
			saveImageToDisk(thumbImage, resized);
			return thumbImage;
			}
			return null;
		case 3: //File Exists
			return BitmapFactory.decodeFile(mDirectory.getAbsolutePath()+"/"+mOriginalFileName);
		case 4: //No Original Exists on Disk
			if(this.mOriginalFileName != null){
				Bitmap fullImage = (downloadRequest(mServerFilePath));
				File resource = new File(mDirectory, mOriginalFileName);
				saveImageToDisk(fullImage, resource);
				return fullImage;
			}
			return null;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		mHandler.onImageStatusReceived(result);
	}
	
	private void saveImageToDisk(Bitmap image, File resource){
		// A null bitmap, such as the result of a failed download, is not written.
		if(image == null) return;
		try {

			
            FileOutputStream out = new FileOutputStream(resource);

            // Cached files are written as JPEG at quality 100, whatever the source format.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private Bitmap downloadRequest(String serverFilePath){
		
		if(serverFilePath == null) return null;
		
		
		// A new client is made for each download, and its connection manager is shut down in the
		// finally block whether decoding succeeded or not.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(serverFilePath);
		
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			InputStream is = httpResponse.getEntity().getContent();
			
			if (is != null) {
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} else {
				
				return null;
			}
		}catch (ClientProtocolException e) {
			// Network errors are logged and yield null, which then reaches the handler.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
			
	}

}
