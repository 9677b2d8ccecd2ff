/*
 * Builds a header cell that shows a banner image at the top of the questions list. The constructor
 * inflates the banner layout into the cell and stores a holder with the image view as the tag.
 */
package opportunities.modeltests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviren.pushmodels.R;

public class QuestionsListHeaderCustomCell extends LinearLayout
{
    public static class QuestionsListHeaderCustomCellViewHolder
    {
        public ImageView bannerImageView;
    }

    private Context context;

    public QuestionsListHeaderCustomCell(Context context)
    {
        super(context);

        this.context = context;
        this.setViewControls();
    }

    private void setViewControls()
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the same layout as the test banner cell, but only the image view is looked up here.
        View v = layoutInflater.inflate(R.layout.custom_cell_test_banner, this);

        QuestionsListHeaderCustomCellViewHolder viewHolder = new QuestionsListHeaderCustomCellViewHolder();
        viewHolder.bannerImageView = (ImageView) v.findViewById(R.id.banner_image_view);
        this.setTag(viewHolder);
    }
}
