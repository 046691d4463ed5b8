/*
 * Builds a multipart form from two JSON strings on the background thread and posts it over
 * HttpURLConnection, decoding the reply as UTF-8. The whole body is assembled before any
 * connection opens, so a malformed argument fails without network traffic.
 */
package com.welmera.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * Uploads the profile edit as one multipart POST. Run as execute(endpoint, token, profileJson,
 * filesJson): endpoint is the path after the backend host (for example
 * "mobile/update_profile_all"), token goes in the "token" header, every field of profileJson
 * becomes a text part, and every files[].filename of filesJson a "profile_image" file part. The
 * listener gets the reply body on the UI thread, or "" when the upload failed.
 */
public class UploadFileUserEdit extends AsyncTask<String, Void, String> {

    public interface onTaskCompleteListener {
        void ontaskComplete(String response);
    }

    /**
     * The context is used only to look up the server host.
     */
    private final Context context;
    private final onTaskCompleteListener listener;

    public UploadFileUserEdit(Context context, onTaskCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sent through HttpURLConnection: Apache's HttpClients cannot start on Android, whose own
     * org.apache.http classes shadow the library's.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            Charset utf8 = Charset.forName("UTF-8");
            // Text parts declare UTF-8 so non-ASCII profile values reach the server intact.
            ContentType text = ContentType.create("text/plain", utf8);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            JSONObject profile = new JSONObject(params[2]);
            Iterator<String> keys = profile.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every top-level field is sent as text; any JSON error aborts the whole upload
                // with "".
                builder.addTextBody(key, profile.getString(key), text);
            }
            JSONArray files = new JSONObject(params[3]).getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                File file = new File(files.getJSONObject(i).getString("filename"));
                // All images share the part name "profile_image" and keep their own file names; an
                // empty array sends no file part.
                builder.addBinaryBody("profile_image", file, ContentType.create("image/jpeg"), file.getName());
            }
            HttpEntity entity = builder.build();

            connection = (HttpURLConnection) new URL(Config.getServerHost(context, "https://api.example") + "/" + params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("token", params[1]);
            // The Content-Type is copied from the built entity because it carries the generated
            // boundary that separates the parts in the body.
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            // Error replies are read too, so the server's error text reaches the listener; a null
            // stream leaves the reply empty.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; in != null && (count = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, count);
            }
            return new String(reply.toByteArray(), utf8);
        } catch (Exception e) {
            Log.e("UploadFileUserEdit", e.toString());
            // Every failure yields "", which the listener cannot tell apart from an empty reply
            // body.
            return "";
        } finally {
            if (connection != null) {
                // Released whether the upload succeeded or threw.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Runs on the UI thread; the listener must be non-null or this throws.
        listener.ontaskComplete(response);
    }
}
