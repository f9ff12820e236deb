package com.zalsavo.freeIptv.utilidades;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import c.a.a.d.a;
import c.d.a.m;

public class ImageLoader {
    public static c.i.a.c.c_2 cacheConfig;
    public static c.i.a.c.d_2 cacheManager ;

    static {
        // Runs once when the class is first loaded, so cacheManager is set before any static
        // method can use it.
        cacheManager  = c.i.a.c.d_2.m();
    }

    public static void loadResourceImage(Context context, int res, ImageView imageView) {
        c.d.a.d_2.f(context)
            .a(Integer.valueOf(res))
            .a(imageView);
    }

    /**
     * Shows str in imageView, or a fixed fallback image when str is null, empty, blank or contains
     * U+FFFD. Request exceptions are printed, not thrown.
     */
    public static void loadImage(Context context, String str, String str2, ImageView imageView) {
        String trim ;
        c.d.a.v.m.c_2 options = new c.d.a.v.m.c_2.a().a(true).a();
        try {
            // The first character of str2 after removing spaces, e.g. " TV Globo" gives "T". A
            // null or all-space str2 throws here, and the initial becomes "".
            trim  = str2.replaceAll(" ", "").substring(0, 1);
        } catch (Exception unused) {
            trim  = "";
        }
        int color = a.d.a();
        // Builds a round letter drawable from the first character of the name; the result is not used
        c.a.a.c_2.a().f().a(0).c().a().e().c(trim , color);
        Exception e;
        // A null or empty str never reaches trim(); it goes straight to the fallback image.
        if (str == null || str.length() <= 0) {
            try {
                ((m) c.d.a.d_2.f(context)
                    .a("https://images.example/cloud/IPTV/"+"zx"+".png")
                    .a(com.bumptech.glide.load.q.e.c_2.b(options))
                    .a(com.bumptech.glide.load.o.j.a_3))
                    .a(imageView);
                return;
            } catch (Exception e1) {
                e = e1;
            }
        } else {
            try {
                // U+FFFD is the replacement character left by failed text decoding, so such a
                // value is not used as an address.
                if (!str.trim().contains("\ufffd")) {
                    if (str.trim().equals("")) {
                        ((m) c.d.a.d_2.f(context)
                                .a("https://images.example/cloud/IPTV/"+"zx"+".png")
                                .a(com.bumptech.glide.load.q.e.c_2.b(options))
                                .a(com.bumptech.glide.load.o.j.a_3))
                                .a(imageView);
                    } else {
                        ((m) c.d.a.d_2.f(context)
                                .a(str.trim())
                                .a(com.bumptech.glide.load.q.e.c_2.b(options))
                                .a(com.bumptech.glide.load.o.j.a_3))
                                .a(imageView);
                    }
                } else {
                    ((m) c.d.a.d_2.f(context)
                            .a("https://images.example/cloud/IPTV/"+"zx"+".png")
                            .a(com.bumptech.glide.load.q.e.c_2.b(options))
                            .a(com.bumptech.glide.load.o.j.a_3))
                            .a(imageView);
                }
                return;
            } catch (Exception e2) {
                e = e2;
            }
        }
        e.printStackTrace();
    }

    public static void loadResourceRounded(Context context, int res, ImageView imageView) {
        c.d.a.v.h progressDrawable = new c.d.a.v.h().e(res);

        c.d.a.d_2.f(context)
            .a("")
            .a(progressDrawable)
            .a(imageView);
    }

    /**
     * Uses the same fallback rules as loadImage, plus one extra request option. url must not be
     * null, because the trim() below is outside any try.
     */
    public static void loadRoundedImage(Context context, String url, String defaultUrl, ImageView imageView) {
        c.d.a.v.m.c_2 options = new c.d.a.v.m.c_2.a().a(true).a();

        if (!url.trim().contains("\ufffd")) {
            if (url.trim().equals("")) {
                ((m) c.d.a.d_2.f(context)
                    .a("https://images.example/cloud/IPTV/"+"zx"+".png")
                    .a(com.bumptech.glide.load.q.e.c_2.b(options))
                    .a(com.bumptech.glide.load.o.j.a_3))
                    .a(c.d.a.v.h.T())
                    .a(imageView);
            } else {
                try {
                    ((m) c.d.a.d_2.f(context)
                        .a(url.trim())
                        .a(com.bumptech.glide.load.q.e.c_2.b(options))
                        .a(com.bumptech.glide.load.o.j.a_3))
                        .a(c.d.a.v.h.T())
                        .a(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                ((m) c.d.a.d_2.f(context)
                    .a("https://images.example/cloud/IPTV/"+"zx"+".png")
                    .a(com.bumptech.glide.load.q.e.c_2.b(options))
                    .a(com.bumptech.glide.load.o.j.a_3))
                    .a(c.d.a.v.h.T())
                    .a(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logs on every call, including the fallback cases.
        Log.e("imagerounded", url);
    }
}
