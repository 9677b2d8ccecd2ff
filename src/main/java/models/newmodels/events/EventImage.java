package models.newmodels.events;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An event or recap image. From the server (Gson) it carries an id and a file name under the
 * upload folder; picked on the device it carries a local file path and no id until uploaded, after
 * which its id is "internal_" followed by the server id.
 */
public class EventImage implements Serializable {

    private static final String INTERNAL_PREFIX = "internal_";

    @SerializedName("mrd_id")
    private String id;
    @SerializedName("mrd_document")
    private String imageUrl;
    @SerializedName("mrd_is_receipt")
    private int isReceipt;
    /**
     * Images read from the server are on it already; images picked on the device are set to false
     * by their creator.
     */
    private boolean uploaded = true;

    public EventImage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsReceipt() {
        return isReceipt;
    }

    public void setIsReceipt(int isReceipt) {
        this.isReceipt = isReceipt;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * True for an image whose file is on the device: not yet uploaded (no id) or uploaded from here
     * (id starting with "internal_"). Its image url is then a local file path.
     */
    public boolean isInternal() {
        return id == null || id.isEmpty() || id.startsWith(INTERNAL_PREFIX);
    }
}
