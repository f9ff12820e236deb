/*
 * Opens a row's options menu. Each click builds a PopupMenu anchored to the row's options text and
 * passes item clicks to a ChannelMenuListener. That listener reads the captured title, logo, link
 * and category, plus the adapter's context, favorites and favDb, through this object.
 */
package com.zalsavo.freeIptv.channellist;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalsavo.freeIptv.R;

class ChannelClickListener implements View.OnClickListener {
    final ChannelAdapter adapter;
    final TextView anchor;

    final String title;
    final String logo;
    final String link;

    final String category;

    ChannelClickListener(ChannelAdapter adapter, TextView anchor, String title, String logo, String link, String category) {
        this.adapter = adapter;
        this.anchor = anchor;
        this.title = title;
        this.logo = logo;
        this.link = link;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.context, anchor);
        popup.inflate(R.menu.menu_opt);
        popup.setOnMenuItemClickListener(new ChannelMenuListener(this));
        popup.show();
    }
}
