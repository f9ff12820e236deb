// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.hls.HlsPlaylistParser): parses the
// text of an HLS playlist into a master playlist (#EXT-X-STREAM-INF variants, #EXT-X-MEDIA
// subtitles) or a media playlist (#EXTINF segments).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    private static final Pattern URI_ATTR = Pattern.compile("URI=\"([^\"]*)\"");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header: " + connectionUrl);
        }
        List<String> variants = new ArrayList<>();
        List<String> subtitles = new ArrayList<>();
        List<String> segments = new ArrayList<>();
        boolean master = false;
        boolean live = true;
        boolean nextIsVariant = false;
        long durationUs = 0;
        // Only the tags tested below are read; the library also takes target duration, media
        // sequence, encryption keys, discontinuities and the bandwidth and codecs of each variant.
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
                nextIsVariant = true;
            } else if (line.startsWith("#EXT-X-MEDIA") && line.contains("TYPE=SUBTITLES")) {
                master = true;
                Matcher m = URI_ATTR.matcher(line);
                subtitles.add(m.find() ? m.group(1) : "");
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8).split(",", 2)[0].trim();
                try {
                    durationUs += (long) (Double.parseDouble(value) * 1000000);
                } catch (NumberFormatException e) {
                    throw new IOException("Bad #EXTINF duration: " + line);
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                live = false;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                if (nextIsVariant) {
                    variants.add(line);
                    nextIsVariant = false;
                } else {
                    segments.add(line);
                }
            }
        }
        if (master) {
            return new HlsMasterPlaylist(connectionUrl, variants, subtitles);
        }
        return new HlsMediaPlaylist(connectionUrl, segments, durationUs, live);
    }
}
