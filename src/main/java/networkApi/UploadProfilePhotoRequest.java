/*
 * Builds a Volley request that uploads one profile photo as a multipart form and hands the parsed
 * JSON reply to the caller's success listener. The constructor assembles the form once: the stored
 * token, the photo type and the photo file as a JPEG part. Both getBodyContentType and getBody
 * build an entity from that same builder, so the header's boundary and the bytes sent agree. Parse
 * failures become ParseError responses, which go to the error listener passed to the superclass.
 */
package networkApi;

import android.content.Context;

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
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import profile.ProfilePhoto;

import utils.PreferenceUtils;

public class UploadProfilePhotoRequest extends Request {

    private Context context;
    private MultipartEntityBuilder multipartEntityBuilder;
    private ProfilePhoto profilePhoto;
    /**
     * Kept as a raw Listener so deliverResponse can pass the untyped parsed object straight
     * through.
     */
    private Response.Listener responseListener;

    public UploadProfilePhotoRequest(Context context, int method, String url, ProfilePhoto profilePhoto,
                                     Response.Listener<JSONObject> successListener, Response.ErrorListener listener) {
        super(method, url, listener);
        this.context = context;
        this.profilePhoto = profilePhoto;
        this.multipartEntityBuilder = MultipartEntityBuilder.create();
        this.responseListener = successListener;
        this.buildMultipartEntity();
    }

    @Override
    protected void deliverResponse(Object response) {
        // Volley calls this only after parseNetworkResponse succeeds, so the object received is
        // the JSONObject built there.
        responseListener.onResponse(response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The null cache entry keeps the reply out of Volley's cache. A non-JSON body gives a
            // ParseError instead.
            return Response.success(new JSONObject(jsonString),
                    null);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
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
        // boundary in getBody's output.
        return multipartEntityBuilder.build().getContentType().getValue();
    }

    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // IOException is wrapped in AuthFailureError because that is the only checked
            // exception this signature allows.
            multipartEntityBuilder.build().writeTo(bos);
        } catch (IOException e) {
            throw new AuthFailureError("Could not write the multipart body", e);
        }

        return bos.toByteArray();
    }

    private void buildMultipartEntity() {

        String token = PreferenceUtils.getPreferenceValue(this.context,"pref_token","");

        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        multipartEntityBuilder.setLaxMode().setBoundary("xx")
                .setCharset(Charset.forName("UTF-8"));

        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        multipartEntityBuilder.addTextBody("token", token);
        multipartEntityBuilder.addTextBody("photoType", this.profilePhoto.getPhotoType().toString());
        // The photo is always labelled image/jpeg, whatever the file's actual format.
        multipartEntityBuilder.addBinaryBody("user_image", this.profilePhoto.getPhotoFile(), ContentType.create("image/jpeg"), "");
    }

}
