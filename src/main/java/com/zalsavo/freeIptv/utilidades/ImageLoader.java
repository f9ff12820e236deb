/*
 * Puts images into ImageViews through Glide. It loads either a drawable resource or a URL. For
 * URLs, a fixed fallback image replaces a missing, blank or U+FFFD-containing address. loadImage
 * and loadRoundedImage use a cross-fade and cache both source and transformed images on disk;
 * loadRoundedImage also crops to a circle. The Universal Image Loader singleton is fetched once
 * when the class loads.
 */
package com.zalsavo.freeIptv.utilidades;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import c.a.a.d.a;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public class ImageLoader {
    public static com.nostra13.universalimageloader.core.DisplayImageOptions cacheConfig;
    public static com.nostra13.universalimageloader.core.ImageLoader cacheManager ;

    static {
        // Runs once, when the class is first used, and stores the library's shared instance.
        cacheManager  = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    /**
     * The resource id is boxed as an Integer so that Glide loads it as a resource id.
     */
    public static void loadResourceImage(Context context, int res, ImageView imageView) {
        Glide.with(context)
            .load(Integer.valueOf(res))
            .into(imageView);
    }

    /**
     * Shows url in imageView, or a fixed fallback image when url is null, empty, blank or contains
     * U+FFFD. Request exceptions are printed, not thrown.
     */
    public static void loadImage(Context context, String url, String name, ImageView imageView) {
        String initial ;
        // With cross-fade enabled, the loaded image fades over whatever the view showed before.
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        try {
            // The first character of name after removing spaces, e.g. " TV Globo" gives "T". A
            // null or all-space name throws here, and the initial becomes "".
            initial  = name.replaceAll(" ", "").substring(0, 1);
        } catch (Exception unused) {
            initial  = "";
        }
        int color = a.d.a();
        // Builds a round letter drawable from the first character of the name; the result is not used
        c.a.a.c_2.a().f().a(0).c().a().e().c(initial , color);
        // e is set only in the catch blocks; every successful path returns before the final
        // printStackTrace.
        Exception e;
        // A null or empty url never reaches trim(); it goes straight to the fallback image.
        if (url == null || url.length() <= 0) {
            try {
                Glide.with(context)
                    .load("https://images.example/cloud/IPTV/"+"zx"+".png")
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
                return;
            } catch (Exception e1) {
                e = e1;
            }
        } else {
            try {
                if (!url.trim().contains("\ufffd")) {
                    // A url made only of spaces trims to "" and gets the fallback image.
                    if (url.trim().equals("")) {
                        Glide.with(context)
                                .load("https://images.example/cloud/IPTV/"+"zx"+".png")
                                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {
                        Glide.with(context)
                                .load(url.trim())
                                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    }
                } else {
                    Glide.with(context)
                            .load("https://images.example/cloud/IPTV/"+"zx"+".png")
                            .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }
                return;
            } catch (Exception e2) {
                e = e2;
            }
        }
        e.printStackTrace();
    }

    /**
     * res reaches the view only as the placeholder; the model loaded is the empty string.
     */
    public static void loadResourceRounded(Context context, int res, ImageView imageView) {
        RequestOptions placeholderOptions = new RequestOptions().placeholder(res);

        Glide.with(context)
            .load("")
            .apply(placeholderOptions)
            .into(imageView);
    }

    /**
     * Circle-cropped form of the URL branch of loadImage. url must be non-null, because trim()
     * runs outside any try. The empty or U+FFFD fallback request in the first branch is also not
     * inside a try.
     */
    public static void loadRoundedImage(Context context, String url, String name, ImageView imageView) {
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

        if (!url.trim().contains("\ufffd")) {
            if (url.trim().equals("")) {
                Glide.with(context)
                    .load("https://images.example/cloud/IPTV/"+"zx"+".png")
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
            } else {
                try {
                    Glide.with(context)
                        .load(url.trim())
                        .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Glide.with(context)
                    .load("https://images.example/cloud/IPTV/"+"zx"+".png")
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logs url under tag imagerounded at error level after whichever request was issued.
        Log.e("imagerounded", url);
    }
}
