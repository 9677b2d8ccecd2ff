/*
 * Shows one signup-style profile field as a label and an editable box, and keeps the
 * PMProfileItem's value equal to the box text by writing it back after every change.
 */
package customcells.profilenewcells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import models.PMProfileItem;

public class ProfileCellEditText extends LinearLayout implements TextWatcher {
PMProfileItem mItem;
TextView mNameTextView;
EditText mValueEditText;

public ProfileCellEditText(Context context, PMProfileItem item) {
super(context);

        mItem = item;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_signup_custom_cell_one, this);
        mNameTextView = (TextView) view.findViewById(R.id.signup_cell_one_text_view);
        mValueEditText = (EditText) findViewById(R.id.signup_edit_text);
        mNameTextView.setText(mItem.getName());
        // The stored value is loaded before the watcher is registered, so the initial fill does
        // not write back into the item.
        mValueEditText.setText(mItem.getValue());

        mValueEditText.addTextChangedListener(this);
        }

@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

@Override
public void afterTextChanged(Editable s) {

        // Each change replaces the item's value with the full current text.
        mItem.setValue(s.toString());
        }
        }
