/*
 * Builds a banner cell. The constructor inflates the banner layout into this LinearLayout and
 * stores a holder with the container and the banner image as the view tag. Whoever fills the cell
 * reads them back with getTag() instead of searching the tree again.
 */
package opportunities.modeltests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviren.pushmodels.R;

public class TestBannerCustomCell extends LinearLayout
{
    public static class TestBannerCustomCellViewHolder
    {
        public LinearLayout cellContainer;
        public ImageView bannerImageView;
    }

    private Context context;

    public TestBannerCustomCell(Context context)
    {
        super(context);

        this.context = context;
        this.setViewControls();
    }

    private void setViewControls()
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.custom_cell_test_banner, this);

        TestBannerCustomCellViewHolder viewHolder = new TestBannerCustomCellViewHolder();
        // Cast to LinearLayout; if the container id names another view type, the cast throws
        // ClassCastException.
        viewHolder.cellContainer = (LinearLayout) v.findViewById(R.id.cell_container);
        viewHolder.bannerImageView = (ImageView) v.findViewById(R.id.banner_image_view);
        this.setTag(viewHolder);
    }
}
