// Stand-in for the robertlevonyan CustomFloatingActionButton library (not served by any
// registry): a rounded button view, usable from XML, that shows the text, icon and colour set by
// setFabText / setFabIcon / setFabColor.
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FloatingActionButton extends TextView {

    private final GradientDrawable background = new GradientDrawable();

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(28 * density);
        background.setColor(Color.rgb(0x00, 0x79, 0x6B));
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setCompoundDrawablePadding(pad / 2);
        setClickable(true);
        setFocusable(true);
    }

    public void setFabText(String text) {
        setText(text);
    }

    public void setFabIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setFabColor(int color) {
        background.setColor(color);
    }
}
