package models.tests;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestModel {
    @SerializedName("mt_id")
    private String id;
    @SerializedName("mt_user_id")
    private String userId;
    @SerializedName("mt_ct_id")
    private String mtCtId;
    @SerializedName("mt_status")
    private String status;
    @SerializedName("mt_date")
    private String date;
    @SerializedName("mt_percent")
    private float percent;
    @SerializedName("mt_questions")
    private String questionsString;
    @SerializedName("mt_attempts_left")
    private int attemptsLeft;
    @SerializedName("ct_id")
    private String ctId;
    @SerializedName("ct_user_id")
    private String ctUserId;
    @SerializedName("ct_name")
    private String ctName;
    @SerializedName("ct_products")
    private int ctProducts;
    @SerializedName("ct_type")
    private int type;
    @SerializedName("ct_percentage")
    private int percentage;
    @SerializedName("ct_video_url")
    private String videoUrl;
    @SerializedName("video_referrer")
    private String videoReferer;
    @SerializedName("ct_created_by_admin")
    private int createdByAdmin;
    @SerializedName("ct_after_booking")
    private int afterBooking;
    @SerializedName("ct_allowed_fails")
    private int allowedFails;
    @SerializedName("ct_banner")
    private String bannerUrl;
    @SerializedName("questions")
    private ArrayList<QuestionModel> questions;

    public TestModel() {
    }

    /**
     * Returns the src of the iframe stored in videoUrl, or "" when videoUrl is null or has no src.
     * YouTube links are rewritten to the embed form with autoplay. Any other src is returned
     * unchanged.
     */
    public String getParsedVideoUrl() {
        String videUrl = "";
        if (videoUrl != null) {
            videUrl = getUrlFromIframe(videoUrl);
        }
        String videoId = "";
        // The host check runs on the extracted src, so a YouTube host mentioned elsewhere in the
        // iframe markup does not count.
        if (videUrl.contains("youtube.com") || videUrl.contains("youtu.be")) {
            videoId = extractYTId(videUrl);
            videUrl = "https://www.youtube.com/embed/" + videoId + "?autoplay=1";
        }
        return videUrl;
    }

    /**
     * Method to parse the url of the video from the received iframe from the server
     *
     * @param videoUrl The iFrame in string format
     * @return The url from iframe in string format
     */
    private String getUrlFromIframe(String videoUrl) {
        // this pattern matches the content after src=" up to the next quote, not taking the quotes
        String url = "";
        // Create a Pattern object
        Pattern r = Pattern.compile("(?<=src=\")[^\"]*(?<!\")");
        // Now create matcher object.
        Matcher m = r.matcher(videoUrl);
        if (m.find()) {
            url = m.group(0);
        }
        return url;
    }

    /**
     * Method to build the complete iFrame in string with the given width and height
     *
     * @param width  width to use in the iFrame
     * @param height height to use in the iFrame
     * @return the completed iFrame
     */
    private String getIframeStringWithSizes(int width, int height) {
        // The src is the parsed, possibly rewritten URL, not the raw videoUrl markup.
        return "<iframe id='video' src=\"" + getParsedVideoUrl() + "\" width=\"" + width + "\" height=\""
                + height + "\" allowfullscreen></iframe>";
    }

    /**
     * This method computes the sizes of the iframe to be shown and returns them in an IframeInfo object
     * The computed sizes keep the aspect ratio read from the received iframe (640x480 by default)
     * and fill the width of the screen
     *
     * @param context The context in which this code should run
     * @return the IframeInfo object with the sizes. The <code>iFrameUrl</code> is not set in this object
     */
    private IframeInfo getSizesFromVideoUrl(Context context) {
        IframeInfo target = new IframeInfo();
        // Requires a non-null videoUrl; markup without width="N", one space, then height="N" keeps
        // 640x480. The text width=" is 7 characters long, and the width value ends 2 characters
        // before "height=".
        int widthStart = videoUrl.indexOf("width") + 7;
        int heightStart = videoUrl.indexOf("height=");
        int width = 640;
        int height = 480;
        try {
            // Example: width="640" height="480" starts at the 6 and stops before the closing
            // quote, giving "640".
            width = Integer.parseInt(videoUrl.substring(widthStart, heightStart - 2));
            // The text height=" is 8 characters long. Up to 9 characters after it are taken and
            // non-digits are stripped, so 480" allo becomes 480.
            height = Integer.parseInt(videoUrl.substring(heightStart + 8, heightStart + 17).replaceAll("[^0-9]", ""));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The iframe fills the screen width and keeps the parsed aspect ratio. Example: 640x480
        // gives a ratio of 1.333, so a screen 1080 px wide gets 1080x810.
        float ratio = (float) width / (float) height;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int realScreenWidth = metrics.widthPixels;
        target.setHeight((int) (realScreenWidth / ratio));
        target.setWidth(realScreenWidth);
        return target;
    }

    /**
     * Method to get the iFrame object from the current instance of this class
     *
     * @param context The context in which this code should run
     * @return the IframeInfo with the sizes and the iFrame to be shown as a <code>String</code>
     */
    public IframeInfo getIframe(Context context) {
        // Sizes are computed first because the iframe markup embeds them.
        IframeInfo target = getSizesFromVideoUrl(context);
        target.setiFrameUrl(getIframeStringWithSizes(target.getWidth(), target.getHeight()));
        return target;
    }

    /**
     * Method to parse the youtube URl given and get the video id from that URL
     *
     * @param ytUrl The URl of the youtube video in string format
     * @return The video ID from that video
     */
    private String extractYTId(String ytUrl) {
        String videoID = "";
        // The id is everything after the first matching prefix, such as watch?v=, embed/ or
        // youtu.be/, up to #, &, ? or a newline. It is "" when none matches. Example:
        // watch?v=abc123&t=5 gives abc123.
        Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|watch\\?v%3D|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = compiledPattern.matcher(ytUrl);
        if (matcher.find()) {
            videoID = matcher.group();
        }
        return videoID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMtCtId() {
        return mtCtId;
    }

    public void setMtCtId(String mtCtId) {
        this.mtCtId = mtCtId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getQuestionsString() {
        return questionsString;
    }

    public void setQuestionsString(String questionsString) {
        this.questionsString = questionsString;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getAttemptsLeft() {
        return attemptsLeft;
    }

    public void setAttemptsLeft(int attemptsLeft) {
        this.attemptsLeft = attemptsLeft;
    }

    public String getCtId() {
        return ctId;
    }

    public void setCtId(String ctId) {
        this.ctId = ctId;
    }

    public String getCtUserId() {
        return ctUserId;
    }

    public void setCtUserId(String ctUserId) {
        this.ctUserId = ctUserId;
    }

    public String getCtName() {
        return ctName;
    }

    public void setCtName(String ctName) {
        this.ctName = ctName;
    }

    public int getCtProducts() {
        return ctProducts;
    }

    public void setCtProducts(int ctProducts) {
        this.ctProducts = ctProducts;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoReferer() {
        return videoReferer;
    }

    public void setVideoReferer(String videoReferer) {
        this.videoReferer = videoReferer;
    }

    public int getCreatedByAdmin() {
        return createdByAdmin;
    }

    public void setCreatedByAdmin(int createdByAdmin) {
        this.createdByAdmin = createdByAdmin;
    }

    public int getAfterBooking() {
        return afterBooking;
    }

    public void setAfterBooking(int afterBooking) {
        this.afterBooking = afterBooking;
    }

    public int getAllowedFails() {
        return allowedFails;
    }

    public void setAllowedFails(int allowedFails) {
        this.allowedFails = allowedFails;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<QuestionModel> questions) {
        this.questions = questions;
    }

    /**
     * Model class to represent the information of the iFrame to be shown, including its
     * Sizes and its content
     */
    public class IframeInfo {
        /**
         * Holds the whole iframe markup built by getIframeStringWithSizes, not just a URL.
         */
        private String iFrameUrl;
        private int height;
        private int width;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getiFrameUrl() {
            return iFrameUrl;
        }

        public void setiFrameUrl(String iFrameUrl) {
            this.iFrameUrl = iFrameUrl;
        }
    }

}
