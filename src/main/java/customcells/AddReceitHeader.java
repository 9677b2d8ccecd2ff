/*
 * Works like the image header, but inflates the receipt layout and reports taps with isReceipt set
 * to true. It reuses the image header's listener interface, so one handler can receive both kinds
 * of add requests and tell them apart by that boolean.
 */
package customcells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviren.pushmodels.R;

import models.PMRecap;

public class AddReceitHeader extends LinearLayout implements View.OnClickListener {
    PMRecap mRecap;
    AddImageHeader.OnAddImageButtonListener listener;
    ImageView mAddImage;

    public AddReceitHeader(Context context, AddImageHeader.OnAddImageButtonListener listener) {
        super(context);
        this.listener = listener;
        setLayoutElements(context);
    }

    private void setLayoutElements(Context context) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_cell_recap_receipt, this);
        mAddImage = (ImageView) findViewById(R.id.addReceipt);
        mAddImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addReceipt) {
            if (listener != null){
                listener.onAddImageButtonClicked(true);
            }
        }
    }

}
