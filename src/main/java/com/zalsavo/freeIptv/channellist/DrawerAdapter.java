package com.zalsavo.freeIptv.channellist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import c.i.a.c.c_2;
import c.i.a.c.e_2;
import c.i.a.c.j.g_2;

import com.zalsavo.freeIptv.Ftela_2.Drawer_Fragment;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.utilidades.ChannelCard;
import com.zalsavo.freeIptv.utilidades.ImageLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

/**
 * One row per ChannelCard group in the drawer list.
 */
public class DrawerAdapter extends BaseAdapter {

    private FavoritesDatabase favoritesDatabase;
    private Context context;
    private List<ChannelCard> groups;
    private Fragment fragment;
    /**
     * Static and shared by every instance; each new adapter replaces it.
     */
    private static LayoutInflater inflater = null;
    private BottomSheetBehavior bottomSheetBehavior;
    private c_2 displayOptions;
    private c.i.a.c.d_2 imageLoader = c.i.a.c.d_2.m();

    public DrawerAdapter(Context context, List<ChannelCard> groups, Fragment fragment) {
        this.context = context;
        this.groups = groups;
        this.fragment = fragment;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This runs on every construction, so each new adapter calls imageLoader.a with a fresh
        // configuration.
        e_2 config = new e_2.b_2(this.context)
                .h(3)
                .b()
                .b(new c.i.a.b.a.c.c_2())
                .d(50 * 1024 * 1024)
                .a(g_2.LIFO)
                .a();

        imageLoader.a(config);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_row_drawer, parent, false);

            // The holder is created only for newly inflated rows. Recycled rows reuse it through
            // the view tag.
            DrawerViewHolder viewHolder = new DrawerViewHolder();
            viewHolder.logo = rowView.findViewById(R.id.logo);
            viewHolder.name = rowView.findViewById(R.id.name);

            rowView.setTag(viewHolder);
        }
        ((Drawer_Fragment) fragment).toggleFilterBar(position);
        Log.e("posição", String.valueOf(position));

        DrawerViewHolder holder = (DrawerViewHolder) rowView.getTag();

        TextView name = holder.name;
        ImageView logo = holder.logo;

        ChannelCard group = groups.get(position);
        String image, cname;

        image = group.getImage();
        cname = group.getTitle();

        String letra;
        try {
            // First non-space character of the title. An empty or null title makes substring or
            // replaceAll throw, which leaves the letter empty.
            letra = cname.replaceAll(" ", "").substring(0, 1);
        } catch (Exception e) {
            letra = "";
        }

        // The letter placeholder is built for every row, even when the first loader succeeds and
        // never uses it.
        int firstLetter = c.a.a.d.a.d.a();
        c.a.a.c_2 firstLetterImage = c.a.a.c_2.a().f().a(0).a().e().c(letra, firstLetter);
        try {
            Log.e("image", "getView: " + image);
        } catch (Exception ignored) {
        }
        // Fallback chain: the rounded loader comes first. Only if it throws is the second loader
        // tried with the letter placeholder. If that throws too, the fixed default logo is loaded.
        try {
            ImageLoader.loadRoundedImage(context, image, cname, logo);
        } catch (Exception ex) {
            ex.printStackTrace();
            // displayOptions is a field, rebuilt on each fallback.
            displayOptions = new c_2.b_2()
                    .c(firstLetterImage)
                    .a(firstLetterImage)
                    .b(firstLetterImage)
                    .a(true)
                    .c(true)
                    .d(true)
                    .a(Bitmap.Config.RGB_565)
                    .a();
            try {
                this.imageLoader.a(image, logo, displayOptions, new c.i.a.c.o.d_2(), null);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    this.imageLoader.a("https://images.example/cloud/IPTV/zx.png", logo, displayOptions, new c.i.a.c.o.d_2(), null);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }

        name.setText(group.getTitle());

        return rowView;
    }

    public static class DrawerViewHolder {
        ImageView logo;
        TextView name;
    }
}
