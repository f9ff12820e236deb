/*
 * Shows saved playlist entries in a list and sends a tapped entry to a player. getView binds each
 * PlaylistItem row, labels how many days ago it was added, and wires two handlers: a delete button
 * that removes the favorite and tells the hosting fragment, and a tap handler. When a parental
 * password is stored and the entry's title is marked locked, the tap goes through askParentalPass
 * before showPlayerChooser. The chooser bottom sheet offers the in-app players
 * (openPmp4WithCategory, and openEmbeddedPlayer via castFromSheet), external packages through
 * openInPackage or a store page, and the system chooser. filter rebuilds the shown list from the
 * copy taken in the constructor.
 */
package com.zalsavo.freeIptv.channellist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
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

import c.m.a.a.b_2;

import com.zalsavo.freeIptv.Constants;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.addlist.TabFragmentThree;
import com.zalsavo.freeIptv.espelhamentocast.media.CastMedia;
import com.zalsavo.freeIptv.espelhamentocast.mp.PlayerM3u8;
import com.zalsavo.freeIptv.espelhamentocast.mp.PlayerVideos;
import com.zalsavo.freeIptv.player2.Pmp4;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.storage.ListActions;
import com.zalsavo.freeIptv.storage.PlaylistItem;
import com.zalsavo.freeIptv.utilidades.ImageLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("rawtypes")
public class RecentsAdapter extends BaseAdapter {
    public static String backgroundUrl = "https://storage.example/IPTV2020/backgrande.jpg";
    private static final String EXTENSION_MP4 = "mp4";
    /**
     * Static, yet each constructor assigns it through the instance, so all adapters share the
     * inflater set last.
     */
    private static LayoutInflater inflater = null;
    /**
     * Copy of the items given to the constructor; filter always refills items from this copy, so
     * the copy is the full set that searches run against.
     */
    private ArrayList<PlaylistItem> allItems;
    private Context context;
    /**
     * The caller's own list, not a copy: filter clears and refills it in place, so the caller sees
     * the filtered contents too.
     */
    private List<PlaylistItem> items;
    /**
     * Created in getView whenever a new row is inflated; every delete handler reads this field at
     * click time, so it uses the instance set last.
     */
    private FavoritesDatabase helper;
    private ListActions favorites = new ListActions();
    /**
     * Today's day count, refreshed only when getView inflates a new row; recycled rows compare
     * against the value stored then.
     */
    private int today;
    private Fragment fragment;
    /**
     * Held in fields so the click lambda in askParentalPass can reach the dialog and its text
     * field after the method has returned.
     */
    private Dialog passDialog;
    private EditText passField;
    /**
     * Replaced on each showPlayerChooser call; castFromSheet dismisses whichever sheet was built
     * last, so it needs showPlayerChooser to have run first or this is null.
     */
    private BottomSheetDialog bottomSheet;
    private BottomSheetBehavior behavior;
    /**
     * Result of the last isPackageInstalled call; if that lookup throws NullPointerException, the
     * previous value is returned again.
     */
    private boolean installed;

    public RecentsAdapter(Context context, List<PlaylistItem> items, Fragment fragment) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
        // allItems starts as an independent copy taken now, so clearing items in filter does not
        // lose entries.
        allItems = new ArrayList<>();
        allItems.clear();
        allItems.addAll(items);
    }

    /**
     * Makes one request to link without following redirects and returns the Location target for a
     * 301, 302 or 303 reply; otherwise, or on any exception, it returns newLink unchanged. The
     * only caller passes the same URL twice, so the fallback is the original link.
     */
    private String resolveRedirect(String link, String newLink) {
        boolean redirect = false;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(false); // you still need to handle redirect manully.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.addRequestProperty("Referer", "https://www.google.com/");

            conn.connect();
            System.out.println("Request URL ... " + newLink);


            int status = conn.getResponseCode();

            // Only these three codes count; a 307, a 200 or an error status all leave newLink as
            // passed.
            if (status == HttpURLConnection.HTTP_SEE_OTHER || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                redirect = true;
            }
            System.out.println("Response Code ... " + status);

            if (redirect) {

                conn.setInstanceFollowRedirects(false);
                // get redirect url from "location" header field
                String newUrl = conn.getHeaderField("Location");
                // A missing Location header makes new URL throw; the catch below swallows it and
                // the method returns the newLink it was given.
                newUrl = new URL(newUrl).toString();
                newLink = newUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure so the connection is released before the method
            // returns.
            if (conn != null) conn.disconnect();
        }
        Log.e("redirect", String.valueOf(redirect));
        return newLink;
    }

    /**
     * Opens Pmp4 with the row position as id; the group name is not sent as an extra but written
     * to the "categ" preferences under key "categ". The "categ" extra carries the list link
     * instead.
     */
    private void openPlayerWithId(int position, String name, String img, String linkPmp4, String linkList, String groupName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("categ", Context.MODE_PRIVATE).edit();
        editor.putString("categ", groupName);
        editor.apply();
        Intent intent = new Intent(context, Pmp4.class);
        intent.putExtra("id", position);
        intent.putExtra("titulo", name);
        intent.putExtra("imagem", img);
        intent.putExtra("link", linkPmp4);
        intent.putExtra("categ", linkList);
        context.startActivity(intent);
    }

    /**
     * Shows a notice first, then tries the store app's market URI for packageName.
     */
    private void openPlayerInstallPage(Context context, String packageName) {
        b_2.a(context, context.getResources().getString(R.string.instale) + " " + context.getString(R.string.player),
                b_2.h, 0).show();

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Both branches open the page without keeping it in history and allow a separate task; API
        // 21 and later also add FLAG_ACTIVITY_NEW_DOCUMENT.
        intent.addFlags((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                : Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Used when no app handles market URIs; it opens the same package page over http
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Asks the named package to play link as a video. It throws ActivityNotFoundException if that
     * package has no matching activity, which is why every caller wraps it in try/catch.
     */
    private void openInPackage(Context context, String packageName, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(link);
        intent.setPackage(packageName);
        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);
    }

    /**
     * Same hand-off as openPlayerWithId but without an id and with FLAG_ACTIVITY_NEW_TASK, which
     * Android requires when the context passed in is not an Activity.
     */
    private void openPmp4WithCategory(Context context, String name, String img, String linkPmp4, String linkList, String groupName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("categ", Context.MODE_PRIVATE).edit();
        editor.putString("categ", groupName);
        editor.apply();
        Intent intent = new Intent(context, Pmp4.class);
        intent.putExtra("titulo", name);
        intent.putExtra("imagem", img);
        intent.putExtra("link", linkPmp4);
        intent.putExtra("categ", linkList);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false; the answer is also kept in the installed field.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Builds a CastMedia from the entry and opens one of the in-app players with it packed as a
     * bundle under "media", and with shouldStart set to false.
     */
    private void openEmbeddedPlayer(Context context, String link, String titulo, String categoria, String linklistas, String imagem, String fundo, String id) {
        String mimeType = "video/*";
        // The ".mp4" test runs first, so a link such as "a.mp4/list.m3u8" gets "video/mp4" here
        // yet still goes to PlayerM3u8 below, whose choice is made only by ".m3u8".
        if (link.contains(".mp4")) mimeType = "video/mp4";

        else if (link.contains(".m3u8")) mimeType = "video/mp4; codecs=\"avc1.640029, mp4a.40.2\"";

        CastMedia media = new CastMedia();
        media.setUrl(link);
        media.setTitle(titulo);
        media.setSubTitle(categoria);
        media.setEpg("");
        media.addImage(imagem);
        media.addImage(fundo);
        media.setContentType(mimeType);
        media.setMediaId(id);
        media.setListLink(linklistas);
        // -1 is passed as the duration because a stream has no fixed length.
        media.setDuration(-1);
        Intent intent;
        // Any link without ".m3u8", including ones with no extension, goes to PlayerVideos.
        if (link.contains(".m3u8")) {
            intent = new Intent(context, PlayerM3u8.class);
        } else {
            intent = new Intent(context, PlayerVideos.class);
        }

        intent.putExtra("media", media.toBundle());
        intent.putExtra("shouldStart", false);
        context.startActivity(intent);
    }

    /**
     * Reads the stored password, where "parental-sempass" is the default when none is set, and
     * shows a dialog; a typed match dismisses the dialog and opens showPlayerChooser with the same
     * entry values.
     */
    public void askParentalPass(Context context, String name, String img, String linkPmp4, String linkList, String groupName, String fundo, String id) {
        SharedPreferences prefs = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        String password = prefs.getString("parental-ativado", "parental-sempass");
        passDialog = new Dialog(context);
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.custom_check_pass);
        passField = passDialog.findViewById(R.id.edtedt);
        FloatingActionButton fabok = passDialog.findViewById(R.id.fabok);
        fabok.setOnClickListener(v -> {
            String typed = passField.getText().toString().trim();
            // An empty entry only sets an error and then still falls through to the comparison,
            // where a mismatch replaces that error with the wrong-password one and shows a toast.
            if (typed.isEmpty()) {
                passField.setError(this.context.getString(R.string.vererro));
            }
            if (typed.equals(password)) {
                if (passDialog.isShowing())
                    passDialog.dismiss();
                showPlayerChooser(this.context, name, img, linkPmp4, linkList, groupName, fundo, id);
            } else {
                passField.setError(this.context.getString(R.string.errorpass));
                Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });
        passDialog.show();
    }

    /**
     * Lower-cases text in the default locale and keeps the entries whose lower-cased title
     * contains it; an empty text restores every entry. Example: "news" keeps "World NEWS" and
     * drops "Sports".
     */
    public void filter(String text) {
        String filterText = text.toLowerCase(Locale.getDefault());
        // items is cleared before refilling, so a text that matches nothing leaves the list empty;
        // notifyDataSetChanged then redraws it.
        items.clear();
        if (filterText.length() == 0) {
            if (filterText.equals(""))
                items.addAll(allItems);
        } else {
            for (PlaylistItem playlistItem : allItems) {
                String playlistItemName = playlistItem.getTitle().toLowerCase(Locale.getDefault());
                if (playlistItemName.contains(filterText)) {
                    items.add(playlistItem);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Closes the chooser sheet before starting the embedded player, so going back returns to the
     * list rather than to the sheet.
     */
    public void castFromSheet(String link, String titulo, String categoria, String linklistas, String imagem, String fundoimagem, String id, View view) {
        if (bottomSheet.isShowing()) bottomSheet.dismiss();
        openEmbeddedPlayer(context, link, titulo, categoria, linklistas, imagem, fundoimagem, id);
    }

    /**
     * Builds a new bottom sheet on each call and gives each option its own listener. Each external
     * player option checks its package with isPackageInstalled and either opens the link in it or
     * sends the user to its store page.
     */
    @SuppressLint("InflateParams")
    public void showPlayerChooser(Context context, String titulo, String imagem, String link, String linklistas, String categoria, String fundoimagem, String id) {
        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(R.layout.fragment_bottom_sheet_dialog);
        LinearLayout appPlayer = bottomSheet.findViewById(R.id.txappplayer);
        LinearLayout appPlayerChrome = bottomSheet.findViewById(R.id.txappplayerchrome);
        LinearLayout mx = bottomSheet.findViewById(R.id.txmx);
        LinearLayout mxPro = bottomSheet.findViewById(R.id.txmxpro);
        LinearLayout allFormat = bottomSheet.findViewById(R.id.txallformat);
        LinearLayout bsPlayer = bottomSheet.findViewById(R.id.txbsplayer);
        LinearLayout chooser = bottomSheet.findViewById(R.id.txescolher);
        appPlayerChrome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                castFromSheet(link, titulo, categoria, linklistas, imagem, fundoimagem, id, v);
            }
        });
        appPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPmp4WithCategory(context, titulo, imagem, link, linklistas, categoria);
            }
        });
        mx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.mxtech.videoplayer.ad")) {

                    try {
                        openInPackage(context, "com.mxtech.videoplayer.ad", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else openPlayerInstallPage(context, "com.mxtech.videoplayer.ad");
            }
        });
        LinearLayout cast = bottomSheet.findViewById(R.id.txcast);
        LinearLayout vlc = bottomSheet.findViewById(R.id.txvlc);
        cast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled(Constants.localCastPackage)) {
                    try {
                        // Only this option resolves redirects first, so the external package
                        // receives the final URL; resolveRedirect makes a blocking network request
                        // here.
                        String newLink = resolveRedirect(link, link);
                        openInPackage(context, Constants.localCastPackage, newLink);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else openPlayerInstallPage(context, Constants.localCastPackage);
            }
        });
        vlc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("org.videolan.vlc")) {

                    try {
                        openInPackage(context, "org.videolan.vlc", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else openPlayerInstallPage(context, "org.videolan.vlc");
            }
        });
        mxPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.mxtech.videoplayer.pro")) {

                    try {
                        openInPackage(context, "com.mxtech.videoplayer.pro", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else openPlayerInstallPage(context, "com.mxtech.videoplayer.pro");
            }
        });
        allFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("video.player.videoplayer")) {

                    try {
                        openInPackage(context, "video.player.videoplayer", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else openPlayerInstallPage(context, "video.player.videoplayer");
            }
        });
        bsPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.bsplayer.bspandroid.free")) {

                    try {
                        openInPackage(context, "com.bsplayer.bspandroid.free", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else openPlayerInstallPage(context, "com.bsplayer.bspandroid.free");

            }
        });
        // Sets no package, so Android picks or asks for any app that handles video URIs; if none
        // exists, the exception is caught and nothing opens.
        chooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(link), "video/*");
                try {
                    RecentsAdapter.this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        bottomSheet.show();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    /**
     * The id is the position, so ids shift whenever filter or a removal changes the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // Only a newly inflated row looks up its views and stores them in a ViewHolder tag;
        // recycled rows reuse that holder and skip the findViewById calls.
        if (vi == null) {
            vi = inflater.inflate(R.layout.row_tela_recentes_fav, null);

            holder = new ViewHolder();
            holder.thumbnail = vi.findViewById(R.id.imageView);
            holder.nameView = vi.findViewById(R.id.tv_nomelista);
            holder.linkView = vi.findViewById(R.id.tv_linklista);
            holder.groupView = vi.findViewById(R.id.txgroup);
            holder.dateView = vi.findViewById(R.id.txdata);
            holder.clickArea = vi.findViewById(R.id.llclick);
            holder.deleteButton = vi.findViewById(R.id.fabdelete);
            helper = new FavoritesDatabase(context);
            // The date is read as a count of days. The date labels below compare two such counts.
            today = TimeUtils.getDayCount(TimeUtils.getCurrentDate());
            vi.setTag(holder);
        } else holder = (ViewHolder) vi.getTag();

        PlaylistItem playlistItem = items.get(position);
        playlistItem.getId();
        final String title = playlistItem.getTitle();
        final String image = playlistItem.getImage();
        final String link = playlistItem.getLink();
        final String linklistas = playlistItem.getLinklistas();
        final String group = playlistItem.getGroup();
        final String data = playlistItem.getData();
        final TextView nameView = holder.nameView;
        final TextView linkView = holder.linkView;
        final TextView groupView = holder.groupView;
        final TextView dateView = holder.dateView;
        final LinearLayout clickArea = holder.clickArea;
        // A stored password equal to the default "parental-sempass" means parental control is off.
        final SharedPreferences sharedPreferencesPass = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        final String parentalPassword = sharedPreferencesPass.getString("parental-ativado", "parental-sempass");
        // An entry is locked when the "parental" preferences hold its own title under the title
        // key; an absent key reads as "none".
        final SharedPreferences sharedPreferencesParental = context.getSharedPreferences("parental", Context.MODE_PRIVATE);
        final String parentalLock = sharedPreferencesParental.getString(title, "none");

        // Removes the favorite by title, not by position, then casts the fragment to
        // TabFragmentThree to report the position; any other fragment type throws
        // ClassCastException here.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favorites.removeFavorite(context, helper, title);
                ((TabFragmentThree) fragment).onItemRemoved(position);

            }
        });
        // The entry image is passed as both poster and background, and the id is the fixed string
        // "123null".
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parentalPassword.equals("parental-sempass")) {
                    showPlayerChooser(context, title, image, link, linklistas, group, image, "123null");
                } else {

                    // locked channels ask for the parental password first
                    if (parentalLock.equals(title)) {
                        askParentalPass(context, title, image, link, linklistas, group, image, "123null");
                    } else
                        showPlayerChooser(context, title, image, link, linklistas, group, image, "123null");
                }
            }
        });
        ImageLoader.loadImage(context, image, "", holder.thumbnail);
        nameView.setText(title);
        // The link field is hidden on every bind, recycled or not.
        linkView.setVisibility(View.GONE);
        groupView.setText(group);
        String date;
        // A date of today shows "today", the day before "yesterday", and 50 or more days ago
        // "long ago".
        int oldData = TimeUtils.getDayCount(data);
        // The 50-day test runs first, so a gap of 60 shows "long ago" rather than a count.
        // Example: today 200 and oldData 197 skip the first four tests and show "added 3 days".
        if (today - oldData >= 50) {
            date = context.getString(R.string.adicionadoha) + " " + context.getString(R.string.m_tempo);

        } else if (today - oldData == 1) {
            date = context.getString(R.string.add_str) + " " + context.getString(R.string.ontem);
        } else if (today == oldData) {
            date = context.getString(R.string.add_str) + " " + context.getString(R.string.hoje);
        } else if (today - oldData == 2) {
            date = context.getString(R.string.add_str) + " " + context.getString(R.string.anteon);
        } else if (today - oldData >= 3) {
            date = context.getString(R.string.adicionadoha) + " " + (today - oldData) + " " + context.getString(R.string.dias);

        } else {
            // Reached only when oldData is later than today; the method returns without setting
            // the date text, so a recycled row keeps the text it last showed.
            return vi;
        }
        dateView.setText(date);
        return vi;
    }

    /**
     * Caches one row's child views so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        private TextView nameView;
        private TextView linkView;
        private TextView dateView;
        private TextView groupView;
        private ImageView thumbnail;
        private LinearLayout clickArea;
        private ImageView deleteButton;
    }

}
