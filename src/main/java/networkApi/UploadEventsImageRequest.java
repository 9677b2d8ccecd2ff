/*
 * Builds a Volley request that uploads an event's locally stored images as one multipart form and
 * parses the server's reply as a JSON object. The constructor assembles the whole form once,
 * through buildMultipartEntity, into a builder kept in a field. Both getBodyContentType and
 * getBody build an entity from that same builder, so the header's boundary and the bytes sent
 * agree. While the form is built, each local image is retyped as a server image and added to the
 * event.
 */
package networkApi;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.EventsModel;
import models.ImageModel;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceUtils;

/**
 * Holds the request inputs until the constructor has turned them into multipart parts.
 */
public class UploadEventsImageRequest extends Request {

    private Context context;
    private ArrayList<ImageModel> images;
    private MultipartEntityBuilder multipartEntityBuilder;
    private EventsModel event;
    private boolean isReceipt;

    public UploadEventsImageRequest(Context context, int method, String url, ArrayList<ImageModel> images,
                                    EventsModel event, boolean isReceipt, Response.ErrorListener listener) {
        super(method, url, listener);
        this.context = context;
        this.images = images;
        this.event = event;
        this.isReceipt = isReceipt;

        // The builder must exist before buildMultipartEntity runs, because that method fills it in
        // place.
        this.multipartEntityBuilder = MultipartEntityBuilder.create();
        this.buildMultipartEntity();
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the response headers. A body that is
            // not a JSON object gives a ParseError instead of a success. The null cache entry
            // keeps the reply out of Volley's cache.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    null);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
    }

    @Override
    protected Map<String, String> getParams()throws AuthFailureError {

        Map<String, String> params = new HashMap<>();
        String token = PreferenceUtils.getPreferenceValue(this.context,"pref_token","");
        params.put("token",token);
        return params;
    }

    public String getBodyContentType() {
        // The value includes the fixed boundary set in buildMultipartEntity, so it matches the
        // boundary in getBody's bytes.
        return multipartEntityBuilder.build().getContentType().getValue();
    }

    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The form is written into memory and sent as a byte array. An IOException is wrapped
            // in AuthFailureError because that is the only checked exception this signature
            // allows.
            multipartEntityBuilder.build().writeTo(bos);
        } catch (IOException e) {
            throw new AuthFailureError("Could not write multipart body", e);
        }

        return bos.toByteArray();
    }

    private void buildMultipartEntity() {

        String token = PreferenceUtils.getPreferenceValue(this.context,"pref_token","");

        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // Lax mode with a fixed boundary and UTF-8 is applied to every part added below.
        multipartEntityBuilder.setLaxMode().setBoundary("xx")
                .setCharset(Charset.forName("UTF-8"));

        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // When images is null, no parts are added, not even the token, ue_id or isReceipt fields.
        if(this.images != null) {

            Log.d("ImageController", "images count:" + images.size());

            // Only local images are numbered, so for images [local, server, local] the parts are
            // upload_document1 and upload_document2.
            int fileCount = 1;
            for (ImageModel model : this.images) {
                if(model.getType() == ImageModel.ImageType.ImageType_local) {
                    File file = new File(model.getUri().toString());
                    multipartEntityBuilder.addBinaryBody("upload_document" + fileCount, file, ContentType.create("image/jpeg"), "");
                    fileCount++;
                }
            }

            // This pass runs after the file parts are added, since retyping earlier would make the
            // first loop skip every image.
            for (ImageModel model : this.images) {
                if(model.getType() == ImageModel.ImageType.ImageType_local) {
                    model.setType(ImageModel.ImageType.ImageType_fromServer);
                    this.event.addImage(model);
                }


            }


            multipartEntityBuilder.addTextBody("token", token);
            multipartEntityBuilder.addTextBody("ue_id", this.event.ue_id());
            multipartEntityBuilder.addTextBody("isReceipt", this.isReceipt ? "1" : "0");
        }
    }

}
