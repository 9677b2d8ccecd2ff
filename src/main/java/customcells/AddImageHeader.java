/*
 * A header view that inflates a layout holding an add-image button. When that button is tapped, it
 * tells the listener with isReceipt set to false, so the receiver can tell it apart from the
 * receipt header, which sends true.
 */
package customcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviren.pushmodels.R;

import models.PMRecap;

public class AddImageHeader extends LinearLayout implements View.OnClickListener {
    PMRecap mRecap;
    OnAddImageButtonListener listener;
    ImageView mAddImage;

    public AddImageHeader(Context context, OnAddImageButtonListener listener) {
        super(context);
        this.listener = listener;
        setLayoutElements(context);
    }

    private void setLayoutElements(Context context) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_image, this);
        mAddImage = (ImageView) findViewById(R.id.addImage);
        mAddImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the add-image view are forwarded, and only when a listener was supplied.
        if (v.getId() == R.id.addImage) {
            if (listener != null){
                listener.onAddImageButtonClicked(false);
            }
        }
    }


    /**
     * Shared with the receipt header, so a single handler can serve both headers and branch on the
     * flag.
     */
    public interface OnAddImageButtonListener {
        public void onAddImageButtonClicked(boolean isReceipt);
    }
}
