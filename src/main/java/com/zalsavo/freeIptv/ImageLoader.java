/*
 * Shows a channel image in an ImageView: with a URL it loads through Glide with a placeholder
 * drawn from the title's first non-space character, without one it loads a fixed image, and only a
 * Glide call that throws falls through to Picasso.
 */
package com.zalsavo.freeIptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import c.a.a.d.a;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

public class ImageLoader {
    public static com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static DisplayImageOptions cacheOptions;





    public static void loadImage(Context context, String imagem, String titulo, ImageView imageView) {
        String valorPrimeiro = "";
        // A null or blank title throws inside the try and leaves the letter empty; " BBC" gives
        // "B".
        try{valorPrimeiro = titulo.replaceAll(" ","").substring(0,1);}catch (Exception E){ }

        int color = a.d.a();
        // round placeholder with the first letter of the title
        c.a.a.c_2 criarimage = c.a.a.c_2.a().f().a(0).c().a().e().c(valorPrimeiro, color);
        if(imagem != null && imagem.length() >0) {
            try {
                Glide.with(context).load(imagem).placeholder(criarimage).into(imageView);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
    {
        // With no URL, a fixed image is requested instead (Picasso refuses an empty path).
        Glide.with(context).load("https://assets.example/cloud/IPTV/zx.png").into(imageView);
        return;
    }
        // RGB_565 stores two bytes per pixel instead of four, at the cost of transparency.
        Picasso.with(context).load(imagem).placeholder(criarimage).config(Bitmap.Config.RGB_565).into(imageView);
    }
}
