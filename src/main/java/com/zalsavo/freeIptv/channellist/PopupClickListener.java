package com.zalsavo.freeIptv.channellist;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalsavo.freeIptv.R;

/**
 * Opens the row menu anchored to the options view. The row's name, url, logo and category are
 * captured when the row is bound.
 */
class PopupClickListener implements View.OnClickListener {
    final String category;
    final EpgListAdapter adapter;
    final String logo;
    final TextView anchor;
    final String name;
    final String url;

    PopupClickListener(EpgListAdapter adapter, TextView anchor, String logo, String category, String name, String url) {
        this.adapter = adapter;
        this.name = name;
        this.url = url;
        this.anchor = anchor;
        this.logo = logo;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        // Create the popup menu
        PopupMenu popup = new PopupMenu(adapter.context, anchor);
        popup.inflate(R.menu.menu_opt);
        popup.setOnMenuItemClickListener(new MenuItemListener(this));
        popup.show();
    }
}
