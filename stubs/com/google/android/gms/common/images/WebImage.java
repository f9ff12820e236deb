// Stand-in for Google Play services (com.google.android.gms.common.images.WebImage): holds an image URL.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
