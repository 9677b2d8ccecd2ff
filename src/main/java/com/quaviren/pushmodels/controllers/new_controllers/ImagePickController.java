package com.quaviren.pushmodels.controllers.new_controllers;

import android.content.Context;

import com.sw926.imagefileselector.ImageFileSelector;

public class ImagePickController {

    private static ImagePickController ourInstance = new ImagePickController();
    private Context mContext;
    private ImageFileSelector mImageFileSelector;

    // Accessors
    public static ImagePickController getInstance(Context context) {
        // Each call replaces the stored context, but the selector is built only once, from the
        // application context of the first call.
        ourInstance.mContext = context;
        if (ourInstance.mImageFileSelector == null){
            ourInstance.mImageFileSelector = new ImageFileSelector(context.getApplicationContext());
        }
        return ourInstance;
    }

    public ImageFileSelector getmImageFileSelector() {
        return mImageFileSelector;
    }

    private ImagePickController() {
    }
}
