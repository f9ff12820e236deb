/*
 * Shows a single centred text view built in code, holding the application label, with no controls
 * and no playback.
 */
package com.zalsavo.freeIptv.espelhamentocast.xpcontrols;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen opened when a cast session starts playing. No cast device exists in this build, so
 * it is a plain screen that shows the app's name.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        // loadLabel returns the manifest label, or the package name when none is set.
        text.setText(getApplicationInfo().loadLabel(getPackageManager()));
        setContentView(text);
    }
}
