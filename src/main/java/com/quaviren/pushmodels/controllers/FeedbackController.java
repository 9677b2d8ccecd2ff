/*
 * Keeps the state of a feedback form in one shared instance: a cached list of past events, the
 * chosen event's id and button label, the typed message and a yes flag. A screen gets the instance
 * with its current context and fills the past-event list. It then maps a picked index to an event
 * and posts the message through either the project's request class or a Volley request. Both paths
 * pass the server's message text, or a generic error string, to the registered listener. reset
 * clears the form fields but keeps the cached past events and the listener.
 */
package com.quaviren.pushmodels.controllers;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import models.EventsModel;

import networkApi.SubmitModelFeedbackRequest;
import networkApi.VolleySingleton;

import networkUtils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;

public class FeedbackController {
	private static FeedbackController mStaticController;
	private Context mContext;
	private FeedbackResponseListener feedbackListener;
	
	private ArrayList<EventsModel> pastEvents = new ArrayList<EventsModel>();
	private String selectedEventId, selectButtonString,feedBackMessage;
	
	private boolean yesActive;
	
	
	/**
	 * Creates the instance on first use and swaps in the caller's context on every call, so
	 * requests use the context of whichever caller asked last.
	 */
	public static FeedbackController getStaticController(Context context){
		if(mStaticController == null) mStaticController = new FeedbackController();
		mStaticController.setmContext(context);
    			    	
        return mStaticController;
	}
	
	private FeedbackController(){
		
	}
	
	public void setmContext(Context context){
		mContext = context;
	}
	
	public ArrayList<EventsModel> getPastEvents(){
		
		// The list is built only while it is empty, so later calls return the same list even if
		// the event source changes. When no event is past, every call scans the events again.
		if(pastEvents.isEmpty())
		for(EventsModel event : EventsController.getmEvents()){
			
			if(event.isPast()){
				pastEvents.add(event);
			}
			
		}
		
		return pastEvents;
	}
	
	public String getSelectedEventId(){
		return selectedEventId;
	}
	
	/**
	 * The index is a position in the past-event list, so getPastEvents must have filled that list
	 * first. Any index outside 0 to size-1, such as -1, or 5 when there are five events, clears
	 * both the id and the button text.
	 */
	public void setSelectedEventId(int which){
		if(which < 0 || which > pastEvents.size() -1) {
			selectedEventId = null;
			selectButtonString = null;
		}else {
			selectedEventId = pastEvents.get(which).ue_id();
			selectButtonString = pastEvents.get(which).ue_name();
		}
		
	}
	
	public String getSelectButtonString(){
		return selectButtonString;
	}
	
	public void setSelectButtonString(String string){
		selectButtonString = string;
	}
	
	public void sendFeedbackToServer(String message){
		
		
		// The handler runs when the request ends; a timeout sends the generic error text to the
		// listener.
		ServerRequest request = new ServerRequest(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelFeedback, mContext, new ServerRequest.ServerRequestHandler() {
			
			@Override
			public void onRequestTimeout() {
				if(feedbackListener!=null){
					feedbackListener.onFeedbackResponse("Something went wrong. Please try again later.");
					
				}
				
			}
			
			@Override
			public void onRequestCompleted(JSONObject jsonResult) {
				
				System.out.println(jsonResult);
				try {
					if(feedbackListener!=null){
						// A reply without "message" throws, gets caught, and the listener gets the
						// generic error message.
						feedbackListener.onFeedbackResponse(jsonResult.getString("message"));
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(feedbackListener!=null) feedbackListener.onFeedbackResponse("Something went wrong. Please try again later.");
				}
				
				
			}
		});
		
		// The event id is optional; with no selection, only the message is posted, form-encoded.
		if(selectedEventId != null) request.addParametersToBody("ue_id", selectedEventId);
		request.addParametersToBody("message", message);
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		request.post(true);
	}
	
	public void volleySendFeedbackToServer(String message, final ProgressDialog progressDialog){
		
		// The dialog is shown here and dismissed in both the success and error callbacks below.
		if(progressDialog != null) progressDialog.show();
		final String token = PreferenceUtils.getPreferenceValue(mContext, "pref_token", "");
		String url = ServerRequest.mApiURL+ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_saveModelFeedback);
 
		// The saved token, or an empty string, goes into the query; with a token of abc the URL is
		// the base request URL followed by ?token=abc. The feedback itself goes in a JSON body.
		final String urlToUse = String.format(url+"?token=%1$s", token);
 
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("message", message);
			if(selectedEventId!=null)
			jsonObject.put("ue_id", selectedEventId);
		} catch (JSONException e1) {
			// A failed put is only logged, and the request still goes out with whatever fields
			// were set.
			e1.printStackTrace();
		}
		SubmitModelFeedbackRequest jsonObjReq = new SubmitModelFeedbackRequest(urlToUse, jsonObject,
            new Response.Listener<JSONObject>() {
 
				@Override
                public void onResponse(JSONObject response) {
					if(progressDialog != null) progressDialog.dismiss();
					if(feedbackListener!=null){
						try {
							// A reply without a message string falls through to the generic error
							// text.
							feedbackListener.onFeedbackResponse(response.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
							feedbackListener.onFeedbackResponse("Something went wrong. Please try again later.");
						}
					}
					
 
                    
                }
            }, 
            new Response.ErrorListener() {
 
				@Override
                public void onErrorResponse(VolleyError error) {
					if(progressDialog != null) progressDialog.dismiss();
					if(feedbackListener!=null){
						feedbackListener.onFeedbackResponse("Something went wrong. Please try again later.");
						
					}
					
					 
                }
            });
 
        // Adding request to request queue
		VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjReq);
        
        
	}
	
	/**
	 * The listener stays registered across reset; the callbacks check for null, so passing null
	 * stops them.
	 */
	public void setFeedbackListener(FeedbackResponseListener feedbackListener) {
		this.feedbackListener = feedbackListener;
	}
	
	public interface FeedbackResponseListener{
		void onFeedbackResponse(String message);
	}

	public void reset() {
		selectedEventId = null;
		selectButtonString = null;
		feedBackMessage = null;
		yesActive = false;
		
	}

	public String getFeedBackMessage() {
		return feedBackMessage;
	}

	public void setFeedBackMessage(String feedBackMessage) {
		this.feedBackMessage = feedBackMessage;
	}

	public boolean isYesActive() {
		return yesActive;
	}

	public void setYesActive(boolean yesActive) {
		this.yesActive = yesActive;
	}

	

}
