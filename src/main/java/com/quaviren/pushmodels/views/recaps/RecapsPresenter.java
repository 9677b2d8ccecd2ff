/*
 * Contract the screen uses to load recaps, add or remove images, and save answers with an optional
 * checkout on save.
 */
package com.quaviren.pushmodels.views.recaps;

import android.content.Context;

import models.EventsModel;
import models.ImageModel;
import models.newmodels.events.UserEvent;

// Presenter
public interface RecapsPresenter {
    void addImage(ImageModel recap);
    void removeImage(ImageModel recap);
    void getRecaps(Context context, UserEvent event);
    void saveRecaps(Context context, EventsModel event, boolean shouldCheckoutOnSave);
}
