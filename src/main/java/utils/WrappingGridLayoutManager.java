package utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A vertical grid whose height wraps its rows (GridLayoutManager measures itself with
 * wrap_content), used inside a scrolling layout. twoColumns gives two columns, otherwise one.
 */
public class WrappingGridLayoutManager extends GridLayoutManager {

    public WrappingGridLayoutManager(Context context, boolean twoColumns) {
        super(context, twoColumns ? 2 : 1);
    }
}
