/*
 * Builds a list cell for a short text answer. It inflates the same layout as the text-area cell
 * into itself and puts a holder with the question label and answer field in the view tag for later
 * getTag() lookups.
 */
package opportunities.modeltests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

public class QuestionTextCustomCell extends LinearLayout
{
    /**
     * An inner class rather than a static one, so every holder keeps a link to the cell that built
     * it.
     */
    public class QuestionTextCustomCellViewHolder
    {
        public TextView questionTextView;
        public EditText answerEditText;
    }

    private Context context;

    public QuestionTextCustomCell(Context context)
    {
        super(context);

        this.context = context;
        this.setViewControls();
    }

    private void setViewControls()
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root argument attaches the layout to this cell, so v and this refer to the same
        // view.
        View v = layoutInflater.inflate(R.layout.layout_signup_custom_cell_one, this);

        QuestionTextCustomCellViewHolder viewHolder = new QuestionTextCustomCellViewHolder();
        viewHolder.questionTextView = (TextView) v.findViewById(R.id.signup_cell_one_text_view);
        viewHolder.answerEditText = (EditText) v.findViewById(R.id.signup_edit_text);
        this.setTag(viewHolder);
    }
}
