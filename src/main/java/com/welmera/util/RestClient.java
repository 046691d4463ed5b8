/*
 * Wraps HttpURLConnection for a single call. The caller builds the client with a URL, adds headers
 * and an optional body, calls Execute, then reads getResponse. Execute clears the previous
 * response first, so after an exception getResponse is null.
 */
package com.welmera.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One synchronous HTTP request to a full URL. A POST sends the entity as UTF-8, as JSON unless a
 * Content-Type header is added. The reply body is kept whatever the status code, since the server
 * reports errors inside it; getResponse is null when the request failed.
 */
public class RestClient {

    public enum RequestMethod {
        GET, POST
    }

    /**
     * Milliseconds: 30 s to connect and 60 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    private final String url;
    /**
     * Headers are sent in the order added, and repeated names are all sent.
     */
    private final ArrayList<String[]> headers = new ArrayList<String[]>();
    /**
     * Starts empty, so a POST without setEntity sends a zero-length body.
     */
    private String entity = "";
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Runs the request on the calling thread; context is not used for any UI.
     */
    public void Execute(RequestMethod method, Context context) throws Exception {
        response = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method.name());
            boolean hasContentType = false;
            for (String[] header : headers) {
                connection.addRequestProperty(header[0], header[1]);
                // The name check ignores case, so "content-type" also suppresses the JSON default.
                if ("Content-Type".equalsIgnoreCase(header[0])) {
                    hasContentType = true;
                }
            }
            // A GET never sends the entity.
            if (method == RequestMethod.POST) {
                if (!hasContentType) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                }
                byte[] body = (entity == null ? "" : entity).getBytes("UTF-8");
                connection.setDoOutput(true);
                // A fixed length sends the body in one piece with Content-Length instead of in
                // chunks.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int responseCode = connection.getResponseCode();
            // Status 400 and above is read from the error stream; when that stream is null, the
            // response is empty rather than null.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = in == null ? "" : read(in);
        } finally {
            // Runs even when a step throws, releasing the connection before the exception reaches
            // the caller.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split
            // between two reads still decodes correctly; the stream is closed either way.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
