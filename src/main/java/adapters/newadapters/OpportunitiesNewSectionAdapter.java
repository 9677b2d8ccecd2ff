/*
 * Groups opportunities into list sections by their status text, drawing a header per status and a
 * card per opportunity. setOpportunitiesList copies the list and rebuilds opportunitesByStatusMap,
 * whose keys are the distinct non-empty statuses sorted by OpportunitiesStatusComparator and then
 * reversed. Because the map keeps insertion order, a section number is the position of a key in
 * that order. numberOfRows, getRowItem and getSectionHeaderView each find their key by copying the
 * key set into a list and indexing it. Tapping a row reports that opportunity's index in the full
 * list to the IItemClickWithSection listener.
 */
package adapters.newadapters;

import android.content.Context;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import models.opportunity.OpportunityModel;

import opportunities.modeltests.SectionAdapter;

import utils.Comparators;

public class OpportunitiesNewSectionAdapter extends SectionAdapter {

    // MARK: Constants
    private static final String TAG = "OpportunitiesAdapter";


    // MARK: Private Fields
    private Map<String, List<OpportunityModel>> opportunitesByStatusMap;
    /**
     * Rebuilt by getStatusesList on every rebuild; holds the section keys in display order.
     */
    private ArrayList<String> statusesList;
    /**
     * The adapter's own copy of the opportunities; positions passed to mListener index into this
     * list.
     */
    private ArrayList<OpportunityModel> opportunitiesList;
    private Context context;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private final IItemClickWithSection mListener;

    // MARK: Constructors

    public OpportunitiesNewSectionAdapter(Context context, IItemClickWithSection listener) {
        this.context = context;

        // Insertion-ordered, so section numbers follow the sorted status order.
        opportunitesByStatusMap = new LinkedHashMap<>();
        statusesList = new ArrayList<>();
        opportunitiesList = new ArrayList<>();
        mListener = listener;
    }

    // MARK: Public

    public void setOpportunitiesList(ArrayList<OpportunityModel> opportunitiesList) {
        // Clears and refills the field's list, so the caller's list is copied rather than kept.
        this.opportunitiesList.clear();
        this.opportunitiesList.addAll(opportunitiesList);
        createOpportunitesByStatusMap();
    }

    public ArrayList<OpportunityModel> getOpportunitiesList() {
        // Returns the adapter's live list; changing it does not rebuild the sections.
        return opportunitiesList;
    }

    // MARK: SectionAdapter

    @Override
    public int numberOfSections() {
        // One section per distinct non-empty status; zero when the list is empty.
        return opportunitesByStatusMap.size();
    }

    @Override
    public int numberOfRows(int section) {
        // section must be below numberOfSections, or keys.get throws.
        List<String> keys = new ArrayList<>(opportunitesByStatusMap.keySet());
        String key = keys.get(section);
        // Every key was given a list in createOpportunitesByStatusMap, so get does not return null
        // here. Keys come only from statuses some opportunity holds, so each section has at least
        // one row.
        return opportunitesByStatusMap.get(key).size();
    }

    @Override
    public Object getRowItem(int section, int row) {
        List<String> keys = new ArrayList<>(opportunitesByStatusMap.keySet());
        String key = keys.get(section);
        return opportunitesByStatusMap.get(key).get(row);
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_custom_list_header, null);
        }

        List<String> keys = new ArrayList<>(opportunitesByStatusMap.keySet());
        final String key = keys.get(section);
        final TextView headerTextView = (TextView) convertView.findViewById(R.id.header_text_view);


        // Each tag is replaced by a space. The trimmed result is compared, ignoring case, with the
        // known statuses; any other text is shown stripped.
        String headerText = key.replaceAll("\\<.*?>"," ").trim();
        // For example, a key "<b>Booked</b>" becomes " Booked ", trims to "Booked" and is shown as
        // "APPLIED".
        if(headerText.equalsIgnoreCase("Booked")){
            headerTextView.setText("APPLIED");
        } else if(headerText.equalsIgnoreCase("No longer available")){
            headerTextView.setText("NO LONGER AVAILABLE");
        } else if(headerText.equalsIgnoreCase("Please respond")){
            headerTextView.setText("NEEDS RESPONSE");
        } else if(headerText.equalsIgnoreCase("Required test to apply")){
            headerTextView.setText("SURVEY REQUIRED TO APPLY");
        } else {
            headerTextView.setText(headerText);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {

        // Views are recycled: a holder with every child view is built once per newly inflated
        // cell, stored as the tag, and reused on later calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_cell_opportunity, parent, false);
            EventViewHolder holder = new EventViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_title);
            holder.date = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_date);
            holder.active = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_statusTextView);
            holder.location = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_location);
            holder.rate = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_rateTextView);
            holder.opportunityImageView = (ImageView) convertView.findViewById(R.id.custom_cell_opportunity_image_view);

            holder.cellContainer = (RelativeLayout) convertView.findViewById(R.id.custom_cell_opportunity_container);
            holder.textContainer = (LinearLayout) convertView.findViewById(R.id.custom_cell_opportunity_text_container);
            holder.applyDenyContainer = (LinearLayout) convertView.findViewById(R.id.custom_cell_opportunity_apply_deny_container);

            holder.applyTextView = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_apply_text_view);
            holder.denyTextView = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_deny_text_view);

            convertView.setTag(holder);
        }

        // The cast holds because every section list stores OpportunityModel objects.
        OpportunityModel opportunityModel = (OpportunityModel) getRowItem(section, row);
        EventViewHolder holder = (EventViewHolder) convertView.getTag();
        holder.title.setText(opportunityModel.getName());
        holder.date.setText(opportunityModel.getStartDate());
        // The status text is parsed as HTML, so tags in it style the text instead of appearing
        // literally.
        holder.active.setText(Html.fromHtml(opportunityModel.getStatusText()));
        holder.location.setText(opportunityModel.getAddress());
        holder.rate.setText(opportunityModel.getRate());


        // The bundled image is loaded first, so a recycled cell with no customer image shows the
        // default rather than the previous opportunity's picture; a non-empty customer URL then
        // replaces it.
        Picasso.with(context).load(R.drawable.event_image_small).into(holder.opportunityImageView);

        holder.applyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (opportunityModel.getCustomerImageUrl() != null && opportunityModel.getCustomerImageUrl().length() > 0) {
            String imageURL = opportunityModel.getCustomerImageUrl();
            Picasso.with(context).load(imageURL).into(holder.opportunityImageView);
        }

        holder.denyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Attach listener for item click
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is looked up at click time from the row and section captured
                    // for this cell.
                    int position = getItemPosition(row, section);
                    mListener.onItemClicked(position);
                }
            }
        });

        return convertView;
    }

    // MARK: Private

    private void createOpportunitesByStatusMap() {

        // Sections of an earlier list go, so a status no opportunity has any more shows no section.
        opportunitesByStatusMap.clear();

        // Each status gets an empty list first, in sorted order, so section order is fixed before
        // any model is placed.
        for (String status : getStatusesList()) {
            opportunitesByStatusMap.put(status, new ArrayList<OpportunityModel>());
        }


        if (opportunitiesList != null) {

            for (OpportunityModel opportunityModel : opportunitiesList) {
                if (opportunityModel != null) {
                    // Only non-empty statuses got a list above, so a model with a null or empty
                    // status text has no section and is skipped.
                    List<OpportunityModel> sectionList = opportunitesByStatusMap.get(opportunityModel.getStatusText());
                    if (sectionList != null) {
                        sectionList.add(opportunityModel);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    private List<String> getStatusesList() {
        // The HashSet removes duplicate statuses, so opportunities sharing a status share one
        // section.
        Set<String> statuses = new HashSet<>();
        // The field is replaced with a new list each time, not cleared.
        statusesList = new ArrayList<>();

        // With no opportunities the empty list is returned, so no sections are created.
        if (opportunitiesList == null || opportunitiesList.size() <= 0) {
            return statusesList;
        }
        for (OpportunityModel opportunityModel : opportunitiesList) {
            if (opportunityModel != null) {
                String status = opportunityModel.getStatusText();
                if (status != null && !status.isEmpty()) {
                    statuses.add(status);
                }
            }
        }
        statusesList.addAll(statuses);
        // HashSet order is arbitrary, so the comparator sort fixes the order, and reversing it
        // puts the comparator's last status first.
        Collections.sort(statusesList, new Comparators.OpportunitiesStatusComparator());
        Collections.reverse(statusesList);
        return statusesList;
    }

    private int getItemPosition(int row, int section) {
        // Linear search by equals: the first equal opportunity wins, and -1 is returned when none
        // matches.
        for (int i = 0; i < opportunitiesList.size(); i++) {
            if (opportunitiesList.get(i).equals(getRowItem(section, row))) {
                return i;
            }
        }

        return -1;
    }

    // MARK: Custom Adapter View Holder
    public class EventViewHolder {
        /**
         * Holder fields cache a cell's child views so getRowView looks them up only when a cell is
         * first inflated.
         */
        TextView title;
        TextView date;
        TextView active;
        TextView location;
        TextView rate;
        ImageView opportunityImageView;
        RelativeLayout cellContainer;
        LinearLayout textContainer;
        LinearLayout applyDenyContainer;
        TextView applyTextView;
        TextView denyTextView;
    }

    // MARK: Item Clicked Listener
    public interface IItemClickWithSection {
        /**
         * position indexes the list returned by getOpportunitiesList, or is -1 when the tapped
         * model is not found there.
         */
        void onItemClicked(int position);
    }

    private class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 30;
            private static final int SWIPE_VELOCITY_THRESHOLD = 30;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                    result = true;
                }
                return result;
            }
        }

        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }
    }
}
