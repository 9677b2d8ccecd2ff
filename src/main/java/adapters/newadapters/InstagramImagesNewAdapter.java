/*
 * Supplies image cells for event images, each an ImageView filled from the API image host joined
 * with the image's relative URL. setImages replaces the adapter's own list and triggers a redraw;
 * getCount and getItem read that list.
 */
package adapters.newadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.newmodels.events.EventImage;
import networkUtils.ServerRequest;

public class InstagramImagesNewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<EventImage> images;
    private final LayoutInflater inflater;

    public InstagramImagesNewAdapter(Context context) {
        this.context = context;
        images = new ArrayList<>();

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public EventImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.element_instagram_, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_insta);

        // The relative image URL is appended to the API image base, then loaded at 300x300 with
        // center crop.
        Picasso.with(context).load(ServerRequest.onApiHost(ServerRequest.IMAGE_BASE_URL) + getItem(position).getImageUrl()).resize(300, 300).centerCrop().into(imageView);

        // When the ImageView still has no drawable right after the request, the relative image URL
        // is tried as a local file path and decoded with 32-bit ARGB colour.
        if (imageView.getDrawable() == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(getItem(position).getImageUrl(), options);
            imageView.setImageBitmap(bitmap);
        }
        return view;
    }

    public void setImages(ArrayList<EventImage> images) {
        // Copies the given images into the adapter's own list, so later changes to the caller's
        // list don't affect the rows.
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }
}
