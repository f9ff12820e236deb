package com.zalsavo.freeIptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import c.a.a.d.a;
import c.i.a.c.c_2;
import c.i.a.c.d_2;
import c.l.a.v;

public class ImageLoader {
    public static d_2 imageLoader = d_2.m();

    public static c_2 cacheOptions;





    public static void loadImage(Context context, String imagem, String titulo, ImageView Imageview) {
        String valorPrimeiro = "";
        // A null, blank or empty title makes substring throw. That is swallowed, and the
        // placeholder letter stays "".
        try{valorPrimeiro = titulo.replaceAll(" ","").substring(0,1);}catch (Exception E){ }

        int color1 = a.d.a();
        // round placeholder with the first letter of the title
        c.a.a.c_2 criarimage = c.a.a.c_2.a().f().a(0).c().a().e().c(valorPrimeiro, color1);
        // On success this returns early. Only an exception here falls through to the load below.
        if(imagem != null && imagem.length() >0) {
            try {
                ((c.d.a.m) c.d.a.d_2.f(context).a(imagem).d(criarimage)).a(Imageview);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
    {
        // With no URL, a fixed image is requested, and execution still continues to the load
        // below.
        c.d.a.d_2.f(context).a("https://assets.example/cloud/IPTV/zx.png").a(Imageview);
    }
        v.a(context).b(imagem).b(criarimage).a(Bitmap.Config.RGB_565).a(Imageview);
    }
}
