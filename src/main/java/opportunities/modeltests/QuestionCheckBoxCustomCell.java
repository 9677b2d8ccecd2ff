/*
 * Builds a list cell for a checkbox question. The constructor inflates the cell's layout into the
 * cell itself and caches the container, question label and answers container in a holder stored as
 * the view's tag. Code holding the cell then reads the views back with getTag() instead of
 * searching the view tree again.
 */
package opportunities.modeltests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

public class QuestionCheckBoxCustomCell extends LinearLayout
{
    /**
     * Each field is null if the layout lacks the matching id, because findViewById returns null
     * for an unknown id.
     */
    public static class QuestionCheckBoxCustomCellViewHolder
    {
        public LinearLayout cellContainer;
        public TextView questionTextView;
        public LinearLayout answersContainer;
    }

    private Context context;

    public QuestionCheckBoxCustomCell(Context context)
    {
        super(context);

        this.context = context;
        // Runs inside the constructor, so the children and the tag exist as soon as the cell is
        // created.
        this.setViewControls();
    }

    private void setViewControls()
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views to the cell, so v is the cell
        // itself and the lookups below search its new children.
        View v = layoutInflater.inflate(R.layout.custom_cell_question_checkbox, this);

        QuestionCheckBoxCustomCellViewHolder viewHolder = new QuestionCheckBoxCustomCellViewHolder();
        viewHolder.cellContainer = (LinearLayout) v.findViewById(R.id.cell_container);
        viewHolder.questionTextView = (TextView) v.findViewById(R.id.question_text_view);
        viewHolder.answersContainer = (LinearLayout) v.findViewById(R.id.answers_container);
        this.setTag(viewHolder);
    }
}
