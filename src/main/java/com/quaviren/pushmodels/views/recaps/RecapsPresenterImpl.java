/*
 * Connects a RecapsView to a RecapsInteractorImpl, passing itself as both the load and the send
 * listener, and turns each interactor callback into view state.
 */
package com.quaviren.pushmodels.views.recaps;

import android.content.Context;

import java.util.ArrayList;

import models.EventsModel;
import models.ImageModel;
import models.newmodels.events.UserEvent;

// Presenter Impl
public class RecapsPresenterImpl implements RecapsPresenter, OnRecapsReceived, OnRecapsSent {

    /**
     * The interactor keeps its list between calls, so image edits and saves work on whatever the
     * last load built.
     */
    RecapsInteractorImpl mEventsInteractor;
    RecapsView mRecapsView;

    public RecapsPresenterImpl(RecapsView eventsView) {
        mRecapsView = eventsView;
        mEventsInteractor = new RecapsInteractorImpl(this, this);
    }

    /**
     * Hides the list and reload views and shows progress until onRecapsReceived or onRecapsFailed
     * closes it.
     */
    @Override
    public void getRecaps(Context context, UserEvent userEvent) {
        mRecapsView.showProgressDialog();
        mRecapsView.dismissListViewView();
        mRecapsView.dismissReloadView();

        mEventsInteractor.get(context, userEvent);
    }

    @Override
    public void saveRecaps(Context context, EventsModel event, boolean shouldCheckoutOnSave) {
        mEventsInteractor.submitRecap(context, event, shouldCheckoutOnSave);
    }

    @Override
    public void addImage(ImageModel recap) {
        mEventsInteractor.addImage(recap);
    }

    @Override
    public void removeImage(ImageModel recap) {
        mEventsInteractor.removeImage(recap);
    }

    /**
     * Also called after each image add or remove, which re-renders the whole list.
     */
    @Override
    public void onRecapsReceived(ArrayList<Object> items) {
        mRecapsView.dismissProgressDialog();
        mRecapsView.showListViewView();
        mRecapsView.dismissReloadView();

        mRecapsView.showRecaps(items);
    }

    @Override
    public void onRecapsFailed(String errorMessage) {
        mRecapsView.dismissProgressDialog();
        mRecapsView.dismissListViewView();

        mRecapsView.showReloadView(errorMessage);

    }

    /**
     * Navigates back right after showing the message; any checkout requested through saveRecaps
     * starts after this returns.
     */
    @Override
    public void onRecapsSent(String message) {
        mRecapsView.showDialogWithMessage(message);
        mRecapsView.navigateBack();
    }

    /**
     * The view stays where it is, so the user can fix the listed answers and try again.
     */
    @Override
    public void onSendRecapsFailed(String message) {
        mRecapsView.showDialogWithMessage(message);
    }
}
