/*
 * Fetches the city list for one state and reports the outcome through a StateComplition callback.
 * Input is checked before any request is made: a missing state or no network connection fails at
 * once. The server reply then passes through a null check, a success-flag check and a data check.
 * Each failure reports a message to the listener and logs an analytics content-view event labelled
 * with the request URL. Only a reply that passes all three checks yields the parsed list.
 */
package controllers;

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

/**
 * this class handles state request
 */

public class StatesController {
    /**
     * Created eagerly when the class loads, so getInstance needs no null check; the instance holds
     * no state.
     */
    private static final StatesController INSTANCE = new StatesController();

    /**
     * private constractor not for public
     */

    private StatesController() {
    }

    /**
     * return the only one instance of this class
     */
    public static StatesController getInstance() {
        return INSTANCE;
    }

    /**
     * requests the cities of the given state and reports the result to the listener
     */

    public void getCitiesForState(final Context context, final String state, final StateComplition listener) {
        // Early failures call the listener synchronously, before any request is made or any
        // analytics event is logged.
        if (state == null) {
            listener.downloadFaild("No state selected");
            Log.d("StatesController", "getCitiesForState: No state selected");
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            listener.downloadFaild("No internet connection");
            Log.d("StatesController", "getCitiesForState: No internet connection");
            return;
        }
        // This URL is built only to label the analytics events; the request itself is addressed by
        // its call type.
        final String url = ServerRequest.mApiURL
                + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_States);
        ServerRequest serverRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_States,
                context,
                new ServerRequest.ServerRequestHandler() {
                    @Override
                    public void onRequestCompleted(JSONObject result) {
                        if (result == null) {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false - result is null"));

                            listener.downloadFaild("Error, please try again later!");
                            Log.d("StatesController.getCitiesForState(...).new ServerRequestHandler() {...}", "onRequestCompleted:result = null ");
                            return;
                        }
                        // optBoolean returns false when the key is missing or is not a boolean, so
                        // such replies take the failure branch.
                        Boolean success = result.optBoolean("success");
                        if (success == null || !success) {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false" + "\n" + result));
                            listener.downloadFaild("Invalid server response");
                            Log.d("StatesController.getCitiesForState(...).new ServerRequestHandler() {...}", "onRequestCompleted: success = false");
                            return;
                        }
                        // A reply that reports success but has no data object still counts as a
                        // failure for the caller.
                        JSONObject data = result.optJSONObject("data");
                        if (data == null) {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(url)
                                    .putCustomAttribute("Success", "false - data is null"));
                            listener.downloadFaild("Error, please try again later!");
                            return;
                        }
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "true"));
                        // Turns the data object into the list handed to the listener.
                        LinkedList<PossibleValuesModel> cities = Utils.getPossibleValuesFromJSONObject(data, false);
                        listener.downloadComplete(cities);
                        return;

                    }

                    @Override
                    public void onRequestTimeout() {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false - time out"));
                        // Timeouts report the same generic message as a null result.
                        listener.downloadFaild("Error, please try again later!");
                    }

                });
        // The selected state is sent as a URL parameter on a GET.
        serverRequest.addParametersToUrl("state", state);
        serverRequest.get(false);
    }

    /**
     * Each path through getCitiesForState ends in a call to one of these two methods, with a fixed
     * message on failure.
     */
    public interface StateComplition {
        /**
         * this method will be called on the listener when city named Download is complited
         *
         * @param data the list of values received from the server
         */
        void downloadComplete(LinkedList<PossibleValuesModel> data);

        /**
         * this method will be called on the listener when city named Download is failed.
         *
         * @param errorMsg the error message
         */
        void downloadFaild(String errorMsg);
    }

}
