/*
 * Keeps one shared recap session for a user event: it downloads the event's images, recap
 * questions and saved answers, and keeps them in singleton fields that the screens read and edit
 * through the getters. `getRecapsFromServer` must run first, because it creates
 * `answerQuestionMap` and fills the lists that `saveRecaps` later reads. `saveRecaps` builds the
 * upload from that state. It JPEG-encodes photos that have no id and are not yet uploaded, maps
 * question ids to question texts, and serializes each answer by the type of its question. It
 * checks that percentage answers sum to 100 and then either posts everything or shows the
 * collected errors in a dialog.
 */
package com.quaviren.pushmodels.controllers.new_controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaviren.pushmodels.models.RecapAnswerModel;
import com.quaviren.pushmodels.models.RecapQuestionModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.newmodels.events.EventImage;
import models.newmodels.events.UserEvent;

import networkUtils.ServerRequest;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.PreferenceUtils;

public class RecapsController {

    public static final String TAG = RecapsController.class.getSimpleName();
    /**
     * Created eagerly when the class loads and reachable only through `getInstance`, so every
     * caller shares the same lists, map and flags.
     */
    private static RecapsController ourInstance = new RecapsController();

    private ArrayList<RecapAnswerModel> answers = new ArrayList<>();
    private ArrayList<RecapQuestionModel> questions = new ArrayList<>();
    private ArrayList<EventImage> photos = new ArrayList<>();
    /**
     * Keyed by question id, so each question holds at most one answer; a duplicate id from the
     * server replaces the earlier entry. It stays null until `getRecapsFromServer` runs, and
     * `saveRecaps` iterates it without a null check.
     */
    private HashMap<String, RecapAnswerModel> answerQuestionMap;
    private Gson gson;

    /**
     * Only stored and returned here; callers use it to carry the check-out choice across the save.
     */
    private boolean checkOutOnRecapSuccess;
    private String eventId;


    public static RecapsController getInstance() {
        return ourInstance;
    }

    private RecapsController() {
    }

    /**
     * Shows a progress dialog and posts the recap request. It replaces the three lists from the
     * response's "data" object and rebuilds the answer map. A null result shows an offline dialog,
     * and a timeout only logs and closes the dialog. In both of those cases the previous lists are
     * left as they were.
     */
    public void getRecapsFromServer(final Context context, UserEvent regEvent, final IRecapsListener listener) {

        final ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        // The same URL is used as the content name in every Answers log below, so success,
        // null-result, parse-error and timeout events can be told apart by their "Success"
        // attribute.
        final String url = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_RecapEvent);
        gson = new Gson();
        // Recreated on every fetch, so answers from an earlier event do not carry over into this
        // one.
        answerQuestionMap = new HashMap<String, RecapAnswerModel>();

        ServerRequest serverRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_RecapEvent, context, new ServerRequest.ServerRequestHandler() {

            @Override
            public void onRequestCompleted(JSONObject result) {

                // Dismissed first in both callbacks, so the spinner closes whatever the outcome.
                mProgressDialog.dismiss();
                if (result == null) {
                    DialogUtils.showDialog("Recap", "The Internet connection appears to be offline.", context);


                    // Answers logging
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "false - result is null"));


                } else {

                    Log.d(TAG, "onRequestCompleted: ");

                    // Anonymous `TypeToken` subclasses keep the generic element type, so Gson
                    // builds lists of the model classes instead of raw maps.
                    Type answersType = new TypeToken<List<RecapAnswerModel>>() {
                    }.getType();
                    Type questionsType = new TypeToken<List<RecapQuestionModel>>() {
                    }.getType();
                    Type imagesType = new TypeToken<List<EventImage>>() {
                    }.getType();

                    // Answers logging
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName(url)
                            .putCustomAttribute("Success", "true"));


                    try {
                        // Each list is read from a JSON string field inside "data". If one lookup
                        // throws, the assignments after it are skipped and those fields keep their
                        // old values.
                        photos = gson.fromJson(result.getJSONObject("data").getString("images"), imagesType);
                        questions = gson.fromJson(result.getJSONObject("data").getString("questions"), questionsType);
                        answers = gson.fromJson(result.getJSONObject("data").getString("answers"), answersType);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Answers logging
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName(url)
                                .putCustomAttribute("Success", "false" + "\n" +e.getMessage()));


                    }
                    // The listener is notified even after a parse error. It runs before the loop
                    // below fills the new map, so code in `onRecapsDownloaded` sees
                    // `answerQuestionMap` still empty.
                    if (listener != null) {
                        listener.onRecapsDownloaded();
                    }

                    for (RecapAnswerModel answerModel : answers) {
                        answerQuestionMap.put(answerModel.getQuestionId(), answerModel);
                    }

                }
            }

            @Override
            public void onRequestTimeout() {

                // Answers logging
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(url)
                        .putCustomAttribute("Success", "false - time out"));


                mProgressDialog.dismiss();
            }
        });
        // Without a registered event, the request is posted with no body parameters.
        if (regEvent != null) {
            serverRequest.addParametersToBody("ue_id", regEvent.getId());
            serverRequest.addParametersToBody("ue_rf_id", regEvent.getRfId());
            serverRequest.addParametersToBody("model_user_id", PreferenceUtils.getPreferenceValue(context, "pref_model_id", ""));
        }
        serverRequest.post(false);
    }

    /**
     * Rebuilds `photos` as a new list holding the same image objects in the same order, so later
     * changes to the caller's set do not change which images are kept.
     */
    private void filterReceiptAndPhotos(ArrayList<EventImage> imageModelSet) {
        photos = new ArrayList<>();
        for (EventImage imageModel : imageModelSet) {
            photos.add(imageModel);
        }
    }

    /**
     * Returns the stored list itself, not a copy, so images that callers add or remove are the
     * ones `saveRecaps` uploads.
     */
    public ArrayList<EventImage> getPhotos() {
        return photos;
    }

    public ArrayList<RecapQuestionModel> getQuestions() {
        return questions;
    }

    /**
     * Screens write answers into this map, and `saveRecaps` reads exactly these values.
     */
    public HashMap<String, RecapAnswerModel> getAnswerQuestionMap() {
        return answerQuestionMap;
    }

    public boolean isCheckOutOnRecapSuccess() {
        return checkOutOnRecapSuccess;
    }

    public void setCheckOutOnRecapSuccess(boolean checkOutOnRecapSuccess) {
        this.checkOutOnRecapSuccess = checkOutOnRecapSuccess;
    }

    /**
     * The outcome of the post goes to the caller's handler; this method only validates and builds
     * the request. `regEvent` is dereferenced on the posting path.
     */
    public void saveRecaps(final Context context, UserEvent regEvent,
                           ServerRequest.ServerRequestHandler serverRequestHandler) {

        ServerRequest serverRequest = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_EventSendRecaps, context, serverRequestHandler);
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        Type answersType = new TypeToken<List<RecapAnswerModel>>() {
        }.getType();
        Type questionsType = new TypeToken<List<RecapQuestionModel>>() {
        }.getType();
        Type imagesType = new TypeToken<List<EventImage>>() {
        }.getType();

        Gson gson = new Gson();
        // Refreshes `answers` from the map before anything else, because `getAnswersByType`
        // searches that list and must see the edited answers.
        answers = getAnswersFromQeustionMap();
        boolean allValid = true;
        StringBuilder errorMessage = new StringBuilder();

        if (photos != null) {
            // Counts only the images that are actually added to the upload. It also goes up when
            // reading a file fails, so the part names can skip a number: if the second new image
            // fails, the parts are "upload_document1" and "upload_document3".
            int imageCount = 1;
            InputStream imageInputStream;
            for (EventImage receipt : photos) {

                // images that already have an id are on the server; only new local images are uploaded
                // (not those a successful save already marked uploaded, e.g. saved again after a failed check-out)
                if ((receipt.getId() == null || receipt.getId().isEmpty()) && !receipt.isUploaded()) {
                    try {
                        // `getImageUrl` is treated as a local file path and opened through the
                        // content resolver.
                        imageInputStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(receipt.getImageUrl())));

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // A file that cannot be decoded gives a null bitmap. The
                        // `NullPointerException` from `compress` is caught below, so that image is
                        // left out and the loop goes on.
                        Bitmap bitmap = BitmapFactory.decodeStream(imageInputStream);
                        imageInputStream.close();
                        // Re-encodes at JPEG quality 50, whatever the source format, and sends
                        // every part under the file name "image.jpg".
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50,
                                bos);
                        byte[] data = bos.toByteArray();
                        multipartEntity.addPart("upload_document"+imageCount, new ByteArrayBody(data, "image.jpg"));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageCount++;
                }
            }
        } else {
            errorMessage.append("**Pleas append at least one picture! \n");
        }

        JSONObject answersJSONObject = new JSONObject();
        JSONObject questionsJSONObject = new JSONObject();
        // Builds the question-id-to-text object sent beside the answers. A question that fails to
        // serialize is only logged.
        for (int i = 0; i < questions.size(); i++) {
            try {
                questionsJSONObject.put(questions.get(i).getRqId(), questions.get(i).getQuestion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (RecapAnswerModel recapAnswerModel : answerQuestionMap.values()) {
            try {
                if (recapAnswerModel != null) {
                    // Answers whose id matches no current question get a null type and are left
                    // out of the request entirely.
                    RecapQuestionModel.QuestionType questionType = getAnswerType(recapAnswerModel.getQuestionId());
                    if (questionType == null) {
                        continue;
                    }
                    if (questionType.equals(RecapQuestionModel.QuestionType.textarea) ||
                            questionType.equals(RecapQuestionModel.QuestionType.text) ||
                            questionType.equals(RecapQuestionModel.QuestionType.radio) ||
                            questionType.equals(RecapQuestionModel.QuestionType.select)) {
                        // Empty answers to these types add text to `errorMessage` but do not clear
                        // `allValid`. The answer is still put in the JSON, as null or an empty
                        // string.
                        if (recapAnswerModel != null && (recapAnswerModel.getAnswer() == null || recapAnswerModel.getAnswer().length() < 1)) {
                            errorMessage.append("Please answer to the following question:\n ");
                            errorMessage.append("\t " + recapAnswerModel.getQuestion() + "\n");
                        }
                        answersJSONObject.put(recapAnswerModel.getQuestionId(), recapAnswerModel.getAnswer());
                    } else if (questionType.equals(RecapQuestionModel.QuestionType.percentage)) {

                        ArrayList<RecapAnswerModel> checkboxes = getAnswersByType(RecapQuestionModel.QuestionType.percentage);
                        if (checkboxes != null) {

                            JSONObject checkboxJson = new JSONObject();

                            // With an empty answer, the question is still sent, as an empty
                            // object.
                            if (recapAnswerModel != null && (recapAnswerModel.getAnswer()!=null &&
                                    recapAnswerModel.getAnswer().length()>0)) {

                                // answer format: "label|||value%%%label|||value..."
                                String[] percentArray = recapAnswerModel.getAnswer().split("%%%");
                                // Example: "A|||60%%%B|||40" gives {"A":"60","B":"40"} and a total
                                // of 100, which passes. "A|||60%%%B|||30" totals 90 and fails. A
                                // value that is not a number is still put in the JSON but adds
                                // nothing to the total.
                                int total = 0;

                                for (int j = 0; j < percentArray.length; j++) {
                                    // Segments that do not split into exactly one label and one
                                    // value are skipped, both here and in the error list below.
                                    String [] answerPair = percentArray[j].split("\\|\\|\\|");
                                    if(answerPair.length==2){
                                        checkboxJson.put(answerPair[0], answerPair[1]);

                                        try {
                                            int value = Integer.parseInt(answerPair[1]);
                                            total +=value;
                                        } catch (NumberFormatException e ) {
                                            e.printStackTrace();
                                        }

                                    }

                                }
                                if (total != 100) {
                                    allValid = false;
                                    StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < percentArray.length; i++) {

                                        String[] percentChoice = percentArray[i].split("\\|\\|\\|");

                                        if(percentChoice.length==2){
                                            // Lists only the labels, one per line, with no newline
                                            // after the last segment.
                                            sb.append(percentChoice[0] + (i<percentArray.length-1 ? "\n" :""));
                                        }


                                    }

                                    errorMessage.append("\"" +recapAnswerModel.getQuestion()+  "\"." +" The following values must sum a total of 100%:\n" + sb.toString());
                                    // Ends the whole loop over answers at the first percentage
                                    // question that fails. Later answers are not serialized, which
                                    // does not matter because nothing is posted when `allValid` is
                                    // false.
                                    break;
                                }

                            }
                            answersJSONObject.put(recapAnswerModel.getQuestionId(), checkboxJson);
                        }
                    } else if (questionType.equals(RecapQuestionModel.QuestionType.checkbox)) {
                        // Each checkbox question gets an object of every checkbox-type answer,
                        // keyed "0", "1" and so on in the order `getAnswersByType` returns them.
                        JSONObject checkboxJson = new JSONObject();
                        ArrayList<RecapAnswerModel> checkboxes = getAnswersByType(RecapQuestionModel.QuestionType.checkbox);
                        if (checkboxes != null) {
                            for (int i = 0; i < checkboxes.size(); i++) {
                                checkboxJson.put(Integer.toString(i), checkboxes.get(i).getAnswer());
                            }
                            answersJSONObject.put(recapAnswerModel.getQuestionId(), checkboxJson);
                        }
                    } else if (questionType.equals(RecapQuestionModel.QuestionType.barchart)) {
                        // barchart answers are sent like text answers
                        answersJSONObject.put(recapAnswerModel.getQuestionId(), recapAnswerModel.getAnswer());
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only `allValid` decides whether the request is sent. The text in `errorMessage` is shown
        // only when a percentage check fails, and then all of the collected messages appear
        // together.
        if (allValid) {
            serverRequest.addParametersToBody("answer", answersJSONObject);
            serverRequest.addParametersToBody("question", questionsJSONObject);
            serverRequest.addParametersToBody("token", PreferenceUtils.getPreferenceValue(context, "pref_token", ""));
            serverRequest.addParametersToBody("modelUserID", PreferenceUtils.getPreferenceValue(context, "pref_model_id", ""));
            serverRequest.addParametersToBody("ue_id", regEvent.getId());
            serverRequest.setMultipartEntity(multipartEntity);
            serverRequest.post(true);


        } else {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(errorMessage.toString())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }


    }

    /**
     * Copies the map's values into a new list in the `HashMap`'s iteration order, which is not
     * question order.
     */
    private ArrayList<RecapAnswerModel> getAnswersFromQeustionMap() {
        ArrayList<RecapAnswerModel> answers = new ArrayList<>();
        for (RecapAnswerModel answer : answerQuestionMap.values()) {
            answers.add(answer);
        }
        return answers;
    }

    /**
     * Finds the type by a linear scan of `questions` and returns null when no question has that
     * id.
     */
    private RecapQuestionModel.QuestionType getAnswerType(String answerId) {
        for (RecapQuestionModel questionModel : questions) {
            if (questionModel.getRqId().equals(answerId)) {
                return questionModel.getQuestionType();
            }
        }
        return null;
    }

    /**
     * Collects the ids of all questions of the given type, then every answer in `answers` for each
     * id. The results are grouped in question order and never null; the list is empty when nothing
     * matches.
     */
    private ArrayList<RecapAnswerModel> getAnswersByType(RecapQuestionModel.QuestionType questionType) {
        ArrayList<RecapAnswerModel> answersToBeReturned = new ArrayList<>();
        ArrayList<String> questionIds = new ArrayList<>();

        for (RecapQuestionModel questionModel : questions) {
            if (questionModel.getQuestionType().equals(questionType)) {
                questionIds.add(questionModel.getRqId());
            }
        }

        for (int i = 0; i < questionIds.size(); i++) {
            for (RecapAnswerModel aModel : answers) {
                if (aModel.getQuestionId().equals(questionIds.get(i)))
                    answersToBeReturned.add(aModel);


            }
        }


        return answersToBeReturned;
    }

    /**
     * Only stored and returned; nothing here reads it.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Called after each non-null server response, including one whose lists failed to parse.
     */
    public interface IRecapsListener {

        public void onRecapsDownloaded();
    }
}
