/*
 * Sends one request per call to the forum server and returns its JSON answer, opening a fresh
 * HttpURLConnection each time and disconnecting it in every outcome. Failures of any kind are
 * logged under the path and become a null result.
 */
package com.brasanix.forum.android.util;

import android.content.Context;

import com.brasanix.forum.android.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Requests to the forum server, whose base URL is the string resource mc_forum_server_url. */
public class HttpUtil {

    /**
     * GETs the path, or POSTs body to it when body is not null, and parses the answer. Returns
     * null when the server cannot be reached or its answer is not JSON.
     */
    public static JSONObject request(Context context, String path, String body) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(context.getString(R.string.mc_forum_server_url) + path);
            conn = (HttpURLConnection) url.openConnection();
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST instead of its default GET.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error statuses, so those end in null as well.
            try (InputStream in = conn.getInputStream()) {
                byte[] bytes = new byte[4096];
                // read returns -1 at the end of the stream, which ends the copy.
                for (int n; (n = in.read(bytes)) > 0; ) {
                    buffer.write(bytes, 0, n);
                }
            }
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (Exception e) {
            MCLogUtil.e("HttpUtil", path + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
