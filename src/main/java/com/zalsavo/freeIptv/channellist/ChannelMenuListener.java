/*
 * Carries out the row menu's three actions. Parental toggles the channel through the adapter,
 * report opens an email chooser with the channel title in the subject, and favourite stores the
 * channel under the next id from an "idfav" counter. Other item ids do nothing, and every click
 * returns false.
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

class ChannelMenuListener implements PopupMenu.OnMenuItemClickListener {
    final ChannelClickListener clickListener;

    ChannelMenuListener(ChannelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        int itemId = item.getItemId();
        // The display title is passed unchanged as the parental key, so parental entries are keyed
        // by the shown name, not by the normalized key used for the guide.
        if (itemId == R.id.action_parent) {
            clickListener.adapter.addToParental(
                    clickListener.title);

        } else if (itemId == R.id.action_denun) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            // Restricted to the Gmail package. If Gmail is absent, no activity matches and the
            // toast below is shown.
            intent.setPackage("com.google.android.gm");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, clickListener.adapter.
                    context.getResources().getString(R.string.denun) + " " + clickListener.title);
            intent.putExtra(Intent.EXTRA_TEXT,
                    clickListener.adapter.context.getResources().getString(R.string.tenho));
            try {
                // A missing handler is turned into the same exception that startActivity would
                // throw, so both cases end in the toast below.
                if (intent.resolveActivity(clickListener.adapter.context.getPackageManager()) == null) {
                    throw new ActivityNotFoundException();
                }
                clickListener.adapter.context.startActivity(Intent.createChooser(intent,
                        clickListener.adapter.context.getResources().getString(R.string.enviar)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(clickListener.adapter.context,
                        clickListener.adapter.context.getResources().getString(R.string.ntem),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (itemId == R.id.action_fav) {
            SharedPreferences idfavPrefs = clickListener.adapter.context.getSharedPreferences("idfav", Context.MODE_PRIVATE);
            // The next id is the stored counter plus one, so the first favourite gets 1. The
            // counter is saved only after addFavorite returns, so a throw there leaves the counter
            // unchanged.
            int idfav = idfavPrefs.getInt("id", 0) + 1;
            String dataCurrent = TimeUtils.getCurrentDate();
            clickListener.adapter.favorites.addFavorite(
                    clickListener.adapter.context, clickListener.adapter.favDb,
                    idfav, clickListener.title, clickListener.logo, clickListener.link,
                    clickListener.adapter.context.getString(R.string.dos_fav),
                    clickListener.category,
                    dataCurrent
            );
            SharedPreferences.Editor editor = clickListener.adapter.context.getSharedPreferences("idfav", Context.MODE_PRIVATE).edit();
            editor.putInt("id", idfav);
            editor.apply();
        }
        // False reports the click as not consumed, for every item.
        return false;
    }
}
