/*
 * Models one editable profile field: a display name, a key, a field type and a color, plus either
 * a free-text value or a list of PossibleValuesModel options whose checked flags record the
 * selection. Options come from a JSON object, from a JSON array of key-to-label maps, or from a
 * plain array keyed by position. The setSelected methods check options from server data, and the
 * get and count methods read the selection back. getValueForSave turns the selection into a
 * comma-separated key string, or falls back to the text value.
 */
package models;

import android.text.Html;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class PMProfileItem implements Comparable<PMProfileItem>, Serializable {

    ProfileItemType type;
    String key;
    /**
     * Every constructor overwrites this default with the color passed in.
     */
    TextColor color = TextColor.TextColor_Default;
    private String name;
    private boolean mandatory = true;
    private boolean loading;
    private List<PossibleValuesModel> possibleOptions;
    /**
     * Rebuilt by each getCheckedOptions call, so writing into the returned array does not change
     * the options.
     */
    private boolean[] checkedOptions;
    private Gender gender;
    private Country country;
    private String value;
    /**
     * Another item whose options countCheckedOptions counts in place of this item's own options.
     */
    private PMProfileItem itemReference;


    private List<PMProfileItem> childrenItems;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TextColor getColor() {
        return color;
    }

    public void setColor(TextColor color) {
        this.color = color;
    }

    public PMProfileItem(String n, String k, ProfileItemType t, TextColor c) {
        name = n;
        key = k;
        type = t;
        color = c;

    }

    public PMProfileItem(String n, String k, ProfileItemType t, JSONObject arr, TextColor c) {
        this(n, k, t, c);
        // showNone() reads type, which the delegated constructor has already set, so the options
        // must be built after that call.
        this.possibleOptions = Utils.getPossibleValuesFromJSONObject(arr, showNone());
    }

    public PMProfileItem(String n, String k, ProfileItemType t, JSONArray arr, TextColor c) {
        this(n, k, t, c);
        this.possibleOptions = getPossibleValuesFromArray(arr, showNone());
    }

    /**
     * Options are keyed by position as strings, so ["S","M"] gives option "0" with label "S" and
     * option "1" with label "M". If getString throws for any element, the method returns null
     * instead of a partly filled item.
     */
    public static PMProfileItem getInstanceForArray(String n, String k, ProfileItemType t, JSONArray arr, TextColor c) {
        PMProfileItem item = new PMProfileItem(n, k, t, c);
        int length = arr.length();
        ArrayList<PossibleValuesModel> pp = new ArrayList<>();
        try {
            for (int i = 0; i < length; i++) {
                pp.add(new PossibleValuesModel(Integer.toString(i), arr.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        item.setPossibleOptions(pp);
        return item;
    }

    /**
     * v must not be null because its length is read. A Combo item keeps value null and relies on
     * options.
     */
    public PMProfileItem(String n, String k, ProfileItemType t, String v, TextColor c) {
        this(n, k, t, c);

        if (t != ProfileItemType.ProfileItemType_Combo) {
            if (v.length() > 0) {
                value = v;
            } else {
                value = "";
            }

        }
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public ProfileItemType getType() {
        return type;
    }

    /**
     * Each array element is an object of key-to-label pairs, and every pair becomes one option.
     * For example, [{"1":"Red"},{"2":"Blue"}] gives options 1 with label Red and 2 with label
     * Blue, in the order that each object's keys iterator yields them.
     */
    public ArrayList<PossibleValuesModel> getPossibleValuesFromArray(JSONArray arr, boolean showNone) {
        ArrayList<PossibleValuesModel> list = new ArrayList<>();

        int len = arr.length();
        /**
         * the json array has more than key/values maps, so we need to loop all maps into the array
         */
        for (int i = 0; i < len; i++) {
            try {
                JSONObject jo = arr.getJSONObject(i);
                for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String readableValue = null;
                    try {
                        // Html.fromHtml turns entities and tags in the label into plain text. A
                        // pair whose label fails here is skipped, with only a log entry.
                        readableValue = Html.fromHtml(jo.getString(key)).toString();
                    } catch (Exception e) {
                        Log.d("ProfileInteractorImpl", "getPossibleOptions: Unable to parse the json response!");
                        e.printStackTrace();
                    }
                    if (readableValue != null) {
                        list.add(new PossibleValuesModel(key, readableValue));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // An element that is not an object ends the loop, and the options gathered so far
                // are kept.
                break;
            }
        }

        return list;
    }

    public void setPossibleValuesExt(JSONObject jsonObject) {
        this.possibleOptions = Utils.getPossibleValuesFromJSONObject(jsonObject, showNone());
    }

    /**
     * True for every type except Combo. type must be non-null.
     */
    private boolean showNone() {
        return !type.equals(ProfileItemType.ProfileItemType_Combo);
    }

    /**
     * Parses obj into options and, for each parsed key, checks the first held option with the same
     * key, ignoring keys the item does not hold. With markAll the keys are not compared: the first
     * n held options are checked, where n is the parsed count, so n must not exceed the held
     * count. possibleOptions must already be set.
     */
    public void setSelectedValuesFromJsonObject(JSONObject obj, boolean markAll) {
        LinkedList<PossibleValuesModel> selectedValues = Utils.getPossibleValuesFromJSONObject(obj, showNone());
        if (selectedValues != null) {
            if (!markAll) {
                int possibleSize = possibleOptions.size();
                for (PossibleValuesModel selected : selectedValues) {

                    for (int i = 0; i < possibleSize; i++) {
                        if (selected.getKey().equals(possibleOptions.get(i).getKey())) {
                            possibleOptions.get(i).setChecked(true);
                            break;
                        }
                    }

                }
            } else {
                for (int i = 0; i < selectedValues.size(); i++) {
                    possibleOptions.get(i).setChecked(true);
                }
            }
        }
    }

    /**
     * selected is a comma-separated key list such as "3,7", and each key checks the first option
     * with that key. Keys are not trimmed, so " 7" does not match "7". Unknown keys are skipped
     * and no option is unchecked.
     */
    public void setSelectedValues(String selected) {
        if (selected != null && possibleOptions != null) {

            List<String> selectedValuesKeys = Arrays.asList(selected.split(","));

            int possibleSize = possibleOptions.size();
            int selectedLen = selectedValuesKeys.size();

            for (int i = 0; i < selectedLen; i++) {
                for (int ii = 0; ii < possibleSize; ii++) {
                    if (possibleOptions.get(ii).getKey().equals(selectedValuesKeys.get(i))) {
                        possibleOptions.get(ii).setChecked(true);
                        break;
                    }
                }
            }

        }
    }

    public void setSelectedValue(String selected) {
        if (selected != null && possibleOptions != null) {
            // match either by key or by displayed value
            int possibleSize = possibleOptions.size();
            // A key match wins over the same text as an earlier option's label (dress size key
            // "2" is the label "4", while option "1" has the label "2").
            for (PossibleValuesModel option : possibleOptions) {
                if (option.getKey().equals(selected)) {
                    option.setChecked(true);
                    return;
                }
            }
            // Otherwise the first option whose label matches is checked. Other checks are left
            // as they are.
            for (int i = 0; i < possibleSize; i++) {
                if (possibleOptions.get(i).getKey().equals(selected)) {
                    possibleOptions.get(i).setChecked(true);
                    break;
                } else if (possibleOptions.get(i).getValue().equals(selected)) {
                    possibleOptions.get(i).setChecked(true);
                    break;
                }
            }
        }
    }

    /**
     * Index i is true when option i is checked. With no options the result is null, and an empty
     * option list gives an empty array.
     */
    public boolean[] getCheckedOptions() {
        if (possibleOptions != null) {
            checkedOptions = new boolean[possibleOptions.size()];

            int c = 0;
            for (PossibleValuesModel item : possibleOptions) {

                if (item.isChecked()) {
                    checkedOptions[c] = true;
                } else {
                    checkedOptions[c] = false;
                }
                c++;
            }
            return checkedOptions;
        }
        return null;
    }

    /**
     * Returns the position of the first checked option. For example, with checks [false,true,true]
     * it returns 1. When nothing is checked it also returns 0, the same as when the first option
     * is checked. possibleOptions must not be null.
     */
    public int getCheckedOptionIndex() {
        int index = 0;
        for (PossibleValuesModel a : possibleOptions) {

            if (a.isChecked()) {
                break;
            }
            index++;
        }
        if (index == possibleOptions.size()) {
            index = 0;
        }
        return index;
    }

    /**
     * Counts the referenced item's checked options, not this item's own. Returns 0 when there is
     * no reference or the reference has no options.
     */
    public int countCheckedOptions() {

        int r = 0;
        PMProfileItem item = getItemReference();
        if (item != null && getItemReference().getPossibleOptions() != null) {
            for (PossibleValuesModel a : getItemReference().getPossibleOptions()) {
                if (a.isChecked()) {
                    r++;
                }
            }
        }
        return r;
    }

    /**
     * Makes the option at index the only checked one. An index outside the list unchecks every
     * option.
     */
    public void setTheSelectedItem(int index) {
        int c = 0;
        for (PossibleValuesModel a : possibleOptions) {
            if (c != index) {
                a.setChecked(false);
            } else {
                a.setChecked(true);
            }
            c++;
        }
    }

    /**
     * Always returns a list, which is empty when there are no options or nothing is checked.
     */
    public LinkedList<PossibleValuesModel> getSelectedItems() {
        LinkedList<PossibleValuesModel> selectedValues = new LinkedList<>();
        if (possibleOptions != null) {
            for (PossibleValuesModel a : possibleOptions) {

                if (a.isChecked()) {
                    selectedValues.add(a);
                }
            }
        }

        return selectedValues;
    }

    public void deselectedItems() {
        for (PossibleValuesModel a : possibleOptions) {

            if (a.isChecked()) {
                a.setChecked(false);
            }
        }
    }

    /**
     * Intended for single-choice items: throws IllegalStateException when several options are
     * checked, for example after setSelectedValues marked more than one.
     */
    public PossibleValuesModel getSelectedItem() {
        LinkedList<PossibleValuesModel> selectedItems = getSelectedItems();
        if (selectedItems.size() > 1) {
            throw new IllegalStateException("It should be a single option selected");
        } else if (selectedItems.size() > 0) {
            return selectedItems.get(0);
        }

        return null;
    }

    /**
     * Gives the same number as getSelectedItems().size() without building a list.
     */
    public int countSelectedValues() {
        int count = 0;
        if (possibleOptions != null && possibleOptions.size() > 0) {
            for (PossibleValuesModel item : possibleOptions) {

                if (item.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    public List<PossibleValuesModel> getPossibleOptions() {
        return possibleOptions;
    }

    /**
     * Returns null, not an empty list, when options were never set.
     */
    public List<String> getPossibleOptionsValues() {
        List<String> r = null;
        if (this.possibleOptions != null) {
            r = new ArrayList<>();
            for (PossibleValuesModel val : possibleOptions) {
                r.add(val.getValue());
            }
        }
        return r;
    }

    public void setPossibleOptions(List<PossibleValuesModel> possibleOptions) {
        this.possibleOptions = possibleOptions;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public enum ProfileItemType {
        ProfileItemType_Text, ProfileItemType_TextArea, ProfileItemType_Select,
        ProfileItemType_DateNumber, ProfileItemType_Combo, ProfileItemType_Radio,
        ProfileItemCityToWork, ProfileItemType_CancelSaveButtons, ProfileItemType_Image;
    }

    public enum Gender {
        MALE, FEMALE, GENDER_SELECTOR;
    }

    public enum Country {
        COUNTRY_SELECTOR, STATE;
    }

    /**
     * Orders items by their text value, so both values must be non-null. Two distinct items with
     * equal values compare as 0.
     */
    @Override
    public int compareTo(PMProfileItem another) {
        if (this == another)
            return 0;
        return this.getValue().compareTo(another.getValue());
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public enum TextColor {
        TextColor_Red, TextColor_Default;
    }

    public List<PMProfileItem> getChildrenItems() {
        return childrenItems;
    }

    public void setChildrenItems(List<PMProfileItem> childrenItems) {
        this.childrenItems = childrenItems;
    }

    public void setChildrenItem(PMProfileItem item) {
        if (childrenItems == null) {
            childrenItems = new ArrayList<>();
        }
        childrenItems.add(item);
    }

    public PMProfileItem getItemReference() {
        return itemReference;
    }

    public void setItemReference(PMProfileItem itemReference) {
        this.itemReference = itemReference;
    }

    /**
     * The current list must be non-null and must accept add.
     */
    public void appendPossibleOptions(PossibleValuesModel model) {

        possibleOptions.add(model);
    }

    /**
     * With options present, the keys of checked options that have non-empty keys are joined by
     * commas, so checked keys "2" and "5" give "2,5", and nothing checked gives "". The text value
     * is used only when there are no options, and a null or empty value gives "".
     */
    public String getValueForSave() {
        StringBuilder builder = new StringBuilder();
        if (this.possibleOptions != null) {
            for (PossibleValuesModel item : possibleOptions) {
                if (item.isChecked() && item.getKey().length() > 0) {
                    builder.append(item.getKey() + ",");
                }
            }
            if (builder.length() > 0) {
                // Removes the trailing comma the loop leaves.
                builder.replace(builder.length() - 1, builder.length(), "");
                return builder.toString();
            } else if (builder.length() < 1) {
                return "";
            }
            return builder.toString();
        } else if (value != null && value.length() > 0) {
            return value;
        }
        return "";
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
