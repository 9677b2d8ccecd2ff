/*
 * Loads the model tests for one application from the server, keeps the parsed result, and later
 * sends the user's answers back under the same ueID. One shared instance holds the context, the
 * fragment to update and the last TestContainerClass, and every getter call rebinds the context
 * and the fragment. Each operation exists twice, once through ServerRequest and once through a
 * Volley queue, and both versions parse or build the same data. A fetch, or setTestContainerClass,
 * has to run before either post method, because the posts read every answer from the stored
 * container.
 */
package controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import models.tests.QuestionModel;
import models.tests.TestContainerClass;
import models.tests.TestModel;

import networkApi.VolleySingleton;

import networkUtils.ServerRequest;

import opportunities.modeltests.ModelTestFragment;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;

public class ModelTestsController
{
    /**
     * Single shared instance, created lazily by getStaticController.
     */
    private static ModelTestsController mStaticController;
    /**
     * Used for preferences, for building requests and for the Volley queue; it is replaced on each
     * getStaticController call or through setmContext.
     */
    private Context mContext;
    /**
     * One Gson instance, reused to turn server JSON into a TestContainerClass.
     */
    private Gson gson;

    /**
     * Last parsed test set. Both fetch methods and setTestContainerClass write it, and both post
     * methods read it to collect answers. It is null until one of those runs.
     */
    private TestContainerClass testContainerClass;
    /**
     * Receives reloaded tests and the failure dialog. Callbacks go to whichever fragment was bound
     * most recently, not necessarily the one that started the request.
     */
    private ModelTestFragment modelTestFragment;

    private ModelTestsController (Context context)
    {
        this.mContext = context;
        gson = new Gson();
    }

    /**
     * singleton pattern to get one instance only from the controller class
     */

    public static ModelTestsController getStaticController(Context context, ModelTestFragment testFragment)
    {
        // Only the first call creates the instance. Later calls reuse it but still overwrite the
        // context and fragment below, so results go to the newest caller.
        if(mStaticController == null)
        {
            mStaticController = new ModelTestsController(context);
        }
        mStaticController.mContext = context;
        mStaticController.modelTestFragment = testFragment;

        return mStaticController;
    }

    public void setModelFragment(ModelTestFragment modelTestFragment)
    {
        this.modelTestFragment = modelTestFragment;
    }
    /**
     * getting the model tests from the server, calling the server to retrieve the model tests for that specific application using the ueID and
     * if include after booking is not null we need to retrieve the tests after booking also.
     */
    public void getModelTestsFromServer(String ueID, String includeAfterBooking)
    {
        // The handler runs after the request finishes. A null result is ignored, so the fragment
        // is not reloaded when the request fails.
        ServerRequest req = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_getModelTests, mContext, new ServerRequest.ServerRequestHandler()
        {
            @Override
            public void onRequestCompleted(JSONObject result)
            {

                if (result != null)
                {
                    // The parsed container is kept here so the post methods can use it, and it is
                    // also handed to the fragment.
                    testContainerClass = gson.fromJson(result.toString(), TestContainerClass.class);
                    modelTestFragment.reloadTestContainer(testContainerClass);
                }
            }

            @Override
            public void onRequestTimeout()
            {
                // Timeouts are only logged and leave the fragment unchanged.
                Log.d("req", "time");

            }
        });

        // ue_id is always sent, while required_after_booking is added only when a value is given;
        // for example, getModelTestsFromServer("5", null) sends only ue_id=5.
        req.addParametersToUrl("ue_id", ueID);
        if (includeAfterBooking != null)
        {
            req.addParametersToUrl("required_after_booking", includeAfterBooking);
        }

        // Without a context the request is built but never sent, and no callback fires.
        if (mContext != null)
        {
            req.get(false);
        }

    }

    /**
     * getting the model tests from the server, calling the server to retrieve the model tests for that specific application using the ueID and
     * if include after booking is not null we need to retrieve the tests after booking also.
     */
    public void volleyGetModelTestsFromServer(String ueID, String includeAfterBooking, final ProgressDialog progressDialog)
    {

        // The dialog is shown before the request and dismissed in both the success and the error
        // listener, so it closes on either outcome.
        if (progressDialog != null)
        {
            progressDialog.show();
        }

        // The token is read from preferences and is an empty string when none is saved.
        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");

        final String url = ServerRequest.mApiURL +  ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_getModelTests);

        // Positional specifiers let the optional third value be appended to the same template.
        // With token T, ueID 5 and includeAfterBooking 1, the URL ends in
        // ?token=T&ue_id=5&required_after_booking=1.
        String url_parameters = url + "?token=%1$s&ue_id=%2$s";

        String newurl = "";
        if (includeAfterBooking != null){
            newurl = String.format(url_parameters + "&required_after_booking=%3$s", token, ueID, includeAfterBooking);
        }else {
            newurl = String.format(url_parameters, token, ueID);
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, newurl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Process the JSON
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }

                if (response != null)
                {
                    // Parsing matches the ServerRequest path, so the stored container and the
                    // fragment refresh are the same whichever path is used.
                    testContainerClass = gson.fromJson(response.toString(), TestContainerClass.class);
                    modelTestFragment.reloadTestContainer(testContainerClass);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only close the dialog; the stored container and the fragment keep their
                // previous state.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        }

        );
        // Access the RequestQueue through your singleton class.

        VolleySingleton.getInstance(mContext).addToRequestQueue(req);

    }

    /**
     * sending the ueID and the answers the user chose to the server to save these answers under the specific user
     * this function call to the post method in the server
     */

    public void postModelTestsToServer(String ueID, boolean afterBooking)
    {
        // Only success "true" together with result "failed" opens the fragment dialog, which shows
        // percent and remainingAttempts as returned. A passing result, or success "false", is only
        // logged. A missing key makes getString throw JSONException, which is caught and printed.
        ServerRequest req = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelTests, mContext, new ServerRequest.ServerRequestHandler() {
            @Override
            public void onRequestCompleted(JSONObject result) {

                if (result != null)
                {
                    String success;
                    try
                    {
                        success = result.getString("success");
                        if(success.equalsIgnoreCase("true"))
                        {
                            Log.d("succ test","true");
                            String message = result.getString("result");
                            if(message.equalsIgnoreCase("failed"))
                            {
                                String per = result.getString("percent");
                                String remaingAttempts = result.getString("remainingAttempts");
                                modelTestFragment.showDialog("Test Failed", per, remaingAttempts);
                            }
                        }
                        else if(success.equalsIgnoreCase("false"))
                        {
                            Log.d("succ test","false");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestTimeout() {

            }
        });

        // Answer keys are "answer_" followed by the question id. Questions of other types add no
        // key, and neither do select, radio or checkbox questions with nothing selected.
        req.addParametersToBody("ue_id", ueID);

        // Reads the stored container, so it must have been loaded before this call.
        for (TestModel testModel : testContainerClass.getTests())
        {
            for (QuestionModel questionModel : testModel.getQuestions())
            {
                if (questionModel.getType().equals("text") || questionModel.getType().equals("textarea"))
                {
                    req.addParametersToBody("answer_" + questionModel.getId(), questionModel.getModelTextAnswer());
                }
                else if ((questionModel.getType().equals("select") || questionModel.getType().equals("radio")) && questionModel.getModelSelectedAnswers().size() > 0)
                {
                    // Only the first selected index is sent, translated to the option text at that
                    // index.
                    req.addParametersToBody("answer_" + questionModel.getId(), questionModel.getOptionsArray().get(questionModel.getModelSelectedAnswers().get(0)));
                }
                else if (questionModel.getType().equals("checkbox") && questionModel.getModelSelectedAnswers().size() > 0)
                {
                    // Builds a quoted map from position to option text. With options [a, b, c] and
                    // selected indices [2, 0], the loop produces {'0':'c','1':'a', and the
                    // trailing comma is then cut before the closing brace, giving
                    // {'0':'c','1':'a'}.
                    String answer = "{";
                    for (int i = 0; i < questionModel.getModelSelectedAnswers().size(); i++)
                    {
                        answer = answer + "'" + i + "':'" + questionModel.getOptionsArray().get(questionModel.getModelSelectedAnswers().get(i)) + "',";
                    }
                    // The branch requires at least one selection, so the last character is always
                    // the trailing comma this removes.
                    answer = answer.substring(0, answer.length() - 1) + "}";
                    // The key gets a [] suffix, and the whole map string is sent as one value.
                    req.addParametersToBody("answer_" + questionModel.getId() + "[]", answer);
                }
            }
        }

        // As with the fetch, nothing is sent without a context.
        if (mContext != null)
        {
            req.post(true);
        }

    }

    /**
     * sending the ueID and the answers the user chose to the server to save these answers under the specific user
     * this function call to the post method in the server
     */

    public void volleyPostModelTestsToServer(String ueID, boolean afterBooking, final ProgressDialog progressDialog)
    {

        if (progressDialog != null)
        {
            progressDialog.show();
        }

        // Only the token goes in the URL here; ue_id and the answers travel in the JSON body.
        String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");

        final String url = ServerRequest.mApiURL +  ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelTests);

        String url_parameters = url + "?token=%1$s";

        String newurl = String.format(url_parameters, token);

        JSONObject jsonObject = new JSONObject();

        // If a put fails, the exception is printed and the partly filled object is still sent
        // below.
        try {
            jsonObject.put("ue_id", ueID);
            // Uses the same encoding rules as postModelTestsToServer, written as JSON fields
            // instead of body parameters.
            for (TestModel testModel : testContainerClass.getTests())
            {
                for (QuestionModel questionModel : testModel.getQuestions())
                {
                    if (questionModel.getType().equals("text") || questionModel.getType().equals("textarea"))
                    {
                        jsonObject.put("answer_" + questionModel.getId(), questionModel.getModelTextAnswer());
                    }
                    else if ((questionModel.getType().equals("select") || questionModel.getType().equals("radio")) && questionModel.getModelSelectedAnswers().size() > 0)
                    {
                        jsonObject.put("answer_" + questionModel.getId(), questionModel.getOptionsArray().get(questionModel.getModelSelectedAnswers().get(0)));
                    }
                    else if (questionModel.getType().equals("checkbox") && questionModel.getModelSelectedAnswers().size() > 0)
                    {
                        String answer = "{";
                        for (int i = 0; i < questionModel.getModelSelectedAnswers().size(); i++)
                        {
                            answer = answer + "'" + i + "':'" + questionModel.getOptionsArray().get(questionModel.getModelSelectedAnswers().get(i)) + "',";
                        }
                        answer = answer.substring(0, answer.length() - 1) + "}";
                        jsonObject.put("answer_" + questionModel.getId() + "[]", answer);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley's JsonObjectRequest sends a POST when given a non-null body, which is the case
        // here.
        JsonObjectRequest req = new JsonObjectRequest(newurl,jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }

                // Response handling matches the ServerRequest variant: only a "failed" result with
                // success "true" opens the dialog.
                if (response != null)
                {
                    String success;
                    try
                    {
                        success = response.getString("success");
                        if(success.equalsIgnoreCase("true"))
                        {
                            Log.d("succ test","true");
                            String message = response.getString("result");
                            if(message.equalsIgnoreCase("failed"))
                            {
                                String per = response.getString("percent");
                                String remaingAttempts = response.getString("remainingAttempts");
                                modelTestFragment.showDialog("Test Failed", per, remaingAttempts);
                            }
                        }
                        else if(success.equalsIgnoreCase("false"))
                        {
                            Log.d("succ test","false");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        }

        );
        // Access the RequestQueue through your singleton class.

        VolleySingleton.getInstance(mContext).addToRequestQueue(req);
    }


    /**
     * Lets a caller supply tests loaded elsewhere, so a post can run without a fetch first.
     */
    public void setTestContainerClass(TestContainerClass testContainerClass) {
        this.testContainerClass = testContainerClass;
    }

    public TestContainerClass getTestContainerClass() {
        return testContainerClass;
    }

    /**
     * Rebinds the context without changing the fragment.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
