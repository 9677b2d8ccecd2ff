/*
 * Builds a list cell for a question answered by picking a value, showing a title and the current
 * selection. The constructor inflates a signup layout into this RelativeLayout and stores its
 * container, title and selection views in a holder kept as the tag.
 */
package opportunities.modeltests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

public class QuestionSelectCustomCell extends RelativeLayout
{
    public static class QuestionSelectCustomCellViewHolder
    {
        /**
         * Filled by a cast to LinearLayout, so the layout's container id must name a LinearLayout
         * or the cast throws ClassCastException.
         */
        public LinearLayout cellContainer;
        public TextView questionTextView;
        public TextView answerTextView;
    }

    private Context context;

    public QuestionSelectCustomCell(Context context)
    {
        super(context);

        this.context = context;
        this.setViewControls();
    }

    private void setViewControls()
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this attaches the layout, so v is the cell and every id is looked up
        // among its new children.
        View v = layoutInflater.inflate(R.layout.layout_signup_custom_cell_two, this);

        QuestionSelectCustomCellViewHolder viewHolder = new QuestionSelectCustomCellViewHolder();
        viewHolder.cellContainer = (LinearLayout) v.findViewById(R.id.signup_cell_two_container);
        viewHolder.questionTextView = (TextView) v.findViewById(R.id.signup_cell_two_title_text_view);
        viewHolder.answerTextView = (TextView) v.findViewById(R.id.signup_cell_two_selection_text_view);
        this.setTag(viewHolder);
    }
}
