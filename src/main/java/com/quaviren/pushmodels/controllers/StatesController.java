/*
 * Fetches the city list for one state from the server and reports the outcome to a StateComplition
 * callback. A null state or no network fails at once without a request. Otherwise the handler
 * checks the success flag and data object, converts data into PossibleValuesModel entries, and
 * logs each outcome to Answers.
 */
package com.quaviren.pushmodels.controllers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.LinkedList;

import models.PossibleValuesModel;

import networkUtils.ServerRequest;

import org.json.JSONObject;

import utils.NetworkUtils;
import utils.Utils;

public class StatesController {

    /**
     * Created when the class loads, so getInstance always returns the same object.
     */
    private static final StatesController INSTANCE = new StatesController();

    private StatesController() {

    }

    public static StatesController getInstance() {
        return INSTANCE;
    }

    /**
     * Each call reports through exactly one of these methods, including on a timeout.
     */
    public interface StateComplition {
        void downloadComplete(LinkedList<PossibleValuesModel> cities);

        void downloadFailed(String error);
    }

    /**
     * Sends the state as a URL parameter; every exit path, including the early ones, ends with
     * exactly one listener call.
     */
    public void getCitiesForState(final Context context, final String state,
            final StateComplition listener) {
        // Both early exits call the listener synchronously, before any request exists.
        if (state == null) {
            listener.downloadFailed("No state selected");
            Log.d("StatesController", "getCitiesForState: No state selected");
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            listener.downloadFailed("No internet connection");
            Log.d("StatesController", "getCitiesForState: No internet connection");
            return;
        }

        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(
                        ServerRequest.ServerRequestCall.PMServerRequestType_States);
        ServerRequest serverRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_States, context, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                if (result == null) {
                    Answers.getInstance()
                            .logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false - result is null"));
                    listener.downloadFailed("Error, please try again later!");
                    Log.d("StatesController.getCitiesForState(...).new ServerRequestHandler() {...}", "onRequestCompleted:result = null ");
                } else {
                    // optBoolean gives false when success is missing or not a boolean, so such
                    // responses take the failure branch with "Invalid server response".
                    Boolean success = result.optBoolean("success");
                    if (success != null && success) {
                        JSONObject data = result.optJSONObject("data");
                        // A success flag without a data object is still reported as a failure.
                        if (data == null) {
                            Answers.getInstance()
                                    .logContentView(new ContentViewEvent()
                                            .putContentName(url)
                                            .putCustomAttribute("Success", "false - data is null"));
                            listener.downloadFailed("Error, please try again later!");
                        } else {
                            Answers.getInstance()
                                    .logContentView(new ContentViewEvent()
                                            .putContentName(url)
                                            .putCustomAttribute("Success", "true"));
                            // Utils converts the data object, with false as its second argument,
                            // and the resulting list goes straight to the listener.
                            LinkedList<PossibleValuesModel> values = Utils.getPossibleValuesFromJSONObject(data, false);
                            listener.downloadComplete(values);
                        }
                    } else {
                        Answers.getInstance()
                                .logContentView(new ContentViewEvent()
                                        .putContentName(url)
                                        .putCustomAttribute("Success", "false\n" + result));
                        listener.downloadFailed("Invalid server response");
                        Log.d("StatesController.getCitiesForState(...).new ServerRequestHandler() {...}", "onRequestCompleted: success = false");
                    }
                }
            }

            @Override
            public void onRequestTimeout() {
                // A timeout reports the same message as a null result, so callers cannot tell the
                // two apart.
                Answers.getInstance()
                        .logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false - time out"));
                listener.downloadFailed("Error, please try again later!");
            }
        });

        serverRequest.addParametersToUrl("state", state);

        serverRequest.get(true);
    }


}
