/*
 * Sends one blocking HTTP GET and returns the whole response body as a string, turning every I/O
 * failure into an empty string after logging it.
 */
package com.evletix.mzsdk.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class MZHttpUtils {
    private static final String TAG = "MZHttpUtils";

    /** A GET of url with params as its query: the body, or "" when the request fails. */
    public static String httpGet(String url, Map<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            // Keys and values are form-encoded in map order, so {"a b": "c&d"} gives "?a+b=c%26d",
            // and an empty map adds no query at all.
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(query.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
            // Each of the connect and read waits is limited to ten seconds; running out of either
            // time throws an IOException, which gives "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A status of 400 or more makes getInputStream throw IOException, so such a reply also
            // yields "".
            try (InputStream in = conn.getInputStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token; an empty body gives "".
                Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return body.hasNext() ? body.next() : "";
            } finally {
                // try-with-resources closes the stream before this finally runs.
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "httpGet " + url + " failed", e);
            return "";
        }
    }
}
