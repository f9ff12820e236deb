// Stand-in for AdMob (com.google.android.gms.ads.AdView): no ad service here; loading a request
// shows a plain grey placeholder box of the banner's size labelled "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize = AdSize.MEDIUM_RECTANGLE;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * AdMob's loadAd throws IllegalStateException if the ad size or ad unit ID is unset; in this
     * stub the size defaults to a medium rectangle and the ID is never read.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = (int) (adSize.widthDp * density);
        params.height = (int) (adSize.heightDp * density);
        setLayoutParams(params);
        setText("Ad");
    }
}
