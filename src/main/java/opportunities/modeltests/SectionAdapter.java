package opportunities.modeltests;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter built from sections, each an optional header followed by its rows. Subclasses
 * describe sections and rows; this class lays them out as one flat list: for every section in
 * order, its header (when hasSectionHeaderView is true), then rows 0 to numberOfRows - 1. Headers
 * and rows have separate view types, so a recycled header view is only handed back to
 * getSectionHeaderView and a recycled row view only to getRowView.
 */
public abstract class SectionAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ROW = 1;
    /** The row index that stands for a section's header in findPosition. */
    private static final int HEADER_ROW = -1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            if (hasSectionHeaderView(section)) {
                count++;
            }
            count += numberOfRows(section);
        }
        return count;
    }

    /**
     * The section and row of a flat list position; the row is HEADER_ROW for a header.
     */
    private int[] findPosition(int position) {
        int remaining = position;
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            if (hasSectionHeaderView(section)) {
                if (remaining == 0) {
                    return new int[]{section, HEADER_ROW};
                }
                remaining--;
            }
            int rows = numberOfRows(section);
            if (remaining < rows) {
                return new int[]{section, remaining};
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }

    /**
     * The row's item, or null for a header.
     */
    @Override
    public Object getItem(int position) {
        int[] sectionAndRow = findPosition(position);
        if (sectionAndRow[1] == HEADER_ROW) {
            return null;
        }
        return getRowItem(sectionAndRow[0], sectionAndRow[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return findPosition(position)[1] == HEADER_ROW ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] sectionAndRow = findPosition(position);
        if (sectionAndRow[1] == HEADER_ROW) {
            return getSectionHeaderView(sectionAndRow[0], convertView, parent);
        }
        return getRowView(sectionAndRow[0], sectionAndRow[1], convertView, parent);
    }
}
