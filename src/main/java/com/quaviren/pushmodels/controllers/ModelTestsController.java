/*
 * Loads a model's tests for an event from the server, keeps the parsed set as shared state, and
 * later sends the model's answers back. Both tasks have two transports: the ServerRequest wrapper
 * and a Volley JsonObjectRequest. A fetch replaces testContainerClass and hands it to the bound
 * ModelTestFragment through reloadTestContainer. The fragment then fills in answers on the same
 * objects, which the post methods read back, so the container must be loaded or set before a post.
 * After a successful ServerRequest submission, the matching entry in the shared events and
 * opportunities lists is marked as done.
 */
package com.quaviren.pushmodels.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;

import java.util.ArrayList;
import java.util.HashMap;

import models.newmodels.events.UserEvent;
import models.opportunity.OpportunityModel;
import models.tests.QuestionModel;
import models.tests.TestContainerClass;
import models.tests.TestModel;

import networkApi.VolleySingleton;

import networkUtils.ServerRequest;

import opportunities.controller.OpportunityController;
import opportunities.modeltests.ModelTestFragment;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.PreferenceUtils;

public class ModelTestsController {

    /**
     * The one shared instance, created on first use by either getStaticController overload and
     * never cleared, so the held context and fragment outlive single screens until they are
     * rebound.
     */
    private static ModelTestsController mStaticController = null;

    private Context mContext;
    private ModelTestFragment modelTestFragment;
    /**
     * Written by both fetch methods and setTestContainerClass, and read by both post methods to
     * build the answer parameters; it is null until one of those writers runs.
     */
    private TestContainerClass testContainerClass;

    private Gson gson;

    /**
     * Created empty here and only handed out by getTestRetriesMap; nothing in this class reads or
     * writes its entries.
     */
    private HashMap<String, Integer> testRetriesMap;

    private NewEventsController eventsController;
    private OpportunityController opportunityController;

    /**
     * Takes the shared events and opportunity controllers once, because a submission updates
     * entries in the lists those controllers hold.
     */
    private ModelTestsController(Context context) {
        super();
        this.mContext = context;
        gson = new Gson();
        testRetriesMap = new HashMap<>();
        eventsController = NewEventsController.getInstance(context);
        opportunityController = OpportunityController.getInstance();
    }

    /**
     * Unlike the one-argument overload, this rebinds both context and fragment on every call, so
     * results go to the screen that asked last.
     */
    public static ModelTestsController getStaticController(Context context, ModelTestFragment fragment) {

        if (mStaticController == null) {
            mStaticController = new ModelTestsController(context);
        }

        mStaticController.mContext = context;
        mStaticController.modelTestFragment = fragment;

        return mStaticController;
    }

    /**
     * Leaves the bound context and fragment as they were; the given context is used only when the
     * instance does not exist yet.
     */
    public static ModelTestsController getStaticController(Context context) {

        if (mStaticController == null) {
            mStaticController = new ModelTestsController(context);
        }

        return mStaticController;
    }

    public void setModelFragment(ModelTestFragment modelTestFragment) {
        this.modelTestFragment = modelTestFragment;
    }

    /**
     * Sends ue_id and required_after_booking as URL parameters through ServerRequest; the handler
     * stores the parsed container and reloads the fragment, or shows an error and clears it.
     */
    public void getModelTestsFromServer(String ueId, String required_after_booking) {
        final String apiName = ServerRequest.mApiURL + ServerRequest.getServerRequestName(
                ServerRequest.ServerRequestCall.PMServerRequestType_getModelTests);

        final ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_getModelTests,mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result)
            {


                // A null result is treated as no connection: the event is logged, an offline
                // dialog is shown, and the fragment is taken off screen.
                if (result == null) {
                    Answers.getInstance()
                            .logContentView(new ContentViewEvent()
                                    .putContentName(apiName)
                                    .putCustomAttribute("Success", "false - result is null"));
                    new AlertDialog.Builder(mContext)
                            .setTitle("Take Test")
                            .setMessage("The Internet connection appears to be offline.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Casts mContext to FragmentActivity, so the bound context must be
                                // one for this button to work.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((FragmentActivity) mContext).getSupportFragmentManager().popBackStackImmediate();
                                }
                            })
                            .create()
                            .show();
                    // Removes the fragment right away, without waiting for the OK tap.
                    if(modelTestFragment != null && modelTestFragment.getActivity() != null)
                        modelTestFragment.getActivity().getSupportFragmentManager().beginTransaction().remove(modelTestFragment).commit();
                } else {
                    if (result != null) {
                        try {
                            if (result.has("success")) {
                                // Matches only when success holds the string "false"; a JSON
                                // boolean false is not equal to a String, so that response goes on
                                // to be parsed as a test container.
                                if ("false".equals(result.get("success"))) {

                                    // Reads data.errorCode and message; if either is missing, a
                                    // JSONException jumps to the catch below, and the response is
                                    // then parsed as a normal container.
                                    DialogUtils.showDialog(result.getJSONObject("data").get("errorCode").toString(),result.getString("message"),mContext);
                                    Answers.getInstance()
                                            .logContentView(new ContentViewEvent()
                                                    .putContentName(apiName)
                                                    .putCustomAttribute("Success", "false\n" + result.getString("message")));
                                    // The fragment gets an empty container, so no earlier test stays.
                                    testContainerClass = new TestContainerClass();
                                    if (modelTestFragment != null) {
                                        modelTestFragment.reloadTestContainer(testContainerClass);
                                    }
                                    return;
                                }

                            }
                        } catch (JSONException e) {
                            // The failure is logged, but control falls through to the Gson parse
                            // below.
                            e.printStackTrace();
                            Answers.getInstance()
                                    .logContentView(new ContentViewEvent()
                                            .putContentName(apiName)
                                            .putCustomAttribute("Success", "false\n" + e.getMessage()));

                        }


                        // Reached only when the error branch above did not fire.
                        testContainerClass = gson.fromJson(result.toString(), TestContainerClass.class);

                        // The fragment never receives null: a null parse result is swapped for an
                        // empty container, which is also stored in the field.
                        if (modelTestFragment != null) {
                            if (testContainerClass != null) {
                                modelTestFragment.reloadTestContainer(testContainerClass);
                            } else {
                                testContainerClass = new TestContainerClass();
                                modelTestFragment.reloadTestContainer(testContainerClass);
                            }
                        }

                        Answers.getInstance()
                                .logContentView(new ContentViewEvent()
                                        .putContentName(apiName)
                                        .putCustomAttribute("Success", "true"));
                    }

                }
            }

            @Override
            public void onRequestTimeout() {
                Log.d("req", "time");
                Answers.getInstance()
                        .logContentView(new ContentViewEvent()
                                .putContentName(apiName)
                                .putCustomAttribute("Success", "false - time out"));

            }
        });

        request.addParametersToUrl("ue_id", ueId);

        // A null or empty value is sent as "0".
        if (required_after_booking == null || required_after_booking.isEmpty()){
            request.addParametersToUrl("required_after_booking", "0");
        } else {
            request.addParametersToUrl("required_after_booking", required_after_booking);
        }

        // With no context the request is built but never sent, so neither handler method runs.
        if (mContext != null)
            request.get(false);

    }

    /**
     * Volley variant of the fetch; it shows the optional progress dialog, sends the stored
     * pref_token in the query, and dismisses the dialog on both response and error.
     */
    public void volleyGetModelTestsFromServer(String ueId, String required_after_booking, final ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");
        String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getModelTests);

        // Positional format specifiers: with token "t", ueId "5" and required_after_booking null,
        // the URL ends "?token=t&ue_id=5". With "1" it ends "&required_after_booking=1". An empty
        // string is kept and sent as an empty value, unlike the "0" sent by the ServerRequest
        // path.
        url = url + "?token=%1$s&ue_id=%2$s";

        if(required_after_booking == null){
            url = String.format(url, token, ueId);
        }
        else {
            url = url + "&required_after_booking=%3$s";
            url = String.format(url, token, ueId, required_after_booking);
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(progressDialog != null)
                    progressDialog.dismiss();

                if (response != null) {

                    // Replaces the stored container with the parsed response and passes it on
                    // unchanged; this path has no success-flag check.
                    testContainerClass = gson.fromJson(response.toString(), TestContainerClass.class);
                    modelTestFragment.reloadTestContainer(testContainerClass);

                }
            }
        }, new Response.ErrorListener() {
            // An error only closes the progress dialog; the stored container and the fragment are
            // left as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog != null)
                    progressDialog.dismiss();

            }
        });

        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjReq);

    }

    /**
     * Sends the answers held in testContainerClass as body parameters. On a true success flag it
     * marks the event and opportunity with this id as finished and shows either the pass dialog or
     * the fragment's failure dialog.
     */
    public void postModelTestsToServer(final String eventId, boolean showAll) {

        final String apiName = ServerRequest.mApiURL + ServerRequest.getServerRequestName(
                ServerRequest.ServerRequestCall.PMServerRequestType_saveModelTests);

        final ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelTests, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {
                // Same offline handling as the fetch, except the fragment is not removed here.
                if (result == null) {
                    Answers.getInstance()
                            .logContentView(new ContentViewEvent()
                                    .putContentName(apiName)
                                    .putCustomAttribute("Success", "false - result is null"));
                    new AlertDialog.Builder(mContext)
                            .setTitle("Take Test")
                            .setMessage("The Internet connection appears to be offline.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((FragmentActivity) mContext).getSupportFragmentManager().popBackStackImmediate();
                                }
                            })
                            .create()
                            .show();
                } else {

                    if (result != null) {
                        String success;
                        try {
                            // The Android org.json getString turns non-string values into text, so
                            // a boolean true also matches below; a missing key throws and goes to
                            // the catch.
                            success = result.getString("success");

                            if (success.equalsIgnoreCase("true")) {
                                Answers.getInstance()
                                        .logContentView(new ContentViewEvent()
                                                .putContentName(apiName)
                                                .putCustomAttribute("Success", "true"));
                                Log.d("succ test", "true");

                                // When gradedTest is "0", the result field is never read: the pass
                                // dialog is shown and both lists are updated at once. A missing
                                // gradedTest key throws before any update.
                                if (result.getString("gradedTest").equals("0")) {
                                    // Skips the dialog while the activity is finishing, because a
                                    // dialog cannot attach to a window that is going away.
                                    if (!((Activity) mContext).isFinishing()) {
                                        showSuccesTestDialog();
                                    }

                                    // Positions are -1 when no entry has this id, so each list is
                                    // updated only if it contains the event.
                                    int position = getEventPositionById(eventId);
                                    if (position > -1) {
                                        eventsController.getmEvents().get(position).setHasToTakeTests(false);
                                    }

                                    position = getOpportunitypositionById(eventId);
                                    if (position > -1) {
                                        opportunityController.getmOpportunities().get(position).getActionItem().setType("testFinished");
                                    }
                                    return;
                                }

                                // Graded tests reach here; a "failed" result and any other result
                                // both mark the entries as finished, and differ only in the dialog
                                // shown.
                                if (result.getString("result").equalsIgnoreCase("failed")) {
                                    String percent = result.getString("percent");
                                    String remAttempts = result.getString("remainingAttempts");

                                    int position = getEventPositionById(eventId);
                                    if (position > -1) {
                                        eventsController.getmEvents().get(position).setHasToTakeTests(false);
                                    }

                                    position = getOpportunitypositionById(eventId);
                                    if (position > -1) {
                                        opportunityController.getmOpportunities().get(position).getActionItem().setType("testFinished");
                                    }

                                    // Passes the server's percent and remainingAttempts strings
                                    // through unchanged.
                                    modelTestFragment.showDialog("Test Failed", percent, remAttempts);
                                } else {
                                    int position = getEventPositionById(eventId);
                                    if (position > -1) {
                                        eventsController.getmEvents().get(position).setHasToTakeTests(false);
                                    }

                                    position = getOpportunitypositionById(eventId);
                                    if (position > -1) {
                                        opportunityController.getmOpportunities().get(position).getActionItem().setType("testFinished");
                                    }

                                    if (!((Activity) mContext).isFinishing()) {
                                        showSuccesTestDialog();
                                    }
                                }


                            } else if (success.equalsIgnoreCase("false")) {
                                // A false flag is only logged; no dialog is shown and the lists
                                // are left unchanged.
                                Log.d("succ test", "false");
                                Answers.getInstance()
                                        .logContentView(new ContentViewEvent()
                                                .putContentName(apiName)
                                                .putCustomAttribute("Success", "false\n" + result));


                            }
                        } catch (JSONException e) {
                            // Any missing key in the success path ends here, possibly after some
                            // list updates have already been made.
                            Answers.getInstance()
                                    .logContentView(new ContentViewEvent()
                                            .putContentName(apiName)
                                            .putCustomAttribute("Success", "false\n" + e.getMessage()));
                            e.printStackTrace();
                        }

                    }

                }
            }

            @Override
            public void onRequestTimeout() {
                Answers.getInstance()
                        .logContentView(new ContentViewEvent()
                                .putContentName(apiName)
                                .putCustomAttribute("Success", "false - time out"));

            }
        });

        // The event id goes in the body as ue_id, the same key the fetch uses in its URL.
        request.addParametersToBody("ue_id", eventId);

        if (showAll) {
            request.addParametersToBody("showAll", "1");
        }

        // Each answer is keyed "answer_" plus the question id. Text types send the typed text, and
        // choice types send option text looked up through the selected indexes. Choice questions
        // with no selection, and other types, are left out.
        if (testContainerClass != null && testContainerClass.getTests() != null) {
            for (TestModel test : testContainerClass.getTests()) {
                for (QuestionModel question : test.getQuestions()) {
                    if (question.getType().equals("text") || question.getType().equals("textarea")) {

                        request.addParametersToBody("answer_" + question.getId(), question.getModelTextAnswer());
                    } else if ((question.getType().equals("select") || question.getType()
                            .equals("radio")) && question.getModelSelectedAnswers().size() > 0) {
                        // Select and radio send only the first selected index: selection [2] over
                        // options ["A","B","C"] sends "C".
                        request.addParametersToBody("answer_" + question.getId(), question.getOptionsArray().get(question.getModelSelectedAnswers().get(0)));
                    } else if (question.getType().equals("checkbox") && question.getModelSelectedAnswers().size() > 0) {
                        // Checkbox answers become one quoted map string numbered by selection
                        // order: selection [2,0] over ["A","B","C"] gives "{'0':'C','1':'A'}". The
                        // key gets "[]" appended.
                        String options = "{";
                        for (int i = 0; i < question.getModelSelectedAnswers().size(); i++) {
                            options += "'" + i + "':'" + question.getOptionsArray().get(question.getModelSelectedAnswers().get(i)) + "',";
                        }
                        // The size check above guarantees at least one entry, so the last
                        // character is always the trailing comma being replaced by the closing
                        // brace.
                        options = options.substring(0, options.length() - 1) + "}";
                        request.addParametersToBody("answer_" + question.getId() + "[]", options);
                    }
                }
            }
        }


        if (mContext != null)
            request.post(true);

    }

    /**
     * Volley variant of the submission; it builds the same answer keys into a JSON body and sends
     * the token in the query string.
     */
    public void volleyPostModelTestsToServer(String eventId, boolean showAll, final ProgressDialog progressDialog){

        if(progressDialog != null)
            progressDialog.show();

        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");
        String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelTests);

        url = String.format(url + "?token=%1$s", token);

        JSONObject obj = new JSONObject();

        try {

            obj.put("ue_id", eventId);

            // Same encoding rules as the form-body version above, written into the JSON object
            // instead.
            for (TestModel test : testContainerClass.getTests()) {
                for (QuestionModel question : test.getQuestions()) {
                    if (question.getType().equals("text") || question.getType().equals("textarea")) {

                        obj.put("answer_" + question.getId(), question.getModelTextAnswer());
                    } else if ((question.getType().equals("select") || question.getType()
                            .equals("radio")) && question.getModelSelectedAnswers().size() > 0) {
                        obj.put("answer_" + question.getId(), question.getOptionsArray().get(question.getModelSelectedAnswers().get(0)));
                    } else if (question.getType().equals("checkbox") && question.getModelSelectedAnswers().size() > 0) {
                        String options = "{";
                        for (int i = 0; i < question.getModelSelectedAnswers().size(); i++) {
                            options += "'" + i + "':'" + question.getOptionsArray().get(question.getModelSelectedAnswers().get(i)) + "',";
                        }
                        options = options.substring(0, options.length() - 1) + "}";
                        obj.put("answer_" + question.getId() + "[]", options);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With a body, this constructor sends the request as a POST.
        final JsonObjectRequest request = new JsonObjectRequest(url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(progressDialog != null)
                    progressDialog.dismiss();

                if (response != null) {

                    try {
                        String success = response.getString("success");

                        if (success.equalsIgnoreCase("true")) {
                            Log.d("succ test", "true");

                            // Only a "failed" result is acted on, by showing the fragment's
                            // dialog; this path never updates the events or opportunities lists
                            // and never shows the pass dialog.
                            if (response.getString("result").equalsIgnoreCase("failed")) {
                                String percent = response.getString("percent");
                                String remAttempts = response.getString("remainingAttempts");

                                modelTestFragment.showDialog("Test Failed", percent, remAttempts);
                            }

                        } else if (success.equalsIgnoreCase("false")) {
                            Log.d("succ test", "false");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        });

        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    public TestContainerClass getTestContainerClass() {
        return testContainerClass;
    }

    /**
     * Lets callers supply a container without a fetch, so a later post has answers to read.
     */
    public void setTestContainerClass(TestContainerClass testContainerClass) {
        this.testContainerClass = testContainerClass;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public HashMap<String, Integer> getTestRetriesMap() {
        return testRetriesMap;
    }



    /**
     * The OK button removes the bound fragment, then pops the back stack of mContext, cast to
     * FragmentActivity; both steps and the dismiss run only while the fragment is attached to an
     * activity.
     */
    private void showSuccesTestDialog() {

        new AlertDialog.Builder(mContext)
                .setMessage("You passed the test!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (modelTestFragment != null && modelTestFragment.getActivity() != null) {

                            modelTestFragment.getActivity().getSupportFragmentManager().beginTransaction().remove(modelTestFragment).commit();
                            ((FragmentActivity) mContext).getSupportFragmentManager().popBackStackImmediate();
                            dialog.dismiss();
                        }

                    }
                })
                .show();
    }

    /**
     * Linear scan of the shared events list; returns the first index whose id equals the given
     * one, or -1 when there is none, including on an empty list.
     */
    private int getEventPositionById(String id) {
        ArrayList<UserEvent> events = eventsController.getmEvents();
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan over the shared opportunities list, with -1 as the not-found result.
     */
    private int getOpportunitypositionById(String id) {
        ArrayList<OpportunityModel> opportunities = opportunityController.getmOpportunities();
        for (int i = 0; i < opportunities.size(); i++) {
            if (opportunities.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
