package com.welmera.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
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

    private final Context context;
    private final onTaskCompleteListener listener;

    public UploadFileUserEdit(Context context, onTaskCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            Charset utf8 = Charset.forName("UTF-8");
            ContentType text = ContentType.create("text/plain", utf8);

            HttpPost post = new HttpPost(Config.getServerHost(context, "https://api.example") + "/" + params[0]);
            post.addHeader("token", params[1]);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .setCharset(utf8);
            JSONObject profile = new JSONObject(params[2]);
            Iterator<String> keys = profile.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.addTextBody(key, profile.getString(key), text);
            }
            JSONArray files = new JSONObject(params[3]).getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                File file = new File(files.getJSONObject(i).getString("filename"));
                builder.addBinaryBody("profile_image", file, ContentType.create("image/jpeg"), file.getName());
            }
            post.setEntity(builder.build());

            HttpResponse response = client.execute(post);
            return EntityUtils.toString(response.getEntity(), utf8);
        } catch (Exception e) {
            Log.e("UploadFileUserEdit", e.toString());
            return "";
        } finally {
            try {
                client.close();
            } catch (Exception e) {
                Log.e("UploadFileUserEdit", e.toString());
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        listener.ontaskComplete(response);
    }
}
