package com.zalsavo.freeIptv;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResTmpInflateCheck {
    @Test
    public void inflateAll() throws Exception {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        System.out.println("A");
        LayoutInflater.from(c).inflate(R.layout.player_activity_exo, new FrameLayout(c), false);
        System.out.println("B");
    }
}
