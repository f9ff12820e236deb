/*
 * Backs a ListView of saved playlists: each row shows a FavoriteItem's title, link, item count,
 * cover image and how many days ago it was updated, with buttons to copy, share, rename, delete or
 * open it. The constructor keeps the caller's list as the displayed list and a separate copy as
 * the full set, and filter narrows the full set into the displayed list. When getView inflates a
 * new row, it also sets up the shared image loader, the database helper and today's day count,
 * which the row buttons and the date label use later. Rename and delete write through ListActions
 * and then ask the owning AddListFragment to refresh.
 */
package com.zalsavo.freeIptv.channellist;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TelaPlay;
import com.zalsavo.freeIptv.Tela_listas;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.addlist.AddListFragment;
import com.zalsavo.freeIptv.storage.FavoriteItem;
import com.zalsavo.freeIptv.storage.ListActions;
import com.zalsavo.freeIptv.storage.ListDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaylistAdapter extends BaseAdapter {

    /**
     * A single ImageLoader instance shared by all rows; getView initializes it with the same
     * configuration each time a new row is inflated.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    /**
     * These are the displayed rows. It is the same list object the caller passed in, so filter
     * clears and refills the caller's list as well.
     */
    private List<FavoriteItem> items;
    /**
     * A snapshot of the full set taken in the constructor. filter always searches this copy, so
     * items hidden by a query come back on an empty query. Later changes to the caller's list do
     * not reach it.
     */
    private ArrayList<FavoriteItem> allItems;
    /**
     * Static, so each new adapter replaces it with an inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    /**
     * Day count of the current date. It is recomputed only when a new row view is inflated, so
     * recycled rows reuse the last value.
     */
    private int today;
    /**
     * Created in getView when a row is inflated. The rename and delete handlers use it, and those
     * buttons exist only on inflated rows, so it is set before any of them can be clicked.
     */
    private ListDatabase dbHelper;
    public FavoriteItem currentPlaylist;
    int selected = 0;
    private Dialog dialog;
    private EditText editText;
    private ListActions dao = new ListActions();
    /**
     * Cast to AddListFragment after a rename or delete, so it must be one for those buttons to
     * work.
     */
    private Fragment fragment;


    public PlaylistAdapter(Context context, List<FavoriteItem> results, Fragment fragment) {

        this.context = context;
        items = results;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.fragment = fragment;
        // Copies the element references so the full set survives filter clearing items.
        this.allItems = new ArrayList<>();
        this.allItems.clear();
        this.allItems.addAll(results);
        selected = 0;

    }

    /**
     * Opens a rename dialog prefilled with the current title. Only the title changes; every other
     * column is written back unchanged from the row's captured values.
     */
    private void showEditDialog(final int position, final int id, final String name, final String image, final String link, final String itens, final String titleReal, final String data) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_edt);
        editText = dialog.findViewById(R.id.edtedt);
        FloatingActionButton fabok = dialog.findViewById(R.id.fabok);
        editText.setText(name);
        fabok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves only a non-empty title that differs from the current one. For example,
                // confirming without editing shows the R.string.ig_anteri error and writes
                // nothing.
                if (!editText.getText().toString().isEmpty() && !editText.getText().toString().equals(name)) {
                    final String newName = editText.getText().toString();
                    // A failed write is only printed; the adapter still notifies, the fragment
                    // still refreshes and the dialog still closes.
                    try {
                        dao.replaceListItem(context, dbHelper, id, newName, image, link, itens, titleReal, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyDataSetChanged();
                    ((AddListFragment) fragment).refreshList(position);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    editText.setError(context.getString(R.string.ig_anteri));
                }
            }
        });
        dialog.show();
    }

    /**
     * Passes every column of the row to TelaPlay as extras, plus the path of the playlist's cached
     * copy, built from the cache directory and titleReal.
     */
    private void openPlayer(final int id, final String name, final String image, final String link, final String itens, final String titleReal, final String data) {
        Intent intent = new Intent(context, TelaPlay.class);
        intent.putExtra("id", id);
        intent.putExtra("titulo", name);
        intent.putExtra("titulo_real", titleReal);
        intent.putExtra("imagem", image);
        intent.putExtra("link", link);
        intent.putExtra("itens", itens);
        intent.putExtra("data", data);
        intent.putExtra("path", AddListFragment.cachePath + titleReal);
        context.startActivity(intent);
        // Updates the static Tela_listas flag each time a playlist is opened, after the activity
        // start is requested.
        Tela_listas.rewardedAdLoaded = 3;
    }

    /**
     * Case-insensitive substring match on the title using the default locale. For example, "spo"
     * keeps "Sports HD". An empty query restores every item from allItems.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            if (charText.equals("")) {
                items.addAll(allItems);
            }
        } else {

            for (FavoriteItem listas : allItems) {

                if (listas.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(listas);
                }

            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the current filtered order, not database rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View vi = convertView;

        ViewHolder holder;

        // The setup below runs only for newly inflated rows. Recycled views skip it and take their
        // holder from the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.row_tela_add_lista, null);

            // 52428800 bytes is a 50 MiB disk cache. LIFO processing loads the most recently
            // requested images first, which favors rows just scrolled into view.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .diskCacheSize(52428800)
                    .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                    .build();

            imageLoader.init(config);

            holder = new ViewHolder();
            holder.image = vi.findViewById(R.id.imageView);
            holder.name = vi.findViewById(R.id.tv_nomelista);
            holder.link = vi.findViewById(R.id.tv_linklista);
            holder.itemCount = vi.findViewById(R.id.txitens);
            holder.date = vi.findViewById(R.id.txdata);
            holder.clickArea = vi.findViewById(R.id.llclick);
            holder.copyButton = vi.findViewById(R.id.fabcopy);
            holder.editButton = vi.findViewById(R.id.fabedit);
            holder.deleteButton = vi.findViewById(R.id.fabdelete);
            holder.shareButton = vi.findViewById(R.id.fabshare);
            holder.openButton = vi.findViewById(R.id.fabopen);

            dbHelper = new ListDatabase(context);
            try {
                currentPlaylist = dbHelper.getItem(2);
            } catch (CursorIndexOutOfBoundsException e) {
                // row missing: keep the previous value
            }


            // Today's date as a count of days, so that subtracting two dates gives days.
            today = TimeUtils.getDayCount(TimeUtils.getCurrentDate());

            vi.setTag(holder);

        } else {

            holder = (ViewHolder) vi.getTag();
        }

        // Values are captured as finals so each click handler acts on this position's item even
        // after the view is rebound to another row.
        final FavoriteItem playlist = items.get(position);

        final int id = playlist.getId();

        final String name = playlist.getTitle();

        final String titleReal = playlist.getTitleReal();

        final String image = playlist.getImage();

        final String link = playlist.getLink();

        final String itens = playlist.getItens();

        final String data = playlist.getData();

        final TextView textName = holder.name;
        final TextView textLink = holder.link;
        final TextView textItemCount = holder.itemCount;
        final TextView textDate = holder.date;
        final LinearLayout clickArea = holder.clickArea;
        final ImageView copyBtn = holder.copyButton;
        final ImageView editBtn = holder.editButton;
        final ImageView deleteBtn = holder.deleteButton;
        final ImageView shareBtn = holder.shareButton;
        final ImageView openBtn = holder.openButton;

        // A link without a scheme separator is treated as a local file, which has nothing to copy
        // or share.
        if (!link.contains("://")) {
            copyBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
        } else {
            // a recycled row of a local file has them hidden
            copyBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
        }

        copyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String textToCopy = "";
                if (link.contains("://")) {
                    // The copied text is the R.string.linklista label, the title and the link on
                    // separate lines; the clip itself is labeled with R.string.listaiptv.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    textToCopy = context.getString(R.string.linklista) + "\n" + name + "\n " + link;
                    ClipData clip = ClipData.newPlainText(context.getString(R.string.listaiptv), textToCopy);

                    // getSystemService may return null, so the failure toast covers that case
                    // instead of a crash.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, R.string.copiada, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.npossivel, Toast.LENGTH_SHORT).show();
                    }



                } else {
                    Toast.makeText(context, R.string.npodecopy, Toast.LENGTH_SHORT).show();
                }


            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(position, id, name, image, link, itens, titleReal, data);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database removal and the file deletions do not depend on each other. A
                // failed removal is only printed, and the cached files are still deleted.
                try {
                    dao.removeListItem(context, dbHelper, link);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cached files are stored under the file name (title_real), as openPlayer reads them.
                File cachedFile = new File(AddListFragment.cachePath + titleReal);

                if (cachedFile.exists()) {
                    cachedFile.delete();
                }

                // The same titleReal names a second copy under masterCachePath, which is removed
                // as well.
                File masterFile = new File(AddListFragment.masterCachePath + titleReal);

                if (masterFile.exists()) {
                    masterFile.delete();
                }

                ((AddListFragment) fragment).refreshList(position);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The shared body puts the R.string.listaiptv line above the same text that copy
                // produces.
                String sharedBody = (context.getString(R.string.listaiptv) + "\n" + context.getString(R.string.linklista) + "\n" + name + "\n " + link);
                if (link.contains("://")) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedBody);
                    context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.compart_usando)));
                } else {
                    Toast.makeText(context, R.string.npodeshare, Toast.LENGTH_SHORT).show();
                }


            }
        });

        // The whole row area and the open button start the player the same way.
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer(id, name, image, link, itens, titleReal, data);
            }
        });

        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer(id, name, image, link, itens, titleReal, data);

            }
        });


        // Built on every bind. The launcher icon shows while loading, for an empty URI and on
        // failure. RGB_565 stores two bytes per pixel, half of ARGB_8888.
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        try {
            imageLoader.displayImage(image, holder.image, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(), new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the default artwork
            try {
                imageLoader.displayImage("https://assets.example/cloud/IPTV/zx.png", holder.image, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(), null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        textName.setText(name);
        textLink.setText(link);
        textItemCount.setText(itens);

        // The date must be year/month/day, or parse returns null and this throws. It is read the
        // same way as today.
        int listDate = TimeUtils.getDayCount(data);

        // The day difference picks the label, checked in this order: 50 or more shows
        // R.string.m_tempo, 1 shows R.string.ontem, 0 shows R.string.hoje, 2 shows
        // R.string.anteon, and 3 to 49 shows the number. For example, today 100 and listDate 90
        // give "10" with R.string.dias. A negative difference, meaning a date after today, matches
        // no branch, so the view keeps the text it already had.
        if ((today - listDate) >= 50) {

            textDate.setText((context.getString(R.string.atualizada_ha) + " " + context.getString(R.string.m_tempo)));

        } else if ((today - listDate) == 1) {

            textDate.setText((context.getString(R.string.lista_att) + " " + context.getString(R.string.ontem)));

        } else if ((today) == listDate) {

            textDate.setText((context.getString(R.string.lista_att) + " " + context.getString(R.string.hoje)));

        } else if ((today - listDate) == 2) {

            textDate.setText((context.getString(R.string.lista_att) + " " + context.getString(R.string.anteon)));

        } else if ((today - listDate) >= 3) {

            textDate.setText((context.getString(R.string.atualizada_ha) + " " + ((today - listDate)) + " " + context.getString(R.string.dias)));

        }


        return vi;
    }

    /**
     * Holds the row's child views so rebinding a recycled row skips findViewById; it is stored on
     * the row view with setTag.
     */
    private static class ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView link;
        private TextView itemCount;
        private TextView date;
        private LinearLayout clickArea;
        private ImageView copyButton;
        private ImageView editButton;
        private ImageView deleteButton;
        private ImageView shareButton;
        private ImageView openButton;
    }

}
