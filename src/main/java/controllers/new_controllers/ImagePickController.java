package controllers.new_controllers;

import android.content.Context;

import com.sw926.imagefileselector.ImageFileSelector;

public class ImagePickController {
    private static ImagePickController ourInstance = new ImagePickController();
    private Context mContext;
    private ImageFileSelector mImageFileSelector;

    /**
     * Each call replaces the stored context, but the selector is built only once, from the
     * application context of the first call.
     */
    public static ImagePickController getInstance(Context context) {
        ourInstance.mContext = context;
        if(ourInstance.getmImageFileSelector() == null){
            ourInstance.mImageFileSelector = new ImageFileSelector(context.getApplicationContext());
        }
        return ourInstance;
    }

    private ImagePickController() {
    }

    public ImageFileSelector getmImageFileSelector() {
        return mImageFileSelector;
    }
}
