/*
 * Hosts the playlists fragment and the favourites fragment, and connects them to actions that need
 * the activity. A result from the file picker comes back through onActivityResult and is passed on
 * as a broadcast, so the listening fragment receives the chosen path. An "act_buy" broadcast runs
 * comprar, which stores a purchase token when one is returned. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.zalsavo.freeIptv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingStandIn;
import com.zalsavo.freeIptv.addlist.AddListFragment;
import com.zalsavo.freeIptv.addlist.TabFragmentThree;

import c.g.a.FilePickerActivity;

/**
 * Launcher: the saved playlists (AddListFragment) above the favourites (TabFragmentThree). It
 * hands the file picker's result on as the "filepicker.broad" broadcast and answers "act_buy".
 */
public class Tela_listas extends AppCompatActivity {

    /**
     * Flags the other screens read and write (PlaylistAdapter sets rewardedAdLoaded when a list
     * opens; RepassadorXML sets the other two around the guide download).
     */
    public static int rewardedAdLoaded;
    public static boolean rewardEnabled;
    public static boolean adsEnabled;

    /**
     * Any "act_buy" broadcast starts the purchase flow while the activity exists.
     */
    private final BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            comprar();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_listas);
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores both, and adding them again would stack duplicates in the frames.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_listas, new AddListFragment())
                    .add(R.id.frame_favoritos, new TabFragmentThree())
                    .commit();
        }
        registerReceiver(buyReceiver, new IntentFilter("act_buy"));
    }

    /**
     * The billing stand-in answers unpaid unless a test set it paid; unpaid leaves the ads on. A
     * paid purchase keeps its token in pref_IPTV/pursh, which PlayerM3u8 reads to drop the ad.
     */
    private void comprar() {
        String token = BillingStandIn.purchase(this, "remove_ads");
        // A null token only shows the pending message. Nothing is written, so any token stored
        // earlier stays as it is.
        if (token == null) {
            Toast.makeText(this, R.string.playlists_compra_pendente, Toast.LENGTH_LONG).show();
        } else {
            getSharedPreferences(Constants.prefsNameIptv, MODE_PRIVATE).edit().putString(Constants.pushKey, token).apply();
        }
    }

    /**
     * The picker (AddListFragment.openFilePicker, request code 1) returns the chosen path here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without data are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra(FilePickerActivity.RESULT_PATH);
            if (path != null) {
                // The path is sent as a broadcast rather than a direct call, so whichever receiver
                // listens for "filepicker.broad" handles it under the key "extra".
                Intent intent = new Intent("filepicker.broad");
                intent.putExtra("extra", path);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Here the exception is only logged, so onDestroy always finishes.
        try {
            unregisterReceiver(buyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
