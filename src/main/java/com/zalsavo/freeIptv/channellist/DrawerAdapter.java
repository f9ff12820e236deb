/*
 * Fills the rows of a channel-group list, each row showing a ChannelCard's title and logo. The
 * constructor sets up the shared Universal Image Loader singleton. getView recycles row views
 * through a DrawerViewHolder stored as the view tag, and every call tells the hosting
 * Drawer_Fragment which position is being drawn. Logos go first through the app's
 * ImageLoader.loadRoundedImage. Only when that throws does the row fall back to the Universal
 * loader with a first-letter placeholder, and then to a fixed placeholder logo URL.
 */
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.zalsavo.freeIptv.Ftela_2.Drawer_Fragment;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.utilidades.ChannelCard;
import com.zalsavo.freeIptv.utilidades.ImageLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    private FavoritesDatabase favoritesDatabase;
    private Context context;
    private List<ChannelCard> groups;
    private Fragment fragment;
    /**
     * Static, so every adapter shares one inflater, and each constructor overwrites it with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    private BottomSheetBehavior bottomSheetBehavior;
    private DisplayImageOptions displayOptions;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * groups is kept by reference, so later changes to that list show after notifyDataSetChanged.
     * fragment must be a Drawer_Fragment, or the cast in getView throws.
     */
    public DrawerAdapter(Context context, List<ChannelCard> groups, Fragment fragment) {
        this.context = context;
        this.groups = groups;
        this.fragment = fragment;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This runs on every construction, so each new adapter calls imageLoader.init with a fresh
        // configuration.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        imageLoader.init(config);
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
        // A null convertView means there is no row to recycle, so one is inflated and its logo and
        // name views are cached in a holder tag; later calls then skip findViewById.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_row_drawer, parent, false);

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
            // Takes the first non-space character of the title, e.g. " Sports HD" gives "S". An
            // empty or null title throws, which leaves letra empty.
            letra = cname.replaceAll(" ", "").substring(0, 1);
        } catch (Exception e) {
            letra = "";
        }

        int letterColor = c.a.a.d.a.d.a();
        // Built on every call from letra and letterColor, but read only in the fallback branch
        // below.
        c.a.a.c_2 firstLetterImage = c.a.a.c_2.a().f().a(0).a().e().c(letra, letterColor);
        try {
            Log.e("image", "getView: " + image);
        } catch (Exception ignored) {
        }
        try {
            // This is the primary logo path; the Universal loader below is reached only if this
            // call throws.
            ImageLoader.loadRoundedImage(context, image, cname, logo);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Uses the same placeholder for loading, an empty URI and failure, and caches in
            // memory and on disk. RGB_565 stores two bytes per pixel instead of four.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(firstLetterImage)
                    .showImageForEmptyUri(firstLetterImage)
                    .showImageOnFail(firstLetterImage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            try {
                this.imageLoader.displayImage(image, logo, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(), null);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Second fallback: a fixed placeholder logo URL with the same options, tried
                    // only when displayImage itself threw.
                    this.imageLoader.displayImage("https://images.example/cloud/IPTV/zx.png", logo, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(), null);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }

        name.setText(group.getTitle());

        return rowView;
    }

    /**
     * Holds a row's views; it is created once per inflated row and read back from the view tag.
     */
    public static class DrawerViewHolder {
        ImageView logo;
        TextView name;
    }
}
