/*
 * Filters the given platforms once, in the constructor, keeping only the enabled ones in its own
 * list. Each row is bound to one of those platforms: its name as text, its logo loaded by Picasso
 * from getLogo, and a click that starts ACTION_VIEW on its URL. Count and positions always refer
 * to the filtered list, not the list passed in.
 */
package com.quaviren.pushmodels.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.models.Platform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The review platforms the agency has enabled, each shown with its logo and name. Tapping one opens
 * its review page, where the model pastes the copied testimonial.
 */
public class PlatformAdaptor extends RecyclerView.Adapter<PlatformAdaptor.PlatformViewHolder> {

    private Context mContext;
    /**
     * This adapter's own list, so later changes to the list passed in are not shown. With a null
     * list passed in, the for-each loop below throws.
     */
    private ArrayList<Platform> mPlatforms = new ArrayList<>();

    public PlatformAdaptor(Context context, ArrayList<Platform> platforms) {
        mContext = context;
        for (Platform platform : platforms) {
            if (platform.isEnabled()) {
                mPlatforms.add(platform);
            }
        }
    }

    @Override
    public PlatformViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_platform_adaptor, parent, false);
        return new PlatformViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlatformViewHolder holder, int position) {
        // Captured as final so that the click opens the platform bound at this position when the
        // row was bound.
        final Platform platform = mPlatforms.get(position);

        holder.nameTextView.setText(platform.getName());
        // Picasso loads the logo asynchronously into the holder's ImageView.
        Picasso.with(mContext).load(platform.getLogo()).into(holder.logoImageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL string is parsed as it stands, and the activity is started from the
                // context given to the constructor.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(platform.getUrl()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlatforms.size();
    }

    static class PlatformViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImageView;
        TextView nameTextView;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        PlatformViewHolder(View itemView) {
            super(itemView);
            logoImageView = (ImageView) itemView.findViewById(R.id.platform_logo);
            nameTextView = (TextView) itemView.findViewById(R.id.platform_name);
        }
    }
}
