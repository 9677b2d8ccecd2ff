/*
 * Operations a recap screen needs: checking and changing its image list, loading recaps for an
 * event, and submitting a recap with an optional check-out afterwards.
 */
package com.quaviren.pushmodels.views.recaps;

import android.content.Context;

import models.EventsModel;
import models.ImageModel;
import models.newmodels.events.UserEvent;

public interface RecapsInteractor {

    public boolean canAddImage();
    public void addImage(ImageModel imageModel);
    public void removeImage(ImageModel imageModel);
    public void get(Context context, UserEvent eventsModel);
    public void submitRecap(Context context, EventsModel eventsModel, boolean checkOutAfterRecap);

}
