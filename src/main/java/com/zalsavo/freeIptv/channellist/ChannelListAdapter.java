/*
 * Drives a RecyclerView of channel rows with logo, name, category, an options menu and, for live
 * streams, the program on air with a progress bar. Each bind reads the channel's own
 * SharedPreferences file, named by the channel name lowercased with spaces and slashes removed,
 * and turns the stored start and end times into a percentage. At most once per channel per clock
 * minute it starts an EpgFetchTask, whose background search matches the channel against
 * EpgManager.channels and EpgManager.programs and saves the result in that same file. The task
 * then calls notifyItemChanged, so the row is bound again and shows the new values. Taps hand the
 * channel to the TelaPlay activity, and the popup menu adds a favorite, sends a report e-mail or
 * toggles the parental mark.
 */
package com.zalsavo.freeIptv.channellist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TelaPlay;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.epgXml.EpgManager;
import com.zalsavo.freeIptv.utilidades.appController;
import com.zalsavo.freeIptv.utilidades.ImageLoader;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.storage.ListActions;
import com.zalsavo.freeIptv.data.model.Channel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Binds Channel rows and shows each channel's current EPG program with a progress bar. EPG data
 * passes through per-channel SharedPreferences: EpgFetchTask writes them in the background and a
 * later bind reads them. Many fields hold the state of the row bound last, not of any particular
 * row.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {

    /**
     * getItemViewType returns this value when gridMode is true and VIEW_TYPE_GRID otherwise;
     * onCreateViewHolder picks its layout from the stored preference, not from the view type it
     * receives.
     */
    private static final int VIEW_TYPE_LIST = 0;
    private static final int VIEW_TYPE_GRID = 1;
    public static int pendingLoads = 1;
    /**
     * This flag is static and shared by every adapter. The constructor sets it, as filterChannels
     * does on the first category match, and this class never clears it. While it is false, the EPG
     * searches stop at their first entry.
     */
    public static boolean changed;
    /**
     * The refresh branches of onBindViewHolder compare activeFetches with this value only before
     * writing a minute stamp; the fetch started at the top of the EPG block is not gated by it.
     */
    public static int maxConcurrentFetches = 5;
    /**
     * Static, so every adapter shares the count. onPreExecute adds one on the main thread and
     * onPostExecute takes one away, but only when notifyItemChanged returns without throwing.
     */
    public static int activeFetches;
    private final boolean showHeader;
    private final int noneIndex;
    private final int emptyIndex;
    /**
     * Holds the channel of the most recent bind, setFragment call or click. The threads started
     * inside a bind read it when they run, not when they are created.
     */
    public Channel selectedChannel;
    /**
     * Reset to 0 at the start of each EPG bind and set to 1 when that bind takes a refresh branch;
     * the background threads in the progress code start only while it is still 0.
     */
    public int refreshState = 0;
    /**
     * Set by filterChannels to the list size after each category match; each bind copies it into
     * previousSize.
     */
    int listSize;
    /**
     * Written by findEpgForChannel on the background thread with the matched EPG channel id,
     * lowercased and without spaces.
     */
    String epgChannelId = "";
    /**
     * Read from the "nomeepg" entry, which saveEpgPrefs fills with the preference key; the bind
     * shows the program only when it equals the row's own key.
     */
    String epgChannelName = "";
    String currentProgram = "";
    /**
     * Filled from "startepg" and "endepg"; the bind uses only their last six digits as HHmmss.
     * After the progress step epgEnd keeps just those six digits.
     */
    long epgStart = 0;
    long epgEnd = 0;
    /**
     * Offset text read from "gmtepg"; a failed search stores "+0000". updateDateTime turns "+0300"
     * into "+03:00" to pick a time zone.
     */
    String gmtOffset = "";
    /**
     * HHmmss in the offset's zone, set by updateDateTime and read as the current clock time for
     * the progress bar.
     */
    String timeString = "";
    String lastKey = "";
    String lastChannelName = "";
    /**
     * First two characters of the stored "epghour". The default "250000" gives "25", which never
     * equals a real hour, so a channel with nothing stored always takes the refresh branch.
     */
    String epgHour = "";
    String pendingHour = "";
    long cachedStart = 0;
    long cachedEnd = 0;
    /**
     * Stays "" until a non-empty gmtOffset is seen, and keeps its last value afterwards even when
     * a later channel has no offset; it is passed to TimeUtils.getDateForOffset.
     */
    @SuppressLint("SimpleDateFormat")
    String gmtString = "";
    int previousSize;
    /**
     * Position of the last row that took a refresh branch; it starts at 0, so row 0 always passes
     * the first test in the EPG block.
     */
    int lastPosition;
    /**
     * Refer to the last parental dialog created; each call to showParentalPassDialog replaces
     * both.
     */
    private EditText passInput;
    private Dialog passDialog;
    /**
     * Recreated by each updateDateTime call and given the offset's zone when one is known.
     */
    private SimpleDateFormat timeFormat;
    /**
     * TimeUtils date for the current offset with its slashes removed. saveEpgPrefs stores this
     * field as "epgdata", not its contentDate argument.
     */
    private String todayDate = "";
    /**
     * todayDate digits followed by the HHmmss timeString, parsed as one number; findEpgForChannel
     * compares it with each program's start and stop.
     */
    private long currentDateTime;
    private String dateTimeKey;
    private String channelName = "";
    private long currentHhmmss = 0;
    /**
     * Percentage of the current program already elapsed. It is adapter-wide, so when a bind fails
     * to compute it the previous row's value is kept.
     */
    private Float progressPercent = 0f;
    private String channelUrl = "";
    private boolean gridMode;
    private SimpleDateFormat shortTimeFormat;
    /**
     * Helper that writes favorites into favoritesHelper; both are built once in the constructor
     * and used by the menu.
     */
    private final ListActions favoritesManager;
    private final FavoritesDatabase favoritesHelper;
    /**
     * The caller's list is kept by reference, so filterChannels clears and refills that same list
     * in place.
     */
    private final List<Channel> channels;
    private final Context context;
    private final String placeholder;
    private Fragment fragment;

    public ChannelListAdapter(Context context, List<Channel> channels) {
        noneIndex = -1;
        emptyIndex = -1;
        showHeader = false;
        this.channels = channels;
        this.context = context;
        listSize = 0;
        previousSize = 0;
        this.placeholder = "";
        // Static, so building any adapter sets the flag for every adapter; it makes the EPG
        // searches scan their whole lists.
        changed = true;

        this.favoritesManager = new ListActions();
        // Favorites storage
        this.favoritesHelper = new FavoritesDatabase(this.context);
    }

    /**
     * Returns the minutes from start to stop. Both are HHmmss longs that have lost their leading
     * zeros. Example: 93000 becomes "093000", then "0930", then "09:30". With stop 143000
     * ("14:30") the result is 300. Seconds are dropped and only the clock time is compared, so a
     * stop after midnight gives a negative value: 23:00 to 01:00 gives -1320. Both are padded to
     * six digits first, so 512 (00:05:12) becomes "000512". An unparsable time returns 0.
     */
    private long minutesBetween(long start, long stop) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String mini = String.format(Locale.US, "%06d", start);
        String maxi = String.format(Locale.US, "%06d", stop);

        // Drops the seconds digits: "093000" becomes "0930".
        maxi = maxi.substring(0, maxi.length() - 2).trim();
        mini = mini.substring(0, mini.length() - 2).trim();
        String trimmedStart = mini.trim();
        String compactStart = trimmedStart.replaceAll(" ", "");
        String startFirstDigit = compactStart.substring(0, 1).toLowerCase();
        if (mini.length() == 3) {
            if (Integer.valueOf(startFirstDigit) <= 9) {
                mini = 0 + mini;
            }
        }
        String trimmedStop = maxi.trim();
        String compactStop = trimmedStop.replaceAll(" ", "");
        String stopFirstDigit = compactStop.substring(0, 1).toLowerCase();
        if (maxi.length() == 3) {
            if (Integer.valueOf(stopFirstDigit) <= 9) {
                maxi = 0 + maxi;
            }
        }
        // Inserts the colon after the hour digits so the "HH:mm" format can parse it.
        mini = mini.substring(0, 2) + ":" + mini.substring(2);
        maxi = maxi.substring(0, 2) + ":" + maxi.substring(2);
        Log.e("timrest", mini + " " + maxi + " " + epgChannelName);
        long difference = 0;
        try {
            Date d1 = format.parse(mini);
            Date d2 = format.parse(maxi);
            // Both parsed times fall on the same epoch day, so the difference is the plain clock
            // difference in milliseconds.
            difference = d2.getTime() - d1.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // toMinutes truncates toward zero, so 89.9 minutes counts as 89.
        return TimeUnit.MILLISECONDS.toMinutes(difference);

    }

    /**
     * Takes six-character HHmmss strings and returns the minutes between them as text. Example:
     * "093000" and "110000" become "09:30" and "11:00" and give "90". It does not pad, so the bind
     * must pass exactly six digits. A span that ends after midnight is negative: "230000" to
     * "010000" gives "-1320". A parse failure returns "0".
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTimeDifference(String firstTime, String secondTime, String channelName) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        firstTime = firstTime.substring(0, firstTime.length() - 2).trim();
        secondTime = secondTime.substring(0, secondTime.length() - 2).trim();
        firstTime = firstTime.substring(0, 2) + ":" + firstTime.substring(2);
        secondTime = secondTime.substring(0, 2) + ":" + secondTime.substring(2);

        Log.e("timeepg", firstTime + " " + secondTime + " " + channelName);

        long difference = 0;
        try {
            Date firstDate = format.parse(firstTime);
            Date secondDate = format.parse(secondTime);
            difference = secondDate.getTime() - firstDate.getTime();

        } catch (Exception error) {
            error.printStackTrace();
        }

        long duration = TimeUnit.MILLISECONDS.toMinutes(difference);
        return String.valueOf(duration);

    }

    /**
     * Writes one channel's EPG result into the file named by the preference key, which
     * onBindViewHolder reads. apply writes in memory at once and to disk later. The hour comes
     * from currentTime in the device zone, and the bind keeps only its first two digits.
     */
    private void saveEpgPrefs(String channelName, String programName, long startTime, long endTime, String gmtOffset, String contentDate, String hour) {

        SharedPreferences preferences = this.context.getSharedPreferences(channelName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nomeepg", channelName);
        editor.putString("nomeprogram", programName);
        editor.putLong("startepg", startTime);
        editor.putLong("endepg", endTime);
        editor.putString("gmtepg", gmtOffset);
        editor.putString("epgdata", todayDate);
        editor.putString("epghour", hour);
        editor.apply();
        Log.e("sharedgravar", channelName + " " + programName + " " + startTime + " " + endTime + " " + gmtOffset + " " + todayDate + " " + hour);
    }

    // Looks up the channel in the EPG and stores the program currently on air
    private boolean findEpgForChannel(String channelName, String tvgId, Integer position, String url) {

        String programName = "";

        Log.e(appController.TAG, "changed: " + changed);

        long onAirStart = 0;
        long onAirStop = 0;
        int channelIndex = -1;
        String preferenceKey = "";

        // Keeps the part of the tvg id before the first dot, lowercased: "abc.br" becomes "abc". A
        // null id throws here, and doInBackground catches it.
        String identificador = tvgId;
        identificador = identificador.split("\\.")[0];
        identificador = identificador.toLowerCase();
        Log.e("tvgidbusca", identificador);
        // URLs containing ".mp4" skip the search. channelIndex stays -1, so the method saves an
        // empty program and returns false.
        if (!url.contains(".mp4")) {

            // Takes the title before the first hyphen and uppercases it so cleanChannelTitle's
            // tokens match. For example, "Canal HD - Extra" becomes "CANAL HD ", then "CANAL "
            // after cleaning, then "canal" once lowercased with spaces removed.
            String tratarTitulo = org.apache.commons.lang3.StringUtils.substringBefore(channelName, "-");
            tratarTitulo = tratarTitulo.toUpperCase();

            tratarTitulo = cleanChannelTitle(tratarTitulo.trim());

            // Remove spaces from channel name to compare
            tratarTitulo = tratarTitulo.toLowerCase().replaceAll(" ", "");
            tratarTitulo = tratarTitulo.trim();
            Log.e("idposititulo", tratarTitulo);
            // Remove spaces from channel name to compare
            preferenceKey = channelName.toLowerCase().replaceAll(" ", "").replaceAll("/", "");
            preferenceKey = preferenceKey.trim();
            for (int i = 0; i < EpgManager.channels.size(); i++) {

                String nomeLista = EpgManager.channels.get(i).getDisplayName().toLowerCase();
                nomeLista = nomeLista.trim();
                String tvgidLista = EpgManager.channels.get(i).getId().toLowerCase();

                tvgidLista = tvgidLista.trim();
                tvgidLista = tvgidLista.replaceAll(" ", "");

                // First letter of the id; an EPG display name that does not start with it is
                // rejected before the equality tests.
                String comparar = "";
                try {
                    comparar = identificador.substring(0, 1);
                } catch (Exception e) {
                }

                if (nomeLista.contains(".")) {
                    nomeLista = nomeLista.split("\\.")[0];

                }

                Log.e("nomeepgLista", identificador);
                Log.e("nomeepgArray", nomeLista);
                // A channel matches when its display name before the dot equals the playlist id,
                // or when the cleaned title equals the EPG id without spaces; the first match ends
                // the loop.
                if (nomeLista.startsWith(comparar) && (identificador.equals(nomeLista) || tratarTitulo.equals(tvgidLista))) {
                    channelIndex = i;
                    Log.e("tidposi1", identificador + " " + nomeLista);
                    break;
                } else if (!changed) {
                    channelIndex = -1;
                    break;

                }

            }


            if (channelIndex == -1) {


                // This second pass runs only when the first found nothing. The EPG name goes
                // through StringUtils.substringBefore instead of being split at the dot, and the id keeps its
                // inner spaces.
                for (int j = 0; j < EpgManager.channels.size(); j++) {

                    String nomeList = EpgManager.channels.get(j).getDisplayName().toLowerCase();
                    nomeList = nomeList.trim();
                    String tvgidList = EpgManager.channels.get(j).getId().toLowerCase();
                    tvgidList = tvgidList.trim();


                    String comparar = "";
                    try {
                        comparar = identificador.substring(0, 1);
                    } catch (Exception e) {
                    }

                    String nomeList1 = "";

                    if (nomeList.contains(".")) {
                        nomeList1 = org.apache.commons.lang3.StringUtils.substringBefore(nomeList, ".");

                    } else {

                        nomeList1 = nomeList;
                    }

                    // The first-letter test here uses the full display name, while the equality
                    // test uses the part before the dot.
                    if (nomeList.startsWith(comparar) && (identificador.trim().equals(nomeList1.trim()) || tratarTitulo.trim().equals(tvgidList.trim()))) {
                        channelIndex = j;
                        Log.e("tidposi2", tratarTitulo + " " + nomeList1);
                        break;

                    } else if (!changed) {
                        channelIndex = -1;
                        break;

                    }
                }

            }


            if (channelIndex != -1) {
                Log.e(appController.TAG, "tidposiContinuando: ");

                // Remove spaces from channel name to compare
                String nomeEpg = String.valueOf(EpgManager.channels.get(channelIndex).getDisplayName()).toLowerCase().replaceAll(" ", "");
                // Stored for the adapter as a whole; it is the only output of this step apart from
                // the saved preferences.
                epgChannelId = EpgManager.channels.get(channelIndex).getId().toLowerCase().replaceAll(" ", "");
                // Split and check
                if (nomeEpg.contains(".")) {
                    nomeEpg = nomeEpg.split("\\.")[0];
                    nomeEpg = nomeEpg.toLowerCase();
                }


                // Only a program of this channel that is on air makes the lookup succeed.
                channelIndex = -1;
                for (int p = 0; p < EpgManager.programs.size(); p++) {

                    String comparar = "";
                    try {
                        comparar = identificador.substring(0, 1);
                    } catch (Exception e) {
                    }

                    // The same first-letter filter applies here, but to the matched EPG display
                    // name. If it fails, no program in the loop is examined.
                    if (nomeEpg.startsWith(comparar)) {

                        Log.e(appController.TAG, "chegouateaqui1: " + identificador);

                        String nomeProgram = EpgManager.programs.get(p).getChannelId().toLowerCase().replaceAll(" ", "");
                        long programStart = EpgManager.programs.get(p).getStart();
                        long programEnd = EpgManager.programs.get(p).getStop();

                        if (nomeProgram.contains(".")) {
                            nomeProgram = nomeProgram.split("\\.")[0];
                            nomeProgram = nomeProgram.toLowerCase();
                        }

                        // A program belongs to the channel when its channel id before the dot
                        // equals either the playlist id or the EPG display name.
                        if (nomeProgram.equals(identificador.toLowerCase()) || nomeProgram.equals(nomeEpg.toLowerCase())) {
                            Log.e(appController.TAG, "times start ltime stop: " + nomeProgram + " " + nomeEpg + " " + identificador);
                            // Both bounds are inclusive, so a program ending at X and the next one
                            // starting at X both qualify at X; the one listed first wins because
                            // of the break.
                            if (currentDateTime <= programEnd && currentDateTime >= programStart) {
                                programName = EpgManager.programs.get(p).getTitle();
                                EpgManager.programs.get(p).markViewed();

                                onAirStart = EpgManager.programs.get(p).getStart();
                                onAirStop = EpgManager.programs.get(p).getStop();
                                String programGmt = EpgManager.programs.get(p).getGmtOffset();

                                Log.e(appController.TAG, "Start and stop2: " + onAirStart + " " + onAirStop);

                                // The saved hour is device-local HHmmss, while the on-air test
                                // above uses the offset time held in currentDateTime.
                                String nowTime = currentTime();
                                saveEpgPrefs(preferenceKey, programName, onAirStart, onAirStop, programGmt, todayDate, nowTime);

                                // channelIndex now holds a program index, not a channel index.
                                channelIndex = p;
                                break;
                            }
                        } else {
                            channelIndex = -1;
                        }
                    }
                    // With changed false, only the first program is examined.
                    if (!changed) {
                        break;
                    }

                }


            } else {

                Log.e("nadaencontrado", "nada");
            }

        }else {
            channelIndex = -1;
            onAirStart = 0;
            onAirStop = 0;
            programName = "";

        }

            // A failed search writes an empty program name, zero times and "+0000". The bind then
            // finds currentProgram empty and hides the program row.
            if (channelIndex != -1) {
                return true;
            } else {
                String nowTime = currentTime();
                saveEpgPrefs(preferenceKey, "", onAirStart, onAirStop, "+0000", todayDate, nowTime);
                return false;
            }

    }

    /**
     * Asks for the stored parental password before unmarking a channel. A correct entry stores
     * "***" under the title. toggleParentalControl then no longer sees the title as marked, and
     * the next toggle marks it again.
     */
    private void showParentalPassDialog(final String channelTitle) {
        // create a Dialog component
        SharedPreferences parentalPassWord = this.context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        // "parental-sempass" is the default when no password has been saved; toggleParentalControl
        // does not open this dialog in that case.
        String senhaGuardada = parentalPassWord.getString("parental-ativado", "parental-sempass");

        passDialog = new Dialog(this.context);

        // use custom_check_pass as the dialog's layout
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.custom_check_pass);

        passInput = passDialog.findViewById(R.id.edtedt);
        FloatingActionButton okButtonBox = passDialog.findViewById(R.id.fabok);

        okButtonBox.setOnClickListener(view -> {

            String enteredPassword = passInput.getText().toString().trim();
            // An empty entry shows the error but does not return; the comparison below still runs.
            if (enteredPassword.isEmpty()) {
                passInput.setError(this.context.getString(R.string.vererro));
            }

            if (enteredPassword.equals(senhaGuardada)) {
                if (passDialog.isShowing()) {
                    passDialog.dismiss();
                }
                Toast.makeText(this.context, R.string.canal_remov, Toast.LENGTH_SHORT).show();
                SharedPreferences parentalPrefs = this.context.getSharedPreferences("parental", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = parentalPrefs.edit();
                editor.putString(channelTitle, "***");
                editor.apply();
            } else {
                passInput.setError(this.context.getString(R.string.errorpass));
                Toast.makeText(this.context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });

        passDialog.show();

    }

    /**
     * NFD splits an accented letter into its base letter and a combining mark, and the regex
     * deletes the marks, so "é" becomes "e".
     */
    public static String stripAccents(String s) {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    /**
     * Deletes quality, codec and variant tokens from an uppercased title; the caller uppercases
     * first. Longer tokens come before their shorter forms: "CANAL FHD4" loses "FHD4" and becomes
     * "CANAL ", whereas removing "HD" first would leave "CANAL F4". Each token is removed wherever
     * it appears, including inside words.
     */
    private String cleanChannelTitle(String titulo1) {
        String titulo = titulo1;

        Log.e(appController.TAG, "tratarTitulo: " + titulo);
        String ar = "¹";
        if (titulo.contains(ar)) {

            titulo = titulo.replace(ar, "");
        }
        String ar1 = "²";
        if (titulo.contains(ar1)) {

            titulo = titulo.replace(ar1, "");
        }
        String br = "FHD4";
        if (titulo.contains(br)) {

            titulo = titulo.replace(br, "");
        }
        String cr = "FHD3";
        if (titulo.contains(cr)) {

            titulo = titulo.replace(cr, "");
        }
        String dr = "FHD2";
        if (titulo.contains(dr)) {

            titulo = titulo.replace(dr, "");
        }
        String er = "FHD1";
        if (titulo.contains(er)) {

            titulo = titulo.replace(er, "");
        }
        String fr = "FHD";
        if (titulo.contains(fr)) {

            titulo = titulo.replace(fr, "");
        }
        String gr = "(2)";
        if (titulo.contains(gr)) {

            titulo = titulo.replace(gr, "");
        }
        String hr = "FULL HD";
        if (titulo.contains(hr)) {

            titulo = titulo.replace(hr, "");
        }

        String ir = "HD4";
        if (titulo.contains(ir)) {

            titulo = titulo.replace(ir, "");
        }
        String jr = "HD3";
        if (titulo.contains(jr)) {

            titulo = titulo.replace(jr, "");
        }
        String kr = "HD2";
        if (titulo.contains(kr)) {

            titulo = titulo.replace(kr, "");
        }
        String lr = "HD1";
        if (titulo.contains(lr)) {

            titulo = titulo.replace(lr, "");
        }
        String mr = "HD";
        if (titulo.contains(mr)) {

            titulo = titulo.replace(mr, "");
        }
        String nr = "SD4";
        if (titulo.contains(nr)) {

            titulo = titulo.replace(nr, "");
        }
        String or = "SD3";
        if (titulo.contains(or)) {

            titulo = titulo.replace(or, "");
        }
        String pr = "SD2";
        if (titulo.contains(pr)) {

            titulo = titulo.replace(pr, "");
        }
        String qr = "SD1";
        if (titulo.contains(qr)) {

            titulo = titulo.replace(qr, "");
        }
        String rr = "SD";
        if (titulo.contains(rr)) {

            titulo = titulo.replace(rr, "");
        }
        String sr = "4K4";
        if (titulo.contains(sr)) {

            titulo = titulo.replace(sr, "");
        }
        String tr = "4K3";
        if (titulo.contains(tr)) {

            titulo = titulo.replace(tr, "");
        }
        String ur = "4K2";
        if (titulo.contains(ur)) {

            titulo = titulo.replace(ur, "");
        }
        String vr = "4K1";
        if (titulo.contains(vr)) {

            titulo = titulo.replace(vr, "");
        }
        String wr = "4K";
        if (titulo.contains(wr)) {

            titulo = titulo.replace(wr, "");
        }
        String xr = "ALT 4";
        if (titulo.contains(xr)) {

            titulo = titulo.replace(xr, "");
        }
        String yr = "ALT 3";
        if (titulo.contains(yr)) {

            titulo = titulo.replace(yr, "");
        }
        String zr = "ALT 2";
        if (titulo.contains(zr)) {

            titulo = titulo.replace(zr, "");
        }
        String ar2 = "ALT 1";
        if (titulo.contains(ar2)) {

            titulo = titulo.replace(ar2, "");
        }

        String br2 = "ALT";
        if (titulo.contains(br2)) {

            titulo = titulo.replace(br2, "");
        }
        String cr2 = "ALTERNATIVO";
        if (titulo.contains(cr2)) {

            titulo = titulo.replace(cr2, "");
        }
        String dr2 = "PRINCIPAL";
        if (titulo.contains(dr2)) {

            titulo = titulo.replace(dr2, "");
        }
        String er2 = "ALTERNATIVO 1";
        if (titulo.contains(er2)) {

            titulo = titulo.replace(er2, "");
        }
        String fr2 = "ALTERNATIVO 2";
        if (titulo.contains(fr2)) {

            titulo = titulo.replace(fr2, "");
        }
        String gr2 = "ALTERNATIVO 3";
        if (titulo.contains(gr2)) {

            titulo = titulo.replace(gr2, "");
        }
        String hr2 = "H265";
        if (titulo.contains(hr2)) {

            titulo = titulo.replace(hr2, "");
        }

        String ir2 = "H264";
        if (titulo.contains(ir2)) {

            titulo = titulo.replace(ir2, "");
        }

        // Dots are deleted everywhere, so "A.B" becomes "AB".
        String jr2 = ".";
        if (titulo.contains(jr2)) {

            titulo = titulo.replace(jr2, "");
        }

        String kr2 = "XXX:";
        if (titulo.contains(kr2)) {

            titulo = titulo.replace(kr2, "");
        }

        String lr2 = "XX:";
        if (titulo.contains(lr2)) {

            titulo = titulo.replace(lr2, "");
        }
        // Accent removal runs last, on the text left after all token deletions.
        try {
            // Remove accents
            titulo = stripAccents(titulo);

        } catch (Exception e) {


        }
        return titulo;
    }

    /**
     * A title counts as marked only when its stored value equals the title itself. Marked titles
     * need the password dialog to be unmarked, and without a saved password only a toast appears.
     * Any other value, including the dialog's "***", leads to marking.
     */
    private void toggleParentalControl(String currentTitle) {

        SharedPreferences parentalPrefs = this.context.getSharedPreferences("parental", Context.MODE_PRIVATE);
        String parental = parentalPrefs.getString(currentTitle, "none");

        SharedPreferences parentalPassWord = this.context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        String senhaGuardada = parentalPassWord.getString("parental-ativado", "parental-sempass");

        if (parental.equals(currentTitle)) {

            if (!senhaGuardada.equals("parental-sempass")) {
                showParentalPassDialog(currentTitle);
            } else {

                // Senha nao existe
                Toast.makeText(this.context, R.string.verifique, Toast.LENGTH_SHORT).show();
            }

        } else {

            // Salvar titulo canal adicionado no PARENTAL //

            SharedPreferences sharedPreferences = this.context.getSharedPreferences("parental", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(currentTitle, currentTitle);
            editor.apply();

            Toast.makeText(this.context, R.string.canal_add, Toast.LENGTH_SHORT).show();


        }

    }

    /**
     * Also selects the channel at position; an index outside the list throws.
     */
    public void setFragment(int position, Fragment fragment) {

        this.fragment = fragment;
        selectedChannel = channels.get(position);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onBindViewHolder(ChannelViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        TextView nameView = holder.nameView;
        final TextView categoryView = holder.categoryView;
        ImageView channelLogo = holder.logoView;
        final TextView txtopt = holder.optionView;
        final TextView programName = holder.programView;
        final ProgressBar progressBarEPg = holder.progressBar;


        // selectedChannel and channelName are adapter fields, so each bind overwrites the values
        // left by the previous row.
        selectedChannel = channels.get(position);

        this.channelName = selectedChannel.getName();

        final String nome = selectedChannel.getName();
        final String netLogo = selectedChannel.getLogo();
        final String url = selectedChannel.getUrl();
        final String categoria = selectedChannel.getCategory();

        Log.e("position", String.valueOf(lastPosition));


        // Loading logo and channel information on screen //
        final String img = selectedChannel.getLogo();
        this.channelUrl = selectedChannel.getUrl();
        final String group = selectedChannel.getCategory();
        try {
            previousSize = listSize;
        } catch (Exception e) {
        }
        try {
            // Remove spaces from channel name to compare
            String preferenceKey = this.channelName.replaceAll(" ", "").replaceAll("/", "").toLowerCase().trim();
            SharedPreferences preferences;
            String savedTodayDate = "";
            try {
                // get key channel name from shared preferences
                preferences = this.context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
                epgChannelName = preferences.getString("nomeepg", "");
                currentProgram = preferences.getString("nomeprogram", "");
                gmtOffset = preferences.getString("gmtepg", "");
                savedTodayDate = preferences.getString("epgdata", "");

                // The default is used when no fetch has saved this channel yet.
                epgHour = preferences.getString("epghour", "250000");
                epgHour = epgHour.substring(0, 2);
                try {
                    // refresh the current date/time synchronously
                    new DateTimeUpdater().doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Here go progress bar percentage for EPG //

                // Get start time and final time settings //
                epgStart = preferences.getLong("startepg", 11111111);
                epgEnd = preferences.getLong("endepg", 11111111);
                String startTime2String = String.valueOf(epgStart);
                String finishTime2String = String.valueOf(epgEnd);

                // Substring of format HHmmss //
                String starthhmm = startTime2String.substring(startTime2String.length() - 6);
                String endhhmm = finishTime2String.substring(finishTime2String.length() - 6);

                // Calculate difference in minutes //
                String minutos = formatTimeDifference(starthhmm, endhhmm, epgChannelName);

                // Share of 100 for each program minute: a 90-minute program gives about 1.11 per
                // minute. Zero minutes gives infinity, not an exception.
                float percentagePerMinute = 100f / Float.parseFloat(minutos);

                String endTimeString = String.valueOf(epgEnd);
                String timeString = this.timeString;
                String endHhmmss = endTimeString.substring(endTimeString.length() - 6);

                Log.e("valrest", timeString + " " + endHhmmss);
                // timeString was set by the updateDateTime call above, in the offset's zone.
                currentHhmmss = Long.parseLong(timeString);
                epgEnd = Long.parseLong(endHhmmss);
                // Elapsed percent is 100 minus minutes left times the per-minute share. Start
                // 09:30, end 11:00, now 10:00 gives 60 minutes left and 100 - 66.7 = 33.3.
                progressPercent = 100f - (Integer.parseInt(String.valueOf(minutesBetween(currentHhmmss, epgEnd))) * percentagePerMinute);
                // Deleting the sign characters makes the value positive: at 11:30 with the end at
                // 11:00, -30 minutes gives 133.3, and -20 would become 20.
                progressPercent = Float.parseFloat(String.valueOf(progressPercent).replaceAll("-", "").replaceAll("\\+", ""));

                Log.e("minutos", minutos);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Add a listener to the context menu //
            txtopt.setOnClickListener(view -> {

                // create a new PopupMenu
                PopupMenu popup;

                // anchor the popup to the button that was clicked
                popup = new PopupMenu(this.context, holder.optionView);

                //inflate the menu to the popup
                popup.inflate(R.menu.menu_opt);

                // the listener for our menu's options
                popup.setOnMenuItemClickListener(menuItem -> {
                    // Returning false below leaves the click unconsumed after any case has run.
                    switch (menuItem.getItemId()) {


                        case R.id.action_fav:


                            // Add channel to favorites //
                            // get current fav id index
                            SharedPreferences idfavoritopreferences = this.context.getSharedPreferences("idfav", Context.MODE_PRIVATE);
                            // Counter shared by all favorites: it is read, incremented and used as
                            // the new favorite's id, then saved after the insert. The first
                            // favorite gets 1.
                            int idfav = idfavoritopreferences.getInt("id", 0);
                            idfav++;

                            String dateAdded = TimeUtils.getCurrentDate();
                            favoritesManager.addFavorite(this.context, this.favoritesHelper, idfav, nome, img, url, this.context.getString(R.string.dos_fav), group, dateAdded);
                            // New favorite index id //
                            SharedPreferences sharedPreferences = this.context.getSharedPreferences("idfav", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("id", idfav);
                            editor.apply();

                            break;

                        case R.id.action_denun:


                            // Send a report about the channel by e-mail //
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // The rfc822 MIME type restricts matches to e-mail apps.
                            emailIntent.setType("message/rfc822");
                            // setPackage limits the send to that one app. If the app is missing,
                            // no activity matches and the toast below is shown.
                            emailIntent.setPackage("com.google.android.gm");
                            // The subject joins the report label with the channel name, and the
                            // body is a fixed string resource.
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"report@mail.example"});
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.context.getResources().getString(R.string.denun) + " " + nome);
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.context.getResources().getString(R.string.tenho));
                            try {
                                // Throwing here sends a missing handler to the same toast as a
                                // failed start.
                                if (emailIntent.resolveActivity(this.context.getPackageManager()) == null) {
                                    throw new android.content.ActivityNotFoundException();
                                }
                                // The chooser title comes from resources; the intent itself is
                                // limited to one package.
                                this.context.startActivity(Intent.createChooser(emailIntent, this.context.getResources().getString(R.string.enviar)));
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(this.context, this.context.getResources().getString(R.string.ntem), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.action_parent:


                            // The parental mark is stored under the channel's display name, not
                            // its preference key.
                            toggleParentalControl(nome);
                            break;

                    }
                    return false;
                });

                // now display the popup menu
                popup.show();

            });

            try {
                // Logo loading for channels //
                String imgUrl = netLogo;

                // The channel name is passed along with the logo URL.
                ImageLoader.loadRoundedImage(context, imgUrl, this.channelName, channelLogo);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // EPG work runs only for streams without ".mp4" and only after EpgManager has loaded
            // at least one program.
            if (!selectedChannel.getUrl().contains(".mp4") &&   EpgManager.programs.size() >= 1) {


                // Get actual date time to compare with on EPG file

                Date d = Calendar.getInstance().getTime();
                // HHmm
                shortTimeFormat = new SimpleDateFormat("HHmm");
                // Throttle: the file is named by the key plus the HHmm minute, for example
                // "canal1" + "1045". Its "time" entry matches only when this channel already
                // started a fetch in that minute.
                String stime = shortTimeFormat.format(d);
                SharedPreferences sharedPreferences = this.context.getSharedPreferences(preferenceKey + stime, Context.MODE_PRIVATE);
                String lastFetchMinute = sharedPreferences.getString("time", "");
                if (!stime.equals(lastFetchMinute)) {
                    Log.e(appController.TAG, "executingEPG: " + stime);


                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    EpgFetchTask epgFetchTask = new EpgFetchTask();
                    // The order must match doInBackground: 0 is the name, 1 is the row later
                    // passed to notifyItemChanged, 2 is the tvg id, 3 is the url.
                    final String[] params = {this.channelName, String.valueOf(position), selectedChannel.getTvgId(), selectedChannel.getUrl()};
                    // execute runs AsyncTasks one after another on a single background thread, so
                    // fetches for many rows queue up.
                    epgFetchTask.execute(params);


                    // The stamp is written after the task starts, so later binds in the same
                    // minute skip the fetch.
                    editor.putString("time", stime);
                    editor.apply();

                }

                // Hours on both sides come from currentTime in the device zone, so they compare
                // consistently.
                refreshState = 0;
                final String actualTime = currentTime();
                String atualHora = actualTime.substring(0, 2);


                if (atualHora.equals(epgHour) || lastPosition == position || lastChannelName.equals(this.channelName)) {

                    // Nothing is done when the stored date is today and the stored hour is the
                    // current hour; otherwise the row becomes the last refreshed one.
                    if (String.valueOf(todayDate).equals(savedTodayDate) && atualHora.equals(epgHour)) {
                        // DO NOTHING
                    } else {
                        // Update EPG

                        refreshState = 1;

                        this.channelName = selectedChannel.getName();
                        lastChannelName = this.channelName;
                        this.channelUrl = selectedChannel.getUrl();
                        lastPosition = position;

                        if (!stime.equals(sharedPreferences.getString("time", ""))) {
                            Log.e(appController.TAG, "executingEPG: " + stime);

                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            String st = String.valueOf(lastPosition);
                            String tvgid = selectedChannel.getTvgId();
                            String ulrepg = selectedChannel.getUrl();

                            if (activeFetches <= maxConcurrentFetches) {
                                editor.putString("time", stime);
                                editor.apply();
                            }
                        }


                    }
                } else {

                    // atualHora != Hora.EPG //


                    refreshState = 1;

                    this.channelName = selectedChannel.getName();
                    lastChannelName = this.channelName;
                    this.channelUrl = selectedChannel.getUrl();
                    lastPosition = position;

                    if (!stime.equals(sharedPreferences.getString("time", ""))) {
                        Log.e(appController.TAG, "executingEPG: " + stime);

                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        String st = String.valueOf(lastPosition);
                        String tvgid = selectedChannel.getTvgId();
                        String ulrepg = selectedChannel.getUrl();

                        if (activeFetches <= maxConcurrentFetches) {
                            editor.putString("time", stime);
                            editor.apply();
                        }
                    }


                }

                // nomeepg holds the key that saveEpgPrefs was given, so this holds once a fetch
                // has saved a non-empty program for this channel.
                if (preferenceKey.equals(epgChannelName) && !currentProgram.equals("")) {

                    // Show program name first and after with progress bar loading percentage of programs//
                    programName.setVisibility(View.VISIBLE);
                    programName.setText(currentProgram);


                    // Set value initialise to progress bar //

                    try {

                        progressBarEPg.setIndeterminate(false);
                        progressBarEPg.setVisibility(View.VISIBLE);
                        // ProgressBar clamps the value to its range, so 133 shows as full.
                        progressBarEPg.setProgress(Math.round(progressPercent));
                        boolean progressGot = Math.round(progressPercent) < 0;

                        if(progressGot && !atualHora.equals(epgHour)) {
                            progressBarEPg.setIndeterminate(true);
                            progressBarEPg.setVisibility(View.VISIBLE);
                            programName.setVisibility(View.VISIBLE);
                            progressBarEPg.setProgress(Math.round(progressPercent));
                            if (lastPosition != position && !lastChannelName.equals(this.channelName)) {
                                if (refreshState == 0) {
                                    refreshState = 1;
                                    Thread thread = new Thread(() -> {
                                        this.channelName = selectedChannel.getName();
                                        lastChannelName = this.channelName;
                                        this.channelUrl = selectedChannel.getUrl();
                                        lastPosition = position;

                                        String st = String.valueOf(position);
                                        String tvgid = selectedChannel.getTvgId();

                                        if (!stime.equals(sharedPreferences.getString("time", ""))) {

                                            Log.e(appController.TAG, "executingEPG: " + stime);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();

                                            if (activeFetches <= maxConcurrentFetches) {
                                                editor.putString("time", stime);
                                                editor.apply();
                                            }
                                        }
                                    });
                                    thread.start();
                                }
                            }
                        }


                            // Above 100 the program has ended according to the clock, so the bar
                            // is hidden while the program name stays visible, as long as the hour
                            // has changed since the save.
                            if(Math.round(progressPercent) > 100 && !atualHora.equals(epgHour)){

                            progressBarEPg.setIndeterminate(false);
                            progressBarEPg.setVisibility(View.GONE);
                            programName.setVisibility(View.VISIBLE);
                            progressBarEPg.setProgress(Math.round(progressPercent));
                            if (lastPosition != position && !lastChannelName.equals(this.channelName)) {
                                if (refreshState == 0) {
                                    refreshState = 1;
                                    Thread thread = new Thread(() -> {
                                        this.channelName = selectedChannel.getName();
                                        lastChannelName = this.channelName;
                                        this.channelUrl = selectedChannel.getUrl();
                                        lastPosition = position;

                                        String st = String.valueOf(position);
                                        String tvgid = selectedChannel.getTvgId();

                                        if (!stime.equals(sharedPreferences.getString("time", ""))) {

                                            Log.e(appController.TAG, "executingEPG: " + stime);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();

                                            if (activeFetches <= maxConcurrentFetches) {
                                                editor.putString("time", stime);
                                                editor.apply();
                                            }
                                        }
                                    });
                                    thread.start();
                                }
                            }

                        }
                        Log.e("porcent", String.valueOf(progressPercent));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any failure the bar is hidden but the program name keeps the
                        // visibility set above.
                        progressBarEPg.setIndeterminate(false);
                        progressBarEPg.setVisibility(View.INVISIBLE);
                        progressBarEPg.setProgress(2);
                    }


                } else {
                    // remove program name and show only channel and category //
                    programName.setVisibility(View.INVISIBLE);
                    progressBarEPg.setVisibility(View.INVISIBLE);
                    progressBarEPg.setProgress(0);
                    progressBarEPg.setIndeterminate(false);
                    currentProgram = "";
                }

            } else {
                // remove program name and show only channel and category //
                 programName.setVisibility(View.INVISIBLE);
                 progressBarEPg.setVisibility(View.INVISIBLE);
                progressBarEPg.setIndeterminate(false);
                progressBarEPg.setProgress(0);
                currentProgram = "";


            }

            // Name and category are set last; an exception earlier in the bind skips them and
            // leaves the recycled view's old text.
            nameView.setText(this.channelName);
            categoryView.setText(categoria);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the shared list in place. An empty query restores TelaPlay.allChannels. Otherwise a
     * channel is kept only when its trimmed, lowercased category equals the trimmed, lowercased
     * query exactly: "Sports " matches " SPORTS". Each match triggers a full data change, and any
     * exception is swallowed.
     */
    public void filterChannels(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault()).trim();
            channels.clear();
            // With no match the list stays empty and listSize keeps its earlier value.
            if (charText.length() == 0) {
                this.notifyItemRangeRemoved(0, channels.size());
                channels.addAll(TelaPlay.allChannels);
                notifyItemRangeInserted(0, channels.size());
                this.notifyDataSetChanged();
            } else {
                for (Channel channel : TelaPlay.allChannels) {

                    String category = channel.getCategory();
                    category = category.trim();
                    if (category.toLowerCase(Locale.getDefault()).equals(charText.trim())) {
                        changed = true;

                        this.notifyItemRangeRemoved(0, channels.size());
                        channels.add(channel);
                        notifyItemRangeInserted(0, channels.size());
                        this.listSize = channels.size();
                        this.notifyDataSetChanged();

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void updateDateTime() {
        // Builds the current offset time and date for the EPG comparisons. Example: gmtOffset
        // "+0300" becomes "+03:00" and selects zone "GMT+03:00". With no offset the device zone is
        // used, but gmtString keeps its last value for the date.
        final Calendar cal = Calendar.getInstance();
        timeFormat = new SimpleDateFormat("HHmmss");

        if (!gmtOffset.equals("")) {
            // The offset must be at least three characters long, or substring throws.
            gmtString = gmtOffset.substring(0, 3) + ":" + gmtOffset.substring(3);

            Log.e("gmtcalcu", "GMT" + gmtString);
            TimeZone gmtTime = TimeZone.getTimeZone("GMT" + gmtString);
            timeFormat.setTimeZone(gmtTime);
        }

        timeString = timeFormat.format(cal.getTime());
        todayDate = TimeUtils.getDateForOffset(gmtString).replaceAll("/", "");

        dateTimeKey = todayDate + timeString;
        // Throws NumberFormatException when the date text holds anything but digits; the
        // DateTimeUpdater caller catches it.
        currentDateTime = Long.parseLong(dateTimeKey);

        Log.e("datetime", String.valueOf(currentDateTime));
    }

    @SuppressLint("SimpleDateFormat")
    public String currentTime() {
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

        String timeString1 = timeFormat.format(cal.getTime());
        return timeString1;
    }

    /**
     * Flips only the in-memory flag; onCreateViewHolder reloads it from the "gridlist" preference,
     * so the flipped value is replaced when the next holder is created.
     */
    public boolean toggleGridMode() {
        gridMode = !gridMode;
        return gridMode;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? VIEW_TYPE_LIST : VIEW_TYPE_GRID;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The default true selects item_row_branco, and false selects item_row_branco_grid. Every
        // holder created also resets gridMode from the stored value.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("gridlist", Context.MODE_PRIVATE);
        gridMode = sharedPreferences.getBoolean("gridlist", true);
        ChannelViewHolder holder;
        if (gridMode==true) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_branco, parent, false);

            holder = new ChannelViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_branco_grid, parent, false);
            holder = new ChannelViewHolder(view);
        }
        Log.e("listagrid", String.valueOf(gridMode));
        return holder;
    }

    /**
     * Inner class so that its click handler can reach the adapter's list, context and
     * selectedChannel.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView logoView;
        private final TextView nameView;

        private final TextView categoryView;
        private final TextView optionView;
        private final TextView programView;

        private final ProgressBar progressBar;



        public ChannelViewHolder(View itemView) {

            super(itemView);
            logoView = itemView.findViewById(R.id.logo);
            nameView = itemView.findViewById(R.id.name);
            optionView = itemView.findViewById(R.id.txtopt);

            categoryView = itemView.findViewById(R.id.txcateg);
            programView = itemView.findViewById(R.id.pname);

            progressBar = itemView.findViewById(R.id.pbepg);

            // The whole row is clickable; the options text view has its own listener set in each
            // bind.
            itemView.setOnClickListener(this);




        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition returns -1 (NO_POSITION) while the item is being removed or laid
            // out again; such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectedChannel = channels.get(position);

            // The context must be the TelaPlay activity; any other context throws
            // ClassCastException here.
            TelaPlay callerActivity = (TelaPlay) context;
            callerActivity.playChannel(context, selectedChannel);
        }


    }

    @SuppressLint("StaticFieldLeak")
    public class EpgFetchTask extends AsyncTask<String, Void, Void> {
        Integer channelPosition = 30;
        Integer previousPosition = 31;
        String epgName = "";
        String foundChannelName = "";
        int completed = 0;


        @Override
        protected Void doInBackground(String... params) {


            try {
                // params[1] is the row position; a value that is not a number throws and is caught
                // below, leaving the default.
                channelPosition = Integer.parseInt(params[1]);
                boolean updateInfo = findEpgForChannel(params[0], params[2], channelPosition, params[3]);

                if (updateInfo) {
                    // Set only when a program on air was found.
                    foundChannelName = params[0];
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);

            try {
                previousPosition = channelPosition;
                epgName = foundChannelName;
                completed = 1;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // Rebinding makes onBindViewHolder read the newly saved preferences; if the list
                // changed meanwhile, the position may now hold another channel.
                notifyItemChanged(channelPosition);
                activeFetches = activeFetches - 1;
            } catch (Exception e) {

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(appController.TAG, "executing: " + activeFetches);
            activeFetches = activeFetches + 1;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DateTimeUpdater extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            // Looper.prepare throws if called twice on one thread, so it runs only when the thread
            // has no looper yet; the main thread already has one.
            if (Looper.myLooper() == null) {
                // create a message queue
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            try {
                updateDateTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);

        }

    }



}
