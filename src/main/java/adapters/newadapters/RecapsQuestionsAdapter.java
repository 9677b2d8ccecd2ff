/*
 * Supplies a list of recap question cells, sorted by question type, and picks a cell class for
 * each type. Select and percentage questions get a callback that warns when no values exist.
 * Otherwise it launches SelectItemsActivity with request code 5, passing the values, the row
 * position, the current selection and the type. Results for that code go through onActivityResult,
 * which reads the row position back and hands the data to a new QuestionSelectCell built for that
 * question. The most recently constructed adapter is also kept in a static field.
 */
package adapters.newadapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callbacks.RecapsCallback;

import com.quaviren.pushmodels.models.RecapQuestionModel;
import com.quaviren.pushmodels.views.recaps.customcells.QuestionCheckBoxCell;
import com.quaviren.pushmodels.views.recaps.customcells.QuestionRadioCell;
import com.quaviren.pushmodels.views.recaps.customcells.QuestionSeekBar;
import com.quaviren.pushmodels.views.recaps.customcells.QuestionSelectCell;
import com.quaviren.pushmodels.views.recaps.customcells.QuestionTextCell;
import com.quaviren.pushmodels.views.signup.SelectItemsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecapsQuestionsAdapter extends BaseAdapter {

	/**
	 * Each constructor call overwrites this with the newest instance.
	 */
	public static RecapsQuestionsAdapter questionsAdapter;
	private final Context mContext;
	private ArrayList<RecapQuestionModel> questions;

	public RecapsQuestionsAdapter(final Context context) {
		mContext = context;
		questions = new ArrayList<RecapQuestionModel>();
		questionsAdapter = this;
	}

	/**
	 * Clears and refills the existing list, then sorts by the enum's declaration order; the sort
	 * is stable, so questions of one type keep their incoming order.
	 */
	public void setQuestions(final ArrayList<RecapQuestionModel> questions) {
		this.questions.clear();
		this.questions.addAll(questions);
		Collections.sort(this.questions, new Comparator<RecapQuestionModel>() {

			@Override
			public int compare(final RecapQuestionModel lhs,
					final RecapQuestionModel rhs) {
				return lhs.getQuestionType().compareTo(rhs.getQuestionType());
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public RecapQuestionModel getItem(final int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		View view;
		// Textarea and text share QuestionTextCell, and any type not listed also falls back to it.
		switch (getItem(position).getQuestionType()) {
		case textarea:
		case text:
			view = new QuestionTextCell(mContext, getItem(position));
			break;
		case radio:
			view = new QuestionRadioCell(mContext, getItem(position));
			break;
		case checkbox:
			view = new QuestionCheckBoxCell(mContext, getItem(position));
			break;
		case select:
		case percentage:
			final RecapsCallback callback = new RecapsCallback() {

				@Override
				public void onItemClick(final ArrayList<String> values, final int selectedIndex) {
					notifyDataSetChanged();
					// A null or empty value list shows an alert instead of opening the picker.
					if (values == null || values.size() <= 0) {
						new AlertDialog.Builder(mContext)
						.setMessage("Sorry! The system couldn't find any data!")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						}).show();
					} else {
						// mContext must be an Activity here, since it is cast to call
						// startActivityForResult with request code 5.
						final Intent intent = new Intent(mContext, SelectItemsActivity.class);
						intent.putExtra("titleName", "Recaps");
						intent.putExtra("typ", 5);
						intent.putExtra("recapsValues", values);
						// The row position travels with the intent so onActivityResult can find
						// the question again.
						intent.putExtra("itemPosition", position);
						intent.putExtra("selectedPosition", selectedIndex);
						intent.putExtra("questionType", String.valueOf(getItem(position).getQuestionType()));
						((Activity) mContext).startActivityForResult(intent, 5);
					}
				}
			};
			view = new QuestionSelectCell(mContext, getItem(position));
			((QuestionSelectCell) view).setRecapsCallback(callback);
			break;
		case barchart:
			view = new QuestionSeekBar(mContext, getItem(position));
			break;
		default:
			view = new QuestionTextCell(mContext, getItem(position));
			break;
		}
		return view;
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 5 is handled, and a null data intent is ignored.
		if (requestCode == 5) {
			if (data == null) {
				return;
			}
			final int itemPosition = data.getIntExtra("itemPosition", -1);
			final QuestionSelectCell cell = new QuestionSelectCell(mContext, getItem(itemPosition));
			cell.onActivityResult(requestCode, resultCode, data);
		}
	}
}
