/*
 * Builds a list cell for a single-choice question. The constructor inflates the radio layout into
 * the cell and stores the question label and the answers radio group in a holder set as the view
 * tag, to be read back with getTag() when the cell is filled.
 */
package opportunities.modeltests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

public class QuestionRadioCustomCell extends LinearLayout
{
    /**
     * Static nested, so a holder can be created without a cell instance.
     */
    public static class QuestionRadioCustomCellViewHolder
    {
        public TextView questionTextView;
        public RadioGroup answersRadioGroup;
    }

    private Context context;

    public QuestionRadioCustomCell(Context context)
    {
        super(context);

        this.context = context;
        this.setViewControls();
    }

    private void setViewControls()
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the layout is attached to the cell and the returned view is the
        // cell, so the ids are found among its children.
        View v = layoutInflater.inflate(R.layout.custom_cell_question_radio, this);

        QuestionRadioCustomCellViewHolder viewHolder = new QuestionRadioCustomCellViewHolder();
        viewHolder.questionTextView = (TextView) v.findViewById(R.id.question_text_view);
        viewHolder.answersRadioGroup = (RadioGroup) v.findViewById(R.id.answers_radio_group);
        this.setTag(viewHolder);
    }
}
