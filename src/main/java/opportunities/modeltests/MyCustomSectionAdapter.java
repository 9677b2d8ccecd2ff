/*
 * Turns a list of tests into a sectioned list: each test is a section with a header showing its
 * name, an optional banner row, an optional video row, and then one row per question. getRowView
 * works out which of these a row is and builds or reuses the matching cell, while getQuestionView
 * picks a cell class by question type and loads the saved answer into it. Listeners attached to
 * each cell write the user's input back into the QuestionModel objects, storing typed text or the
 * indices of the chosen options, and ModelTestFragment later validates those same objects. The
 * newest video WebView is kept in a static field so the fragment can pause, resume and unload it.
 * numberOfRows also records whether the section has a video, and getRowView depends on that being
 * set for the same section just before it reads it.
 */
package opportunities.modeltests;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import models.tests.QuestionModel;
import models.tests.TestContainerClass;
import models.tests.TestModel;
import networkUtils.ServerRequest;

public class MyCustomSectionAdapter extends SectionAdapter {
	
	
	private List<TestModel> testsList;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Every watcher ever created for a text cell is kept here so that all of them can be detached
	 * from a recycled EditText before it is bound to another question.
	 */
	private ArrayList<EditTextWatcher> textWatcherListeners;
	private boolean isVideoPlaying = false;
	private int marginInPixels;
	/**
	 * Static, so it holds the most recent video view from any adapter instance; getWebView
	 * replaces it and ModelTestFragment's lifecycle methods act on it.
	 */
	public static WebView webView;
	
	private boolean videoExists;
	private boolean bannerExists;

	public MyCustomSectionAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 10 dp converted to pixels for this screen, for example 20 px at a density of 2.0; used
		// as the padding of each checkbox.
		marginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		textWatcherListeners = new ArrayList<EditTextWatcher>();
		
		
	}
	
	
	public void setTestsContainer(TestContainerClass testsContainer) {
		// getTests may give null, which numberOfSections treats as no sections;
		// notifyDataSetChanged makes the list ask for its rows again.
		this.testsList = testsContainer.getTests();
		notifyDataSetChanged();
		
		
	}
	
	
	@Override
	public int numberOfSections() {
		return testsList == null ? 0 : testsList.size();
	}
	

	@Override
	public int numberOfRows(int section) {
		// A section of -1 or an empty test list yields no rows, so testsList is not read.
		if (section == -1 || numberOfSections() == 0) return 0;
		
		TestModel testModel = testsList.get(section);
		int numberOfQuestions = testModel.getQuestions().size();
		// Kept in a field because getRowView reads it right after calling this method for the same
		// section, to choose between the video and the banner.
		this.videoExists = testModel.getVideoUrl() != null && !testModel.getVideoUrl().isEmpty();
		boolean setTestBannerCustomCellHeight = false;
		
		if (testModel.getBannerUrl() != null && !testModel.getBannerUrl().isEmpty()) {
			setTestBannerCustomCellHeight = true;
		}
		
		// Each media element adds one row ahead of the questions: 5 questions with a banner and a
		// video give 7 rows, with only one of them 6.
		if (videoExists == false && setTestBannerCustomCellHeight == false) {
			return numberOfQuestions;
		} else if (videoExists == false && setTestBannerCustomCellHeight == true) { // In case of videoExists = false and bannerExists = true
			return numberOfQuestions + 1;
		} else if (videoExists == true && setTestBannerCustomCellHeight == false) { // In case of videoExists = true and bannerExists = false
			return numberOfQuestions + 1;
		} else { // In case of videoExists = true and bannerExists = true
			return numberOfQuestions + 2;
		}
	}
	

	@Override
	public Object getRowItem(int section, int row) {
		return null;
	}
	

	@Override
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {
		TestModel testModel = testsList.get(section);
		List<QuestionModel> questionsArray = testModel.getQuestions();
		
		// Subtracting the question count leaves 0, 1 or 2 media rows, and row - adapterOffset maps
		// the remaining rows to question positions: with an offset of 2, row 4 shows question 2.
		int adapterOffset = numberOfRows(section) - questionsArray.size(); // Number of extra rows for the banner and the video
		
		
		if (adapterOffset == 2) { // Banner is the first row, the video the second
			
			if (row == 0) { 
				convertView = getBannerView(convertView,testModel);
			} else if (row == 1) {
				convertView = getWebView(convertView, testModel);
				// Here row - adapterOffset is -1, so getQuestionView falls back to a new
				// QuestionModel instead of reading the list and is handed the WebView as its
				// convertView.
				convertView = getQuestionView(convertView, questionsArray, row - adapterOffset);
			} else {
				convertView = getQuestionView(convertView, questionsArray, row - adapterOffset);
			}
			
		} else if (adapterOffset == 1) {
			
			if (row == 0) { // Only one of video and banner exists, so the first row shows whichever it is
				// videoExists was just set by the numberOfRows call for this section, so it
				// describes the current test.
				if (videoExists) {
					convertView = getWebView(convertView, testModel);
				} else {
					convertView = getBannerView(convertView, testModel);
				}
			} else {
				convertView = getQuestionView(convertView, questionsArray, row - adapterOffset);
			}
		} else {
			convertView = getQuestionView(convertView, questionsArray, row - adapterOffset);
		}
		
		return convertView;
	}
	
	
	
	private View getBannerView(View convertView,TestModel testModel) {
		// A recycled view is only reused when it is already a banner cell; anything else, such as
		// a question cell, is replaced.
		if (convertView == null || (convertView != null && !(convertView instanceof TestBannerCustomCell))) {
			convertView = new TestBannerCustomCell(context);
		}
		
		TestBannerCustomCell.TestBannerCustomCellViewHolder viewHolder = (TestBannerCustomCell.TestBannerCustomCellViewHolder) convertView.getTag();
		// The banner path is appended to the uploads address from ServerRequest; Picasso scales
		// the image to fit inside the view without cropping.
		String imageUrl = ServerRequest.onApiHost(ServerRequest.UPLOADED_FILES_URL) + testModel.getBannerUrl();
		Picasso.with(context).load(imageUrl)
		.fit()
		.centerInside()
		.into(viewHolder.bannerImageView);
		return convertView;
	}
	

	
	
	private View getQuestionView(View convertView,List<QuestionModel> questionsArray,int row) {
		QuestionModel questionModel = null;
		
		// A row outside the list gets a blank model, so the calls below do not fail on null.
		if (questionsArray != null && row > -1 && row < questionsArray.size()) {
			questionModel = questionsArray.get(row);
		} else {
			questionModel = new QuestionModel(); // Empty instance, just to prevent null pointer
		}
		
		questionModel.getQuestion();
		String questionType = questionModel.getType();
		
		// A missing type becomes an empty string, which matches none of the branches, so the
		// passed convertView is returned unchanged.
		if (questionType == null) questionType = "";
		
		if (questionType.equalsIgnoreCase("text")) {
			if (convertView == null || (convertView != null && !(convertView instanceof QuestionTextCustomCell))) {
				convertView = new QuestionTextCustomCell(context);
			}
			
			String answer = questionModel.getModelTextAnswer();
			QuestionTextCustomCell.QuestionTextCustomCellViewHolder viewHolder = (QuestionTextCustomCell.QuestionTextCustomCellViewHolder) convertView.getTag();
			
			viewHolder.questionTextView.setText(questionModel.getQuestion());
			viewHolder.answerEditText.setHint("Please fill in a value");
			
			EditTextWatcher editTextWatcher = new EditTextWatcher(questionModel);
			textWatcherListeners.add(editTextWatcher);
			
			// Every known watcher is removed, including ones from other questions, so the resets
			// and setText calls below cannot write into any model and only the watcher for this
			// question is attached at the end.
			Iterator<EditTextWatcher> iterator = textWatcherListeners.iterator();
			
			while (iterator.hasNext()) {
				EditTextWatcher textWatcher = iterator.next();
				viewHolder.answerEditText.removeTextChangedListener(textWatcher);
			}
			
			String holderWidgetStringValue = viewHolder.answerEditText.getText().toString();
			
			// Text left over from the question this cell showed before is cleared before the
			// stored answer, if any, is filled in.
			if (!holderWidgetStringValue.isEmpty()) {
				
				String hint = "Please fill in a value";
				viewHolder.answerEditText.setHint(hint);
				viewHolder.answerEditText.setText("");
			}
			
			
			if (!(answer == null || answer.isEmpty())) {
				viewHolder.answerEditText.setText(answer);
			}
			
			// Attached last so that filling in the stored answer does not count as an edit.
			viewHolder.answerEditText.addTextChangedListener(editTextWatcher);
		} else if (questionType.equalsIgnoreCase("textarea")) {
			if (convertView == null || (convertView != null && !(convertView instanceof QuestionTextAreaCustomCell))) {
				convertView = new QuestionTextAreaCustomCell(context);
			}
			
			String answer = questionModel.getModelTextAnswer();
			QuestionTextAreaCustomCell.QuestionTextAreaCustomCellViewHolder viewHolder = (QuestionTextAreaCustomCell.QuestionTextAreaCustomCellViewHolder) convertView.getTag();
			
			viewHolder.questionTextView.setText(questionModel.getQuestion());
			viewHolder.answerEditText.setHint("Please fill in a value");
			viewHolder.answerEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			viewHolder.answerEditText.setGravity(Gravity.START);
			viewHolder.answerEditText.setLines(3);
			
			EditTextWatcher editTextWatcher = new EditTextWatcher(questionModel);
			textWatcherListeners.add(editTextWatcher);
			
			// Same detach, clear, refill and reattach order as the single-line text branch above.
			Iterator<EditTextWatcher> iterator = textWatcherListeners.iterator();
			
			while (iterator.hasNext()) {
				EditTextWatcher textWatcher = iterator.next();
				viewHolder.answerEditText.removeTextChangedListener(textWatcher);
			}
			
			String holderWidgetStringValue = viewHolder.answerEditText.getText().toString();
			
			if (!holderWidgetStringValue.isEmpty()) {
				
				String hint = "Please fill in a value";
				viewHolder.answerEditText.setHint(hint);
				viewHolder.answerEditText.setText("");
			}
			
			if (!(answer == null || answer.isEmpty())) {
				viewHolder.answerEditText.setText(answer);
			}
			
			viewHolder.answerEditText.addTextChangedListener(editTextWatcher);
		} else if (questionType.equalsIgnoreCase("checkbox")) {
			if (convertView == null || (convertView != null && !(convertView instanceof QuestionCheckBoxCustomCell))) {
				convertView = new QuestionCheckBoxCustomCell(context);
			}
			
			ArrayList<Integer> checkedItemsList = questionModel.getModelSelectedAnswers();
			QuestionCheckBoxCustomCell.QuestionCheckBoxCustomCellViewHolder viewHolder = (QuestionCheckBoxCustomCell.QuestionCheckBoxCustomCellViewHolder) convertView.getTag();
			
			viewHolder.questionTextView.setText(questionModel.getQuestion());
			// The option boxes are rebuilt on every bind, since a recycled cell may have shown a
			// question with different options.
			viewHolder.answersContainer.removeAllViews();
			
			List<String> optionsList = questionModel.getOptionsArray();
			
			if (optionsList != null) {
				for (int i=0;i<optionsList.size();i++) {
					String optionName = optionsList.get(i);
					CheckBox checkBox = (CheckBox) layoutInflater.inflate(R.layout.custom_checkbox, null);
					checkBox.setTextColor(Color.WHITE);
					checkBox.setText(optionName);
					checkBox.setButtonDrawable(R.drawable.checkbox_selector);
					checkBox.setPadding(marginInPixels, marginInPixels, marginInPixels, marginInPixels);
					checkBox.setGravity(Gravity.CENTER_VERTICAL);
					
					// The selected list holds option indices; the check state is set before the
					// listener is attached, so restoring it does not add the index a second time.
					if (checkedItemsList.contains(new Integer(i))) {
						checkBox.setChecked(true);
					}
					
					checkBox.setOnCheckedChangeListener(new CheckBoxCheckChangeListener(questionModel,i));
					viewHolder.answersContainer.addView(checkBox);
				}
			}
		} else if (questionType.equalsIgnoreCase("radio")) {
			if (convertView == null || (convertView != null && !(convertView instanceof QuestionRadioCustomCell))) {
				convertView = new QuestionRadioCustomCell(context);
			}
			
			ArrayList<Integer> checkedItemsList = questionModel.getModelSelectedAnswers();
			QuestionRadioCustomCell.QuestionRadioCustomCellViewHolder viewHolder = (QuestionRadioCustomCell.QuestionRadioCustomCellViewHolder) convertView.getTag();
			
			viewHolder.questionTextView.setText(questionModel.getQuestion());
			// The old listener is removed first so that clearing and rebuilding the buttons cannot
			// write into the model of the question this cell showed before.
			viewHolder.answersRadioGroup.setOnCheckedChangeListener(null);
			viewHolder.answersRadioGroup.removeAllViews();
			
			List<String> optionsList = questionModel.getOptionsArray();
			
			if (optionsList != null) {
				for (int i=0;i<optionsList.size();i++) {
					String optionName = optionsList.get(i);
					RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.custom_radiobutton, null);
					// Each button's id is its option index, and the group listener maps the
					// checked id back to a position with indexOfChild.
					radioButton.setId(i);
					radioButton.setText(optionName);
					
					if (checkedItemsList.contains(new Integer(i))) {
						radioButton.setChecked(true);
					}
					
					viewHolder.answersRadioGroup.addView(radioButton);
					viewHolder.answersRadioGroup.setOnCheckedChangeListener(new RadioGroupCheckedChangeListener(questionModel));
				}
			}
		} else if (questionType.equalsIgnoreCase("select")) {
			if (convertView == null || (convertView != null && !(convertView instanceof QuestionSelectCustomCell))) {
				convertView = new QuestionSelectCustomCell(context);
			}
			
			QuestionSelectCustomCell.QuestionSelectCustomCellViewHolder viewHolder = (QuestionSelectCustomCell.QuestionSelectCustomCellViewHolder) convertView.getTag();
			
			viewHolder.questionTextView.setText(questionModel.getQuestion());
			
			// An empty list or a negative first entry means nothing is chosen yet and shows the
			// placeholder. A real choice is written to the label by SelectQuestionClickListener's
			// constructor.
			if (questionModel.getModelSelectedAnswers().isEmpty() || questionModel.getModelSelectedAnswers().get(0) < 0) {
				viewHolder.answerTextView.setText("Please fill in a value");
			}
			
			// A new click listener is made on every bind; its constructor also writes the stored
			// choice into the answer label.
			viewHolder.cellContainer.setOnClickListener(new SelectQuestionClickListener(questionModel,viewHolder.answerTextView));
		}
		
		return convertView;
	}

	

	
	
	
	
	/**
	 * Keeps a radio question's selection as a single-entry list holding the index of the checked
	 * button.
	 */
	private class RadioGroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		
		private QuestionModel questionModel;
		
		public RadioGroupCheckedChangeListener(QuestionModel questionModel) {
			this.questionModel = questionModel;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			View radioButton = group.findViewById(checkedId);
			// indexOfChild gives -1 when no child matches the checked id, and the model is then
			// left as it was.
			int radioButtonIndex = group.indexOfChild(radioButton);
			
			if (radioButtonIndex > -1) {
				questionModel.getModelSelectedAnswers().clear();
				questionModel.getModelSelectedAnswers().add(new Integer(radioButtonIndex));
			}
		}
		
	}
	
	
	/**
	 * Adds or removes one option index in a checkbox question's selected list as its box is ticked
	 * or cleared.
	 */
	private class CheckBoxCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		
		private QuestionModel questionModel;
		private int position;
		
		public CheckBoxCheckChangeListener(QuestionModel questionModel,int position) {
			this.questionModel = questionModel;
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked == true) {
				questionModel.getModelSelectedAnswers().add(new Integer(position));
			} else {
				// An Integer object is passed so the list removes the matching value rather than
				// the element at that position.
				questionModel.getModelSelectedAnswers().remove(new Integer(position));
			}
		}
		
	}
	

	
	private class EditTextWatcher implements TextWatcher {
		
		private QuestionModel questionModel;
		
		public EditTextWatcher(QuestionModel questionModel) {
			this.questionModel = questionModel;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The whole current text is stored after each edit, so an emptied field stores an
			// empty string, which validate treats as unanswered.
			questionModel.setModelTextAnswer(s.toString());
		}
		
	}
	
	
	private View getWebView(View convertView,TestModel testModel) {
		// The previous video view is paused before a new one takes its place, since a new WebView
		// is built on every call and never recycled.
		if (webView != null) {
			webView.onPause();
		}
		
		TestModel.IframeInfo info = testModel.getIframe(context);
		info.getiFrameUrl();
		int width = info.getWidth();
		int height = info.getHeight();
		
		

		WebView view = new WebView(context);



		view.setBackgroundColor((context.getResources().getColor(R.color.signup_background)));
		
		// Width and height come from the test's iframe info, with extra height added to the list
		// row.
		view.setLayoutParams(new AbsListView.LayoutParams(width, height+18));
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setAllowFileAccess(true);
		view.getSettings().setAppCacheEnabled(true);
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setPluginState(WebSettings.PluginState.ON);
		view.getSettings().setAllowFileAccess(true);
		view.getSettings().setLoadWithOverviewMode(true);
		view.getSettings().setUseWideViewPort(true);
		view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		view.setWebChromeClient(new WebChromeClient());

		// A non-empty referer field only decides whether the extra header is sent; the header
		// value itself is the fixed site address.
		if (testModel.getVideoReferer() != null && !testModel.getVideoReferer().isEmpty()) {
			Map<String,String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Referer", "https://www.pushmodels.example");

			view.loadUrl(testModel.getParsedVideoUrl(), extraHeaders);
		} else {
			view.loadUrl(testModel.getParsedVideoUrl());
		}

		// Stored in the static field so the fragment can pause and unload this view later.
		webView = view;
		
		return view;

	}
	
	
	
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		TestModel testModel = testsList.get(section);
				
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new header is inflated on each call and the passed convertView is not reused.
		convertView = layoutInflater.inflate(R.layout.layout_test_section_header, null);
		TextView sectionHeaderTextView = (TextView) convertView.findViewById(R.id.section_header_text_view);
		sectionHeaderTextView.setText(testModel.getCtName());
		sectionHeaderTextView.setTextColor(Color.RED);
		return convertView;
	}
	

	@Override
	public boolean hasSectionHeaderView(int index) {
		// Every section shows a header.
		return true;
	}
	
	
	/**
	 * Opens a single-choice dialog for a select question and shows the chosen option's text in the
	 * cell's answer label.
	 */
	private class SelectQuestionClickListener implements View.OnClickListener {
		
		private QuestionModel questionModel;
		private TextView answerTextView;

		public SelectQuestionClickListener(QuestionModel questionModel,TextView answerTextView) {
			this.questionModel = questionModel;
			this.answerTextView = answerTextView;
			
			// With options A, B and C and a stored selection of [1], the label is set to "B"; an
			// empty list or a negative index leaves the placeholder set by getQuestionView.
			if (questionModel.getModelSelectedAnswers().size() > 0) {
				int index = questionModel.getModelSelectedAnswers().get(0);
				
				if (index >= 0) {
					answerTextView.setText(questionModel.getOptionsArray().get(index));
				}
			}

		}
		
		
		@Override
		public void onClick(View v) {
			List<String> list = questionModel.getOptionsArray();
			String[] optionsList = list.toArray(new String[list.size()]);
			ArrayList<Integer> selectedAnswers = questionModel.getModelSelectedAnswers();
			int checkedItem = -1;
			
			if (selectedAnswers.size() > 0) {
				// The first stored index preselects that option in the dialog; -1 preselects
				// nothing.
				checkedItem = selectedAnswers.get(0);
			}
			
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder
			.setSingleChoiceItems(optionsList, checkedItem, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						// A tap writes the choice into the model at once, even if the dialog is
						// left without pressing OK.
						questionModel.getModelSelectedAnswers().clear();
						questionModel.getModelSelectedAnswers().add(new Integer(which));
					}
				}
			});
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// OK only copies the stored choice into the label, using the same lookup as
					// the constructor.
					if (questionModel.getModelSelectedAnswers().size() > 0) {
						int index = questionModel.getModelSelectedAnswers().get(0);
						
						if (index >= 0) {
							answerTextView.setText(questionModel.getOptionsArray().get(index));
						}
					}
					
					dialog.dismiss();
				}
			});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		
	}
	
}
