/*
 * Callback pair for an image picked from the gallery or taken with the camera.
 */
package com.quaviren.pushmodels.views.recaps;

import models.ImageModel;

public interface OnImageReceived {

    void onImageReceivedFomGalery(ImageModel imageModel);

    void onImageReceivedFromCamera();

}
