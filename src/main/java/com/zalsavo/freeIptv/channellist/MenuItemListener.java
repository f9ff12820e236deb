/*
 * Acts on a choice from a channel row's popup menu, using the name, url, logo and category held by
 * the PopupClickListener that opened the menu. Reporting composes an email, favoriting stores the
 * channel under a numeric id counter kept in shared preferences, and the parental item is passed
 * to the adapter.
 */
package com.zalsavo.freeIptv.channellist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.storage.ListActions;

/**
 * Handles the row popup menu: report by email, add to favorites, or parental toggle. The channel
 * name and url are the ones the row's PopupClickListener captured.
 */
class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Source of all row data and of the adapter's context, favorites store and database.
     */
    final PopupClickListener clickListener;

    MenuItemListener(PopupClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.action_denun) {
            if (itemId != R.id.action_fav) {
                if (itemId == R.id.action_parent) {
                    this.clickListener.adapter.toggleParentalChannel(this.clickListener.name);
                }
            } else {
                // The counter holds the last id given out and defaults to 0, so the first favorite
                // gets id 1; a stored 4 gives the new favorite id 5.
                int lastId = this.clickListener.adapter.context.getSharedPreferences("idfav", Context.MODE_PRIVATE).getInt("id", 0);
                Integer nextId = lastId + 1;
                String date = TimeUtils.getCurrentDate();
                ListActions favStore = this.clickListener.adapter.favStore;
                Context context = this.clickListener.adapter.context;
                FavoritesDatabase favDb = this.clickListener.adapter.favDb;
                favStore.addFavorite(context, favDb, nextId, this.clickListener.name, this.clickListener.logo, this.clickListener.url, this.clickListener.adapter.context.getString(R.string.dos_fav), this.clickListener.category, date);
                // The counter is saved only after addFavorite returns, so the next add continues
                // from this id.
                SharedPreferences.Editor editor = this.clickListener.adapter.context.getSharedPreferences("idfav", Context.MODE_PRIVATE).edit();
                editor.putInt("id", nextId);
                editor.apply();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            // Restricting to this package means resolveActivity finds nothing when that mail app
            // is absent.
            intent.setPackage("com.google.android.gm");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, this.clickListener.adapter.context.getResources().getString(R.string.denun) + " " + this.clickListener.name);
            intent.putExtra(Intent.EXTRA_TEXT, this.clickListener.adapter.context.getResources().getString(R.string.tenho));

            try {
                // A missing handler is turned into the same exception startActivity would throw,
                // so both cases show the one toast.
                if (intent.resolveActivity(this.clickListener.adapter.context.getPackageManager()) == null) {
                    throw new ActivityNotFoundException();
                }
                this.clickListener.adapter.context.startActivity(Intent.createChooser(intent, this.clickListener.adapter.context.getResources().getString(R.string.enviar)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.clickListener.adapter.context, this.clickListener.adapter.context.getResources().getString(R.string.ntem), Toast.LENGTH_SHORT).show();
            }
        }

        // False is returned for every item, including ids none of the branches match, which do
        // nothing.
        return false;
    }
}
