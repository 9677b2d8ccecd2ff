/*
 * Describes one image, either a local one held as a Uri or a server one held as a URL string. The
 * constructor chosen sets the type and only the matching field, leaving the other null. The
 * loading and receipt flags and the Context start unset and are set by callers.
 */
package models;

import android.content.Context;
import android.net.Uri;

public class ImageModel {

	public enum ImageType{
		ImageType_fromServer,
		ImageType_local
	};
	
	ImageType type;
	Uri uri;
	String url;
	Context context;
	private boolean isReceipt;
	
	boolean loading;

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public ImageModel(Uri u){
		this.uri = u;
		this.type = ImageType.ImageType_local;
	}

	public ImageModel(String u){
		this.url = u;
		this.type = ImageType.ImageType_fromServer;
	}
	
	
	public Uri getUri() {
		return uri;
	}
	
	public String getUrl() {
		return url;
	}
	
	public ImageType getType() {
		return type;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setType(ImageType type) {
		this.type = type;
	}

	public boolean isReceipt() {
		return isReceipt;
	}

	public void setReceipt(boolean isReceipt) {
		this.isReceipt = isReceipt;
	}
	
}
