// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.upstream.DefaultUriDataSource): opens
// a URI as a stream (HTTP(S) with the user agent it was given, or any scheme java.net.URL reads);
// an HTTP status of 400 or more is an IOException.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DefaultUriDataSource {
    private final Context context;
    private final DefaultBandwidthMeter bandwidthMeter;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        this.context = context;
        this.bandwidthMeter = bandwidthMeter;
        this.userAgent = userAgent;
    }

    public InputStream open(String uri) throws IOException {
        URLConnection connection = new URL(uri).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setRequestProperty("User-Agent", userAgent);
            int code = http.getResponseCode();
            // Only a status of 400 or more fails in this stub, unlike ExoPlayer, whose HTTP source
            // throws for any status outside 200 to 299; here a 1xx or 3xx response is read as the
            // body.
            if (code >= 400) {
                http.disconnect();
                throw new IOException("Response code: " + code + " for " + uri);
            }
        }
        return connection.getInputStream();
    }
}
