package opportunities.modeltests;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A view holding one ListView that fills it and shows a SectionAdapter. Layouts place it by
 * class name and the fragments find it by the tag "headerListView".
 */
public class HeaderListView extends FrameLayout {

    private ListView mListView;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(SectionAdapter adapter) {
        mListView.setAdapter(adapter);
    }
}
