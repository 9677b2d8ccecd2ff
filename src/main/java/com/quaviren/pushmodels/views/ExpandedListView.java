/*
 * Makes a ListView take the full height of all its rows instead of scrolling, so it can sit inside
 * another scrolling list. Also offers a helper that estimates a list's total height from its
 * adapter.
 */
package com.quaviren.pushmodels.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Workaround for nested ListViews. This nested list view fills height with increased height
 * of outer list view.
 */
public class ExpandedListView extends ListView {

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the largest size it can carry is
        // Integer.MAX_VALUE shifted right by two; with AT_MOST the list measures all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Writing the measured height into the layout params makes the parent lay the list out at
        // that full height.
        params.height = getMeasuredHeight();
    }

    public int getHeightForListView(ListView listView) {
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return 0;
        }

        int totalHeight = 0;

        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            View listItem = listAdapter.getView(i, null, listView);
            final DisplayMetrics displayMetrics = listView.getResources().getDisplayMetrics();

            // Each row is measured at most 500 dp wide with unbounded height; getView gets no view
            // to reuse, so every row is freshly created.
            listItem.measure(View.MeasureSpec.makeMeasureSpec((int) (displayMetrics.density * 500.f), MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        // Lists with more than seven items count the last item's height once more
        if(count > 7) {
            View lastItem = listAdapter.getView(count-1, null, listView);
            final DisplayMetrics displayMetrics = listView.getResources().getDisplayMetrics();

            lastItem.measure(View.MeasureSpec.makeMeasureSpec((int) (displayMetrics.density * 500.f), MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));
            totalHeight += lastItem.getMeasuredHeight();
        }

        // Adds one divider between each pair of rows plus top and bottom padding: three 100 px
        // rows, 2 px dividers and 8 px padding on each side give 300 + 4 + 16 = 320. With no rows
        // the divider term is negative.
        return totalHeight + (listView.getDividerHeight() * (count - 1)) + (listView.getPaddingTop() + listView.getPaddingBottom());
    }
}
