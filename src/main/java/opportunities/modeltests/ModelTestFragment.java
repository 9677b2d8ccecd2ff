/*
 * Shows a list of tests with their questions, checks on "Next" that every question has an answer,
 * and hands the answers to ModelTestsController for upload. The event id and the
 * required-after-booking flag arrive as fragment arguments and are passed on both when the tests
 * are fetched and when answers are posted. onCreateView shows a progress bar and starts the fetch,
 * and reloadTestContainer later stores the fetched container, gives it to MyCustomSectionAdapter
 * and hides the bar. validate walks the same container the adapter edits, so answers typed into
 * the list are what get checked. The lifecycle callbacks pause, resume and finally unload the
 * video WebView that the adapter keeps in a static field.
 */
package opportunities.modeltests;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.ModelTestsController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import models.tests.QuestionModel;
import models.tests.TestContainerClass;
import models.tests.TestModel;

public class ModelTestFragment extends Fragment{

		
	/**
	 * Both values are read from the arguments in onCreate and stay null when the fragment was
	 * created without arguments; only a value of "1" for required_after_booking turns on the retry
	 * dialog when posting.
	 */
	private String eventId = null;
	private String required_after_booking =null;
	private boolean isVideoPlaying = false;
	
	
	private HeaderListView headerListView;
	private ProgressBar progressBar;
	private TextView nextTextView;
	private MyCustomSectionAdapter sectionAdapter;
	
	/**
	 * Rebuilt on every validate call: the key is a test's position in the list and the value holds
	 * the positions of its unanswered questions, which the Next handler turns into a message.
	 */
	private Map<Integer, List<Integer>> validationMap;
	private TestContainerClass testContainer;
	private ModelTestsController modelTestController;
	
	

	
	/**
	 * The keys "ue_id" and "req_after" must match the ones onCreate reads back.
	 */
	public static ModelTestFragment newInstance(String eventId,String required_after_booking) {
		   Bundle args = new Bundle();
		   args.putString("ue_id", eventId);
		   args.putString("req_after", required_after_booking);
		   ModelTestFragment fragment = new ModelTestFragment();
		   fragment.setArguments(args);
		   return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Bundle arguments = getArguments();
		    if (arguments != null) {
		         eventId = arguments.getString("ue_id");
		         required_after_booking = arguments.getString("req_after");
		       
		    }
	}
	

	
	
	 @Override  
	 public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		 View modelsView = inflater.inflate(R.layout.fragment_model_tests, container, false);
		
		 // The controller is given this fragment and is fetched again by the same static call
		 // further down and in the Next handler.
		 modelTestController = ModelTestsController.getStaticController(getActivity(), this);
		 setViewControls(modelsView);
		 // The adapter has to exist before the fetch starts, because reloadTestContainer hands the
		 // loaded container straight to it.
		 sectionAdapter = new MyCustomSectionAdapter(getActivity());
		 headerListView.setAdapter(sectionAdapter);
		 // The bar stays visible until reloadTestContainer hides it.
		 progressBar.setVisibility(View.VISIBLE);
		 
		 ModelTestsController modelTestsController = ModelTestsController.getStaticController(getActivity(), this);
		 modelTestsController.getModelTestsFromServer(eventId, required_after_booking);
		 
		 return modelsView;
	 }  
	 
	 
	 private void setViewControls(View rootView) {
		 // The list is found by its tag, not by an id, so the layout must set that tag.
		 headerListView = (HeaderListView) rootView.findViewWithTag("headerListView");
		 progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		 nextTextView = (TextView) rootView.findViewById(R.id.fragment_model_tests_next_text_view);
		 setListeners();
	 }
	 
	 
	 private void setListeners() {
		 nextTextView.setOnClickListener(new NextClickListener());
	 }
	 
	 
	 
	 /**
	  * Keeps the container for validate, which reads the same models the adapter writes answers
	  * into.
	  */
	 public void reloadTestContainer(TestContainerClass testContainer) {
		 
		 this.testContainer = testContainer;
		 sectionAdapter.setTestsContainer(testContainer);
		 progressBar.setVisibility(View.GONE);
		 
	 }
	 
	 
	 /**
	  * For result "80" and retries "2" the message reads "Your result was 80%.You have 2 retrie(s)
	  * left.". Integer.parseInt throws on a retries string that is not a whole number.
	  */
	 public void showDialog(String title,String result,final String retries){
			
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setTitle(title);
		 builder.setMessage("Your result was " + result + "%."+"You have "+retries+" retrie(s) left.");
		 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        	// Only when no retries are left does the screen close, and 0 is then stored
		        	// for this event in the controller's retries map.
		        	if(Integer.parseInt(retries) == 0){
		        		
		        		getActivity().getSupportFragmentManager().popBackStackImmediate();
		        		modelTestController.getTestRetriesMap().put(eventId, Integer.parseInt(retries));
		        	}
		        }
		    });
	
		 AlertDialog proposeNewDateDialog = builder.create();
		 proposeNewDateDialog.setCanceledOnTouchOutside(false);
		 proposeNewDateDialog.show();
		 

	}
	 
	 
	 
	 
	 
	 
	 
	 
	 
	 private class NextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			boolean validate = validate();
			
			if (!validate) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    builder.setTitle("All questions are mandatory");
			    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        }
			    });
			    
			    // Only the first test, in the map's key order, that has an unanswered question is
			    // named; if every list is empty the generic opening text stays as the message.
			    Iterator<Integer> iterator = new ArrayList<Integer>(validationMap.keySet()).iterator();
				String message = "Please answer question ";
			    
			    while(iterator.hasNext()) {
			    	Integer testIndex = iterator.next();
			    	List<Integer> list = validationMap.get(testIndex);
			    	
			    	if (list.size() > 0) {
			    		// Indices are shown counting from one: question index 2 in test index 0
			    		// becomes "Please answer question 3 of test 1 to continue."
			    		message = "Please answer question " + (list.get(0) + 1) + " of test " + (testIndex + 1) + " to continue.";
			    		break;
			    	}
			    }
			    
			    builder.setMessage(message);
			    AlertDialog alert = builder.create();
			    alert.setCanceledOnTouchOutside(true);
			    
			    // The alert is skipped while the activity is finishing, since its window is being
			    // torn down.
			    if(!getActivity().isFinishing()){
					  alert.show();
				  }
				
				return;
			}
			
			ModelTestsController modelTestsController = ModelTestsController.getStaticController(getActivity(), ModelTestFragment.this);
			// A null flag or any value other than "1" gives false.
			boolean showRetryDialog = (required_after_booking != null && required_after_booking.equals("1")) ? true : false;
			modelTestsController.postModelTestsToServer(eventId, showRetryDialog);
		}
	 }
	 
	 
	 
	 
	 private boolean validate() {
		 boolean isValid = true;

		 validationMap = new HashMap<Integer, List<Integer>>();
		 
		 // With no container or test list loaded, nothing is checked and the result is true, so
		 // posting goes ahead.
		 if (testContainer == null) return isValid;
		 
		 ArrayList<TestModel> testsList = testContainer.getTests();
		 
		 if (testsList == null) return isValid;
		 
		 for (int i=0;i<testsList.size();i++) {
			 TestModel testModel = testsList.get(i);
			 List<Integer> invalidQuestions = new ArrayList<Integer>(); // invalid questions having q index as value
			 // Each test gets an entry even when all its questions are answered, which is why the
			 // message loop skips empty lists.
			 validationMap.put(i, invalidQuestions);
			 List<QuestionModel> questionsList = testModel.getQuestions();

			 
			 if (questionsList != null) {
				 for (int j=0;j<questionsList.size();j++) {
					 
					 QuestionModel questionModel = questionsList.get(j);
					 
					 // Text and textarea questions need a non-empty typed answer; choice questions
					 // need at least one selected index; any other type is never marked missing.
					 if (questionModel != null && (questionModel.getType().equalsIgnoreCase("text") || questionModel.getType().equalsIgnoreCase("textarea"))) { //For checking EditText
						 if (questionModel.getModelTextAnswer() == null || questionModel.getModelTextAnswer().isEmpty()) {
							 invalidQuestions.add(j);
							 isValid = false;
						 }
						 
					 } else if (questionModel != null && ( questionModel.getType().equalsIgnoreCase("checkbox") || questionModel.getType().equalsIgnoreCase("radio") || questionModel.getType().equalsIgnoreCase("select"))) { //For checking that an option is selected
						 if (questionModel.getModelSelectedAnswers().size() == 0) {							 
							 invalidQuestions.add(j);
							 isValid = false;
						 }
					 }
				 }
			 }
		 }

		 return isValid;
	 }
	 
	 
	 
	 
	    @Override
	    public void onStop() {
	        super.onStop();
	        // The same pause is done in onPause and onStop; pauseTimers acts on the timers of
	        // every WebView in the process, not just this one.
	        if (MyCustomSectionAdapter.webView != null) {
	        	MyCustomSectionAdapter.webView.onPause();
	        	MyCustomSectionAdapter.webView.pauseTimers();
	        }
	    }
	 
	 
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        if (MyCustomSectionAdapter.webView != null) {
	        	MyCustomSectionAdapter.webView.onPause();
	        	MyCustomSectionAdapter.webView.pauseTimers();
	        }
	    }
	    
	    
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	if (MyCustomSectionAdapter.webView != null) {
	        	// Timers are resumed before the view itself, the reverse of the pausing order.
	        	MyCustomSectionAdapter.webView.resumeTimers();
	        	MyCustomSectionAdapter.webView.onResume();
	        }
	    }
	 
	 
	    
	    @Override
	    public void onDestroyView() {
	    	
	    	if (MyCustomSectionAdapter.webView != null) {
	    		// Loading a new URL replaces the current page in the shared WebView before the
	    		// fragment's views are released.
	    		MyCustomSectionAdapter.webView.loadUrl("");
	    		
	        }
	    	
	        super.onDestroyView();
	    }
}
