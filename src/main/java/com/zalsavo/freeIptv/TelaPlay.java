/*
 * Parses the playlist file in onCreate into the static allChannels and categories. It then gives
 * copies of that list to three views: the channel list or grid, a search list and the guide list,
 * and showOnly keeps just one of them visible. A group chosen in the drawer fragment arrives as a
 * groupFilterAction broadcast, which filters the main list and closes the drawer, while
 * drawerState tracks whether the drawer is open. The search and guide lists call playChannel,
 * which checks the parental block and password before openDefaultPlayer builds an intent for the
 * player index stored by PlayerPreferences.
 */
package com.zalsavo.freeIptv;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalsavo.freeIptv.Ftela_2.Drawer_Fragment;
import com.zalsavo.freeIptv.channellist.ChannelAdapter;
import com.zalsavo.freeIptv.channellist.ChannelListAdapter;
import com.zalsavo.freeIptv.channellist.EpgListAdapter;
import com.zalsavo.freeIptv.data.model.Channel;
import com.zalsavo.freeIptv.epgXml.RepassadorXML;
import com.zalsavo.freeIptv.espelhamentocast.media.CastMedia;
import com.zalsavo.freeIptv.espelhamentocast.mp.PlayerM3u8;
import com.zalsavo.freeIptv.espelhamentocast.mp.PlayerVideos;
import com.zalsavo.freeIptv.player2.Pmp4;
import com.zalsavo.freeIptv.utilidades.ChannelCard;
import com.zalsavo.freeIptv.utilidades.PlayerPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Channels screen of one playlist: the channels of the M3U file at extra "path" in a list or grid,
 * the groups in a side drawer, a search field and the guide list. A row tap plays the channel in
 * the default player.
 */
public class TelaPlay extends AppCompatActivity {

    /**
     * These are public and static, so they always hold the most recently loaded playlist.
     * loadPlaylist clears both before it reads.
     */
    public static List<Channel> allChannels = new ArrayList<>();
    public static List<ChannelCard> categories = new ArrayList<>();
    /**
     * "fechada" while the drawer is closed; RepassadorXML parses the guide only then.
     */
    public static String drawerState = "fechada";

    /**
     * Each adapter gets its own copy of allChannels, so the main list and the search list hold
     * separate lists and neither holds the static one.
     */
    private final List<Channel> shownChannels = new ArrayList<>();
    private final List<Channel> searchChannels = new ArrayList<>();
    private ChannelListAdapter channelListAdapter;
    private ChannelAdapter searchAdapter;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private ListView searchList;
    private ListView guideList;

    /**
     * Drawer_Fragment.selectedGroup is read only when the broadcast arrives, so the sender has to
     * set it before sending groupFilterAction.
     */
    private final BroadcastReceiver groupFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            channelListAdapter.filterChannels(Drawer_Fragment.selectedGroup);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_play);
        setTitle(getIntent().getStringExtra(Constants.titleKey));

        // This has to run before the adapters below are built, because they copy allChannels at
        // that moment.
        loadPlaylist(getIntent().getStringExtra(Constants.pathKey), getIntent().getStringExtra(Constants.realTitleKey));

        drawerLayout = findViewById(R.id.tp_drawer_layout);
        recyclerView = findViewById(R.id.tp_channels);
        searchList = findViewById(R.id.tp_search_list);
        guideList = findViewById(R.id.tp_guide_list);

        // "gridlist" true (the default) is the list; false is the grid.
        boolean list = getSharedPreferences("gridlist", Context.MODE_PRIVATE).getBoolean("gridlist", true);
        // Grid mode uses three columns per row.
        recyclerView.setLayoutManager(list ? new LinearLayoutManager(this) : new GridLayoutManager(this, 3));
        shownChannels.addAll(allChannels);
        channelListAdapter = new ChannelListAdapter(this, shownChannels);
        recyclerView.setAdapter(channelListAdapter);

        searchChannels.addAll(allChannels);
        searchAdapter = new ChannelAdapter(this, searchChannels);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener((parent, view, position, id) -> playChannel(this, searchChannels.get(position)));

        // The guide adapter gets a fixed array snapshot, and its click handler indexes the same
        // array, so the positions always line up.
        Channel[] guideChannels = allChannels.toArray(new Channel[0]);
        guideList.setAdapter(new EpgListAdapter(this, guideChannels));
        guideList.setOnItemClickListener((parent, view, position, id) -> playChannel(this, guideChannels[position]));

        EditText search = findViewById(R.id.tp_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchAdapter.filter(s.toString());
                // Any text shows the search results in place of the channel list. An empty field
                // brings the channel list back and also hides the guide.
                showOnly(s.length() == 0 ? recyclerView : searchList);
            }
        });
        findViewById(R.id.tp_guide_button).setOnClickListener(v ->
                showOnly(guideList.getVisibility() == View.VISIBLE ? recyclerView : guideList));
        findViewById(R.id.tp_groups_button).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));

        // The field is static and may still hold the state left by an earlier instance, so it is
        // reset before the drawer listener takes over.
        drawerState = "fechada";
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerState = "aberta";
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerState = "fechada";
            }
        });

        // The receiver is registered here and unregistered in onDestroy, so group filtering stays
        // active for the whole life of the activity.
        registerReceiver(groupFilterReceiver, new IntentFilter(Constants.groupFilterAction));
        // commitNow attaches the drawer fragment synchronously, so it exists before onPostCreate
        // sends its broadcast.
        getSupportFragmentManager().beginTransaction().replace(R.id.tp_drawer, new Drawer_Fragment()).commitNow();

        // The guide service starts after drawerState has been set to closed.
        startService(new Intent(this, RepassadorXML.class));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer fragment registers its "grupook" receiver when its view is made, which
        // happens in onStart.
        sendBroadcast(new Intent(Constants.groupOkAction));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(groupFilterReceiver);
    }

    /**
     * After each call exactly one of the three views is visible. The others are GONE, so they take
     * no layout space.
     */
    private void showOnly(View shown) {
        recyclerView.setVisibility(shown == recyclerView ? View.VISIBLE : View.GONE);
        searchList.setVisibility(shown == searchList ? View.VISIBLE : View.GONE);
        guideList.setVisibility(shown == guideList ? View.VISIBLE : View.GONE);
    }

    /**
     * One Channel per #EXTINF entry and one ChannelCard per group, in file order. A list added
     * from a file has its copy only under MasterIPTV, which is read when "path" is missing.
     */
    private void loadPlaylist(String path, String realTitle) {
        allChannels.clear();
        categories.clear();
        // String.valueOf turns a missing extra into the name "null" instead of throwing. When no
        // file by that name exists, the copy under the cache directory is read.
        File file = new File(String.valueOf(path));
        if (!file.exists()) {
            file = new File(getCacheDir() + "/MasterIPTV/", String.valueOf(realTitle));
        }
        // A missing file or a read error is only logged. The lists then stay empty, or keep the
        // entries read before the failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line, extinf = null;
            List<String> groups = new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // An #EXTINF line is remembered until the next URL line. A second #EXTINF that
                // comes before any URL replaces the first.
                if (line.startsWith(Constants.extinfTag)) {
                    extinf = line;
                } else if (extinf != null && !line.isEmpty() && !line.startsWith("#")) {
                    // The name follows the first comma after the last quoted attribute.
                    String tail = extinf.substring(Math.max(extinf.lastIndexOf('"'), 0));
                    // For #EXTINF:-1 tvg-logo="a.png" group-title="News",Channel One the tail is
                    // ",Channel One" and the name is "Channel One". With no quotes, the index is
                    // -1, max turns it into 0, and the name is whatever follows the line's first
                    // comma.
                    String name = tail.substring(tail.indexOf(',') + 1).trim();
                    String logo = attribute(extinf, "tvg-logo");
                    // A channel without group-title goes into the default catalog, so every
                    // channel and card has a group name.
                    String group = attribute(extinf, "group-title");
                    if (group.isEmpty()) {
                        group = getString(R.string.default_catalog);
                    }
                    allChannels.add(new Channel(name, logo, line, group, attribute(extinf, "tvg-id")));
                    // The first channel of each group gives that group's card its logo, and cards
                    // keep the order in which their groups first appear.
                    if (!groups.contains(group)) {
                        groups.add(group);
                        categories.add(new ChannelCard(group, logo));
                    }
                    // Clearing the header means a URL line without its own #EXTINF is skipped.
                    extinf = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String attribute(String line, String name) {
        // The attribute name is put into the pattern as is. attribute(line, "group-title") on
        // group-title="News" returns News, and a missing attribute returns "".
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(line);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * A channel blocked in "parental" asks for the stored password first (only when one is set);
     * then the default player of PlayerPreferences opens it.
     */
    public void playChannel(Context context, Channel channel) {
        String password = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE).getString("parental-ativado", "parental-sempass");
        String lock = context.getSharedPreferences("parental", Context.MODE_PRIVATE).getString(channel.getName(), "none");
        // A channel is blocked when its "parental" entry equals its own name. If no password is
        // stored, or the entry differs, the channel plays at once.
        if (password.equals("parental-sempass") || !lock.equals(channel.getName())) {
            openDefaultPlayer(context, channel);
            return;
        }
        Dialog passDialog = new Dialog(context);
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.custom_check_pass);
        EditText passField = passDialog.findViewById(R.id.edtedt);
        FloatingActionButton fabok = passDialog.findViewById(R.id.fabok);
        // A wrong password leaves the dialog open for another try. It is compared with the
        // password read before the dialog was built.
        fabok.setOnClickListener(v -> {
            String typed = passField.getText().toString().trim();
            if (typed.isEmpty()) {
                passField.setError(context.getString(R.string.vererro));
            }
            if (typed.equals(password)) {
                passDialog.dismiss();
                openDefaultPlayer(context, channel);
            } else {
                passField.setError(context.getString(R.string.errorpass));
                Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });
        passDialog.show();
    }

    private void openDefaultPlayer(Context context, Channel channel) {
        String link = channel.getUrl();
        // As RecentsAdapter does, the list link travels in "categ" and in the media bundle.
        String listLink = String.valueOf(getIntent().getStringExtra(Constants.linkKey));
        // Index 0 opens Pmp4, 1 opens the cast-capable activities, 2 to 7 open a specific external
        // package, and any other value opens any app that handles video.
        int player = PlayerPreferences.getDefaultPlayer(context);
        Intent intent;
        if (player == 0) {
            intent = new Intent(context, Pmp4.class);
            intent.putExtra("titulo", channel.getName());
            intent.putExtra("imagem", channel.getLogo());
            intent.putExtra("link", link);
            intent.putExtra("categ", listLink);
        } else if (player == 1) {
            CastMedia media = new CastMedia();
            media.setUrl(link);
            media.setTitle(channel.getName());
            media.setSubTitle(channel.getCategory());
            media.setEpg("");
            media.addImage(channel.getLogo());
            media.addImage(channel.getLogo());
            // The type is chosen from the link text. .mp4 is tested before .m3u8, so a link that
            // contains both is treated as mp4.
            media.setContentType(link.contains(".mp4") ? "video/mp4" : link.contains(".m3u8") ? "video/mp4; codecs=\"avc1.640029, mp4a.40.2\"" : "video/*");
            media.setMediaId(channel.getTvgId());
            media.setListLink(listLink);
            media.setDuration(-1);
            // .m3u8 links open PlayerM3u8 and every other link opens PlayerVideos. shouldStart
            // false goes along with the media bundle.
            intent = new Intent(context, link.contains(".m3u8") ? PlayerM3u8.class : PlayerVideos.class);
            intent.putExtra("media", media.toBundle());
            intent.putExtra("shouldStart", false);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(link), "video/*");
            if (player >= 2 && player <= 7) {
                String pkg = PlayerPreferences.playerPackages[player];
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed. The intent is then replaced by the store page for that package.
                    context.getPackageManager().getPackageInfo(pkg, 0);
                    intent.setPackage(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                }
            }
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app handles the store link, the same id is opened as a web page. Any other
            // failure only shows the install-a-player toast.
            if (intent.getData() != null && "market".equals(intent.getData().getScheme())) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + intent.getData().getQueryParameter("id"))));
            } else {
                Toast.makeText(context, context.getString(R.string.instale) + " " + context.getString(R.string.player), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
