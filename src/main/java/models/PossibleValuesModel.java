package models;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONObject;

import utils.Utils;

/**
 * An option with a key, a display value, a checked flag and an optional list of nested options of
 * the same type.
 */
public class PossibleValuesModel implements Comparable<PossibleValuesModel>, Serializable {

    private boolean checked;
    private String key, value;
    private LinkedList<PossibleValuesModel> children;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        // Each call returns a cleaned copy and leaves the stored field as is. It drops every
        // backslash, then turns a space before a quote into a bare quote: a \"b\" becomes a"b".
        // A null value throws here.
        String cleaned = value.replace("\\", "");
        return cleaned.replace(" \"", "\"");
    }

    public void setValue(String value) {
        this.value = value;
    }

    public PossibleValuesModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(PossibleValuesModel possibleValuesModel) {
        // Orders by key alone, so two options with the same key and different values compare as 0
        // even though equals is false. A null key throws.
        if (this == possibleValuesModel)   return 0;
        return getKey().compareTo(possibleValuesModel.getKey());
    }

    public LinkedList<PossibleValuesModel> getChildren() {
        return children;
    }

    public void setChildren(LinkedList<PossibleValuesModel> children) {
        this.children = children;
    }

    public void setChild(PossibleValuesModel child) {

        // The list is created on first add, so getChildren returns null until setChild or
        // setChildren runs.
        if (children == null)   children = new LinkedList<>();
        children.add(child);
    }

    public void setChildFromJson(JSONObject jsonObject) {
        // Replaces any existing children instead of appending to them.
        children = Utils.getPossibleValuesFromJSONObject(jsonObject, false);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;                            //check for self-comparison
        if ( !(object instanceof PossibleValuesModel) )   return false;      //check for input type
        PossibleValuesModel in = (PossibleValuesModel) object;      //typecast to its type

        // Compares the raw fields, not the cleaned text that getValue returns. A
        // null key throws here, while hashCode accepts nulls.
        if (!key.equals(in.key) || !value.equals(in.value)) //field by field comparison.
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (key == null ? 0 : key.hashCode());
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
