/*
 * Supplies ListView rows for a list of opportunities, filling each row's title, start date,
 * HTML-formatted status, street address and rate from the OpportunityModel at that position. Rows
 * use the view-holder pattern: the row layout is inflated and its child views are looked up only
 * when the list has no recycled view to offer, and afterwards the holder stored in the view's tag
 * is reused.
 */
package opportunities;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.util.ArrayList;

import models.opportunity.OpportunityModel;

public class OpportunitiesAdapter extends BaseAdapter {


    /**
     * Held by reference, not copied: the caller's list is what the adapter shows, and a null list
     * counts as empty.
     */
    ArrayList<OpportunityModel> mEvents;
    Context mContext;


    public OpportunitiesAdapter(Context context, ArrayList<OpportunityModel> events) {
        this.mEvents = events;
        this.mContext = context;
    }


    @Override
    public int getCount() {
        if (mEvents == null) {
            return 0;
        }
        return mEvents.size();
    }

    @Override
    public OpportunityModel getItem(int position) {
        // There is no bounds check here: position must be below getCount, because ArrayList.get
        // throws otherwise.
        return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventViewHolder holder;
        // convertView is null only when there is no row to recycle. In that case the layout is
        // inflated once and the holder is attached as its tag, so the tag lookup below works for
        // new and reused rows alike.
        if (convertView == null){
            convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.custom_cell_opportunity, parent, false);

            holder = new EventViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_title);
            holder.date = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_date);
            holder.active = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_statusTextView);
            holder.location = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_location);
            holder.rate = (TextView) convertView.findViewById(R.id.custom_cell_opportunity_rateTextView);
            holder.applyDenyContainer = (LinearLayout) convertView.findViewById(R.id.custom_cell_opportunity_apply_deny_container);
            holder.applyTextView =  (TextView) convertView.findViewById(R.id.custom_cell_opportunity_apply_text_view);
            holder.denyTextView =  (TextView) convertView.findViewById(R.id.custom_cell_opportunity_deny_text_view);


            convertView.setTag(holder);

        }
        holder = (EventViewHolder) convertView.getTag();

        holder.title.setText(getItem(position).getName());
        holder.date.setText(getItem(position).getStartDate());
        // The status text carries HTML markup, which Html.fromHtml renders into styled text.
        holder.active.setText(Html.fromHtml(getItem(position).getStatusText()));

        holder.location.setText(getItem(position).getStreetAddress());

        holder.rate.setText(getItem(position).getRate());



        return convertView;
    }

    public class EventViewHolder {

        TextView title,date, active,rate,location,applyTextView,denyTextView;
        LinearLayout applyDenyContainer;

    }
}
