/*
 * Backs a list of single-line text rows, built from a mixed object list that is split into four
 * typed lists by runtime class. The type number given at construction decides which list getCount,
 * getItem and getView read: 1 for profile items, 2 for possible values, 3 for day counts, and 4 to
 * 7 for plain strings. Any other type yields no rows, and objects of other classes are dropped.
 */
package adapters.newadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.util.ArrayList;
import java.util.List;

import models.PossibleValuesModel;
import models.signup.ProfileItemModel;

public class SelectItemsAdaptor extends BaseAdapter {

	private Context context;
	private List<ProfileItemModel> profileModelList = new ArrayList<>();
	private List<PossibleValuesModel> possibleValuesModels = new ArrayList<>();
	private List<Integer> nrDaysPastForEvent = new ArrayList<>();
	private List<String> stringsArray = new ArrayList<>();

	private int type;

	public SelectItemsAdaptor(final Context context, final List<Object> list, final int type) {
		// Each object lands in at most one list; objects not matching the chosen type are kept but
		// never shown.
		for (final Object object : list) {
			if (object instanceof ProfileItemModel) {
				profileModelList.add((ProfileItemModel) object);
			} else if (object instanceof PossibleValuesModel) {
				possibleValuesModels.add((PossibleValuesModel) object);
			} else if (object instanceof Integer) {
				nrDaysPastForEvent.add((Integer) object);
			} else if (object instanceof String) {
				stringsArray.add((String) object);
			}
		}
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {

		if (type == 1) {
			return profileModelList.size();
		} else if (type == 2) {
			return possibleValuesModels.size();
		} else if (type == 3) { // nrpast days
			return nrDaysPastForEvent.size();
		} else if (type == 4 || type == 5 || type == 7 || type == 6) { // plain string items
			return stringsArray.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(final int position) {
		if (type == 1) {
			return profileModelList.get(position);
		} else if (type == 2) {
			return possibleValuesModels.get(position);
		} else if (type == 3) { // nrpast days
			return nrDaysPastForEvent.get(position);
		} else if (type == 4 || type == 5 || type == 7 || type == 6) { // plain string items
			return stringsArray.get(position);
		} else {
			// Unknown types return 0, though getCount already reports no rows for them.
			return 0;
		}
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// A recycled row is reused as is; its text is overwritten below for types 1 to 7, the only
		// types that have rows.
		if (convertView == null) {
			final LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.select_item_activity_row, parent, false);
		}
		final TextView textView = (TextView) convertView.findViewById(R.id.select_item_textView);

		if (type == 1) {
			textView.setText(profileModelList.get(position).getValue());
		} else if (type == 2) {
			textView.setText(possibleValuesModels.get(position).getValue());
		} else if (type == 3) { // nrpast days
			// Day counts appear as their decimal number, so 3 shows as "3".
			textView.setText("" + String.valueOf(nrDaysPastForEvent.get(position)));
		} else if (type == 4 || type == 5 || type == 7 || type == 6) { // plain string items
			textView.setText(stringsArray.get(position));
		}

		return convertView;
	}
}
