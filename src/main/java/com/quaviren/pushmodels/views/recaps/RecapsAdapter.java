/*
 * Backs a list view with a mixed list of recap models and image models, building a fresh cell view
 * for every position it is asked for. A recap item picks its cell class from its type, and an
 * image item gets an image cell wired to the delete listener given at construction. Cells for
 * image-type recaps get the adapter itself as their add-image listener, and the adapter passes
 * those clicks on to the caller's listener. The list is held by reference, so changes the caller
 * makes show up on the next count or view request.
 */
package com.quaviren.pushmodels.views.recaps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaviren.pushmodels.views.recaps.customcells.CustomCellImage;
import com.quaviren.pushmodels.views.recaps.customcells.CustomCellRecap;
import com.quaviren.pushmodels.views.recaps.customcells.CustomCellRecapImage;
import com.quaviren.pushmodels.views.recaps.customcells.CustomCellRecapPercentage;
import com.quaviren.pushmodels.views.recaps.customcells.CustomCellRecapRadio;
import com.quaviren.pushmodels.views.recaps.customcells.CustomCellRecapSelect;
import com.quaviren.pushmodels.views.recaps.customcells.CustomCellRecapTextArea;
import com.quaviren.pushmodels.views.recaps.customcells.CustomCellSeekBar;

import java.util.ArrayList;

import models.ImageModel;
import models.PMRecap;

public class RecapsAdapter extends BaseAdapter implements CustomCellRecapImage.OnAddImageButtonListener {

    /**
     * The caller's list, not a copy; it may hold PMRecap and ImageModel items side by side.
     */
    ArrayList<Object> mRecaps;
    Context context;
    CustomCellImage.OnDeleteImageClicked mDeleteListener;
    CustomCellRecapImage.OnAddImageButtonListener mAddImageListener;
    CustomCellImage imageCell;

    public RecapsAdapter(Context c,
                         ArrayList<Object> recaps,
                         CustomCellRecapImage.OnAddImageButtonListener addImageListener,
                         CustomCellImage.OnDeleteImageClicked deleteListener) {
        super();
        mRecaps = recaps;
        context = c;
        mAddImageListener  = addImageListener;
        mDeleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return mRecaps == null ? 0 : mRecaps.size();
    }

    @Override
    public Object getItem(int i) {
        return mRecaps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed-in view is never reused, so each call builds a new cell. An item that is
        // neither PMRecap nor ImageModel, or a recap whose type is null or not listed, ends at the
        // final return null.
        Object recap = getItem(i);
        if (recap instanceof  PMRecap) {
            PMRecap recapModel = (PMRecap) recap;
            if (recapModel.getType() != null) {
                switch (recapModel.getType()) {
                    // Combo and text share the plain cell; select and checkbox share the select
                    // cell below.
                    case PMRecapType_combo:
                    case PMRecapType_text:
                        return new CustomCellRecap(context, recapModel);
                    case PMRecapType_radio:
                        return new CustomCellRecapRadio(context, recapModel);
                    case PMRecapType_select:
                    case PMRecapType_checkbox:
                        return new CustomCellRecapSelect(context, recapModel);
                    case PMRecapType_textarea:
                        return new CustomCellRecapTextArea(context, recapModel);
                    case PMRecapType_percentage:
                        return new CustomCellRecapPercentage(context, recapModel);
                    case PMRecapType_image:
                        // The adapter itself is the listener here, so add-image clicks reach
                        // onAddImageButtonClicked and are passed on from there.
                        return new CustomCellRecapImage(context, recapModel, this);
                    case PMRecapType_seek:
                        return new CustomCellSeekBar(context, recapModel);
                    default:
                        break;
                }
            }
        }else if (recap instanceof ImageModel){
            return new CustomCellImage(context, (ImageModel) recap, mDeleteListener);
        }
        return null;
    }

    @Override
    public void onAddImageButtonClicked() {
        // The outer listener is optional; with none given, add-image clicks are dropped.
        if (mAddImageListener != null) {
            mAddImageListener.onAddImageButtonClicked();
        }
    }
}
