/*
 * Builds one checkbox row per ProfileItemModel and leaves where a tick is kept to the subclasses.
 * getView asks isSelected for each row's starting state, and each click is passed to setSelected
 * with that row's position, item and new checked state. The SignupController is fetched once in
 * the constructor and shared through a protected field, so subclasses read and write their
 * selections there.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.SignupController;

import java.util.List;

import models.signup.ProfileItemModel;

/**
 * A signup list of ProfileItemModels, one checkbox row each; subclasses say where in the
 * SignupController a row's tick is kept.
 */
public abstract class SignupCheckBoxListAdapter extends BaseAdapter {

    private Context mContext;
    protected List<ProfileItemModel> mItems;
    protected SignupController signupController;

    public SignupCheckBoxListAdapter(Context context, List<ProfileItemModel> items) {
        mContext = context;
        mItems = items;
        // Subclasses use this field in isSelected and setSelected, so it has to be set before the
        // first getView.
        signupController = SignupController.getStaticInstance(context);
    }

    protected abstract boolean isSelected(int position, ProfileItemModel item);

    protected abstract void setSelected(int position, ProfileItemModel item, boolean selected);

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ProfileItemModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so its text, checked state and listener always
        // match this position.
        CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.custom_checkbox, parent, false);
        final ProfileItemModel item = mItems.get(position);

        checkBox.setText(item.getValue());
        checkBox.setChecked(isSelected(position, item));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the CheckBox has already toggled itself, so isChecked
                // gives the new state to store.
                setSelected(position, item, ((CheckBox) v).isChecked());
            }
        });
        return checkBox;
    }
}
