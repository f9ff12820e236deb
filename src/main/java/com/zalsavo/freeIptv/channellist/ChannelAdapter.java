/*
 * Binds a list of channels to rows and adds a guide line with a progress bar to each row. getView
 * reads the row's saved programme from a SharedPreferences file named after the normalized channel
 * name. It then runs refreshTime on the same thread to build the current date-and-time key, and
 * derives the progress from the stored start and end. When the stored date differs from today's
 * key, or the show is out of range, getView starts an EpgLoadTask; its matchEpgChannel searches
 * EpgManager's channels and programmes and writes the result back to that file for a later bind.
 * Fields such as gmtOffset, currentHms, epgData and currentTime are shared scratch values that
 * each bind overwrites. filter narrows items from the allItems copy, and the row menu reaches
 * parental locking and favourites through ChannelClickListener.
 */
package com.zalsavo.freeIptv.channellist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.data.model.Channel;
import com.zalsavo.freeIptv.epgXml.EpgManager;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.storage.ListActions;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ChannelAdapter extends BaseAdapter {

    /**
     * The activity given to the constructor. It is package-visible so that ChannelClickListener
     * and ChannelMenuListener can use it for menus, toasts, prefs and intents.
     */
    Context context;
    private LayoutInflater inflater = null;
    FavoritesDatabase favDb;
    String epgName = "";
    String epgProgram = "";
    Long epgStart = 0l;
    Long epgEnd = 0l;
    /**
     * The row's stored offset text, such as "+0300". getView sets it just before refreshTime reads
     * it; an empty value means the device time zone is used.
     */
    String gmtOffset = "";
    String gmtString;
    String currentHms = "";
    /**
     * With lastPosition, holds the display name and position of the row whose lookup started last.
     * The progress and no-entry branches of getView start a new lookup only when both differ from
     * the row being bound.
     */
    String lastChannelKey = "";
    /**
     * The offset written as "+03:00", built by refreshTime from gmtOffset. It keeps its last value
     * when a row has no offset, and it is what TimeUtils.getDateForOffset receives.
     */
    @SuppressLint("SimpleDateFormat")
    String gmtTime = "";
    /**
     * matchEpgChannel sets this from the matched guide channel. The offset saved with a programme
     * comes from the programme itself, through a local variable of the same name.
     */
    String epgGmt = "";
    private static long last12Hours;
    int rowIndex = 0;

    /**
     * Holds a row's child views. They are found once when the row is inflated and kept as the
     * row's tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        ImageView logo;
        TextView name;
        TextView options;
        TextView category;
        private TextView programName;
        private ProgressBar progressBar;
        private LinearLayout adLayout;
    }

    String channelId = "";
    String channelName;
    String streamUrl;
    Long startTimeStamp = 0L;
    Long endTimeStamp = 0L;
    int lastPosition;
    /**
     * Rebuilt on every refreshTime call with the pattern HHmmss, and given the row's zone when an
     * offset is set.
     */
    private SimpleDateFormat timeFormat;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private AdView adView;
    /**
     * The last convertView and parent that getView received; cachedView is replaced by the
     * inflated view when convertView was null. updateProgramName rebinds using these two values.
     */
    private View cachedView;
    private ViewGroup cachedParent;
    /**
     * The Universal Image Loader singleton; getView configures it when the first row is inflated.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private int selectedPosition = -1;
    private int highlightPosition = -1;
    private String sourceTag;
    private String epgKey;
    private String epgTag;
    /**
     * The date-key digits followed by the HHmmss digits, as one number. It is compared numerically
     * with programme start and stop values, so those values need the same digit layout.
     */
    private Long currentTime;
    /**
     * Today's date key for the row's offset, with slashes removed. It is saved with each lookup
     * and compared with the stored value to decide whether to reload.
     */
    private String epgData = "";
    private Dialog passDialog;
    private EditText passInput;
    /**
     * The list that is shown. It is the caller's own list object, so filter clears and refills the
     * caller's list in place.
     */
    private List<Channel> items;

    /**
     * A copy taken in the constructor, which filter rebuilds from. Channels added to the caller's
     * list afterwards are not in it.
     */
    private ArrayList<Channel> allItems;

    public ChannelAdapter(Activity activity, List<Channel> channels) {
        context = activity;
        this.items = channels;
        this.inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.allItems = new ArrayList<>();
        allItems.clear();
        allItems.addAll(channels);
    }

    ListActions favorites = new ListActions();
    private Long nowHms = 0L;
    private int epgIndex = 0;
    /**
     * The percent of the current show already elapsed, recomputed on each bind. A value below 0 or
     * above 100 marks a show that has not started or has already ended.
     */
    private Float progressPercent = 0.0f;
    private String epgChannel = "";

    /**
     * Returns the whole minutes from start to end, where both are HHmmss numbers; the seconds are
     * ignored. For example, 93000 and 104500 become "09:30" and "10:45", giving 75.
     */
    private Long diffMinutes(Long start, Long end) {

        Date d1 = null;
        Date d2 = null;
        Long diff = 0L;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        // As a Long leading zeros are lost, so zeros are put back up to 6 digits (4500 becomes
        // "004500", 00:45).
        String time0 = String.format(Locale.US, "%06d", start);
        String time1 = String.format(Locale.US, "%06d", end);
        // Cutting two characters drops the seconds. validateTime0 holds the end and validateTime1
        // holds the start.
        String validateTime0 = time1.substring(0, time1.length() - 2).trim();
        String validateTime1 = time0.substring(0, time0.length() - 2).trim();

        String ajusta1Val1 = validateTime1.replaceAll(" ", "").substring(0, 1).toLowerCase();
        if (validateTime1.length() == 3 && Integer.valueOf(ajusta1Val1) < 10) {
            validateTime1 = "0" + validateTime1;
        }
        String ajusta1Val0 = validateTime0.replaceAll(" ", "").substring(0, 1).toLowerCase();
        if (validateTime0.length() == 3 && Integer.valueOf(ajusta1Val0) < 10) {
            validateTime0 = "0" + validateTime0;
        }
        String result0 = validateTime1.substring(0, 2) + ":" + validateTime1.substring(2, validateTime1.length());
        String result1 = validateTime0.substring(0, 2) + ":" + validateTime0.substring(2, validateTime0.length());

        Log.e("timrest", result0 + " " + result1 + " " + epgName);

        // There is no day wrap here. An end earlier than the start gives a negative count: 233000
        // to 3000 gives −1380. getView adds 1440 itself when the end's date is later than today's.
        try {
            d2 = format.parse(result0);
            d1 = format.parse(result1);

            //in milliseconds
            diff = d1.getTime() - d2.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse failure leaves diff at 0, so 0 minutes is returned.
        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    /**
     * Same minute difference as diffMinutes, but the inputs are already 6-character HHmmss strings
     * and the result is returned as text. "093000" and "104500" give "75". An end earlier than the
     * start is on the next day: "233000" and "003000" give "60". A parse failure gives "0".
     */
    @SuppressLint("SimpleDateFormat")
    private String diffMinutesText(String hms1, String hms2) {

        Date d1 = null;
        Date d2 = null;
        Long diff = 0l;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // The hour is taken from the first two characters and the seconds are cut, so "093059"
        // counts as 09:30. The inputs need to be 6-digit strings.
        String validateTime0 = hms1.substring(0, hms1.length() - 2);
        validateTime0 = validateTime0.trim();
        String validateTime1 = hms2.substring(0, hms2.length() - 2);
        validateTime1 = validateTime1.trim();

        String result0 = validateTime0.substring(0, 2) + ":" + validateTime0.substring(2, validateTime0.length());
        String result1 = validateTime1.substring(0, 2) + ":" + validateTime1.substring(2, validateTime1.length());

        Log.e("timeepg", result0 + " " + result1 + " " + epgName);

        try {
            d2 = format.parse(result0);
            d1 = format.parse(result1);

            //in milliseconds
            diff = d1.getTime() - d2.getTime();
            if (diff < 0) diff += TimeUnit.DAYS.toMillis(1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(diff));
    }

    /**
     * params[0] is the channel name to look up and params[1] is the list position as a decimal
     * string; params[2] to [4] are the row's URL, current time and date key. A non-numeric
     * position throws before the lookup, so nothing is looked up or saved.
     */
    @SuppressLint("StaticFieldLeak")
    public class EpgLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Set to the parsed row position, then to null when the lookup saved no programme. It
         * stays 30 if the position fails to parse.
         */
        Integer result = 30;
        Integer fallback = 31;

        @Override
        protected Void doInBackground(final String... params) {

            // Looper.prepare runs only when this thread has no Looper yet, because preparing a
            // second one on the same thread throws.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            try {
                result = Integer.parseInt(params[1]);

                // matchEpgChannel does both the search and the prefs write on this worker thread.
                // Nothing is posted back, so a row shows the result when it is next bound.
                Boolean matched = matchEpgChannel(params[0], params[2], Long.valueOf(params[3]), params[4]);

                if (!matched) {
                    result = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class EpgRefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            try {
                refreshTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Writes one programme per channel into a prefs file named by channelKey. "nomeepg" stores the
     * key itself, and getView checks it to accept the entry for its row. apply writes
     * asynchronously, so a read right after can still see the old values.
     */
    private void saveEpgPrefs(String channelKey, String programName, Long start, Long end, String gmt, String epgData) {
        SharedPreferences sharedPreferences1 = context.getSharedPreferences(channelKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences1.edit();
        editor.putString("nomeepg", channelKey);
        editor.putString("nomeprogram", programName);
        editor.putLong("startepg", start);
        editor.putLong("endepg", end);
        editor.putString("gmtepg", gmt);
        editor.putString("epgdata", epgData);
        editor.apply();
    }

    /**
     * Asks for the parental password before unlisting a channel. The stored password is read once
     * when the dialog opens, and each call builds a new dialog into passDialog and passInput.
     */
    private void showPasswordDialog(String channelKey) {
        final SharedPreferences sharedPreferences1 = context.getSharedPreferences("parental-pass", context.MODE_PRIVATE);
        final String storedPassword = sharedPreferences1.getString("parental-ativado", "parental-sempass");

        passDialog = new Dialog(context);
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.custom_check_pass);

        passInput = passDialog.findViewById(R.id.edtedt);
        FloatingActionButton fab = passDialog.findViewById(R.id.fabok);

        fab.setOnClickListener(v -> {
            String enteredPassword = passInput.getText().toString().trim();
            // An empty entry gets an error, but it still goes on to the comparison below.
            if (enteredPassword.isEmpty()) {
                passInput.setError(context.getString(R.string.vererro));
            }

            // On a match the entry becomes "***", which no longer equals the key. addToParental
            // then treats the channel as unlisted, and the next call adds it again.
            if (enteredPassword.equals(storedPassword)) {
                if (passDialog.isShowing()) passDialog.dismiss();
                Toast.makeText(context, R.string.canal_remov, Toast.LENGTH_SHORT).show();
                SharedPreferences sharedPreferences = context.getSharedPreferences("parental", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(channelKey, "***");
                editor.apply();
            } else {
                passInput.setError(context.getString(R.string.errorpass));
                Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });
        passDialog.show();
    }

    /**
     * Toggles a channel in the "parental" prefs. A missing entry is stored as key→key, which adds
     * the channel. An entry equal to the key means the channel is listed, and removing it needs
     * the password.
     */
    final void addToParental(String channelKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("parental", context.MODE_PRIVATE);
        String parentalEntry = sharedPreferences.getString(channelKey, "none");
        final SharedPreferences sharedPreferences1 = context.getSharedPreferences("parental-pass", context.MODE_PRIVATE);
        final String storedPassword = sharedPreferences1.getString("parental-ativado", "parental-sempass");

        if (parentalEntry.equals(channelKey)) {
            // "parental-sempass" is the default returned when no password is stored. With no
            // password set, removal only shows a toast and the entry stays.
            if (!storedPassword.equals("parental-sempass")) {
                showPasswordDialog(channelKey);
            } else {
                Toast.makeText(context, R.string.verifique, Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(channelKey, channelKey);
            editor.apply();
            Toast.makeText(context, R.string.canal_add, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the guide channel and the programme airing at currentTime, then saves it under the
     * normalized name. streamUrl, currentTime and epgData are the row's own, taken when it was
     * bound. Returns false for URLs containing ".mp4", with nothing saved.
     */
    private boolean matchEpgChannel(final String channelName, final String streamUrl, final Long currentTime, final String epgData) {
        if (!streamUrl.contains(".mp4")) {
            // Only the part before the first "-" is used, uppercased so stripQualityTag's tags
            // match. For example, "Sport One HD - Live" becomes "SPORT ONE HD", then "SPORT ONE ",
            // then cleanName "sportone".
            String withoutTitle = org.apache.commons.lang3.StringUtils.substringBefore(channelName, "-").toUpperCase().trim();
            String cleanName = stripQualityTag(withoutTitle);
            cleanName = cleanName.toLowerCase().replaceAll(" ", "").trim();

            int tid = -1, index;
            Log.e("idposititulo", cleanName);

            // This is the same normalization getView uses for its key, so the saved entry lands in
            // the file that row reads.
            String channelKey = channelName.toLowerCase().replaceAll("[ /]", "").trim();

            for (index = 0; index < EpgManager.channels.size(); index++) {

                String dadosPosiTitulo = EpgManager.channels.get(index).getId().replaceAll(" ", "")
                        .toLowerCase().trim();

                if (dadosPosiTitulo.startsWith("tc")) {
                    dadosPosiTitulo = dadosPosiTitulo.replaceFirst("tc", "telecine");
                }

                String resultPositivo = "";
                try {
                    resultPositivo = dadosPosiTitulo.substring(0, 1);
                } catch (Exception e) {
                }
                // Everything from the first dot is dropped, so the id "Sport One.uk" compares as
                // "sportone" and matches the example. An empty id leaves resultPositivo as "",
                // which every name starts with, so the equality test alone decides.
                String dadosPosiTitulo1 = org.apache.commons.lang3.StringUtils.substringBefore(dadosPosiTitulo, ".");

                if (cleanName.startsWith(resultPositivo) && cleanName.equals(dadosPosiTitulo1)) {
                    Log.e("tidposi", cleanName + " " + dadosPosiTitulo1);

                    tid = index;
                    break;
                }
            }
            // no exact match: try a partial match on the display name
            if (tid == -1) {
                for (index = 0; index < EpgManager.channels.size(); index++) {

                    // The display name is normalized like cleanName. The test is contains, so the
                    // first non-empty name found inside cleanName wins.
                    String dadosPosiTitulo = EpgManager.channels.get(index).getDisplayName().replaceAll(" ", "")
                            .toLowerCase().trim();

                    if (dadosPosiTitulo.startsWith("tc")) {
                        dadosPosiTitulo = dadosPosiTitulo.replaceFirst("tc", "telecine");
                    }

                    String resultPositivo = "";
                    try {
                        resultPositivo = dadosPosiTitulo.substring(0, 1);
                    } catch (Exception e) {
                    }
                    String dadosPosiTitulo1 = org.apache.commons.lang3.StringUtils.substringBefore(dadosPosiTitulo, ".");

                    // The empty check is needed because contains("") is true, so an empty display
                    // name would otherwise match every channel.
                    if (!dadosPosiTitulo1.isEmpty() && cleanName.startsWith(resultPositivo) && cleanName.contains(dadosPosiTitulo1)) {
                        Log.e("tidposi", cleanName + " " + dadosPosiTitulo1);

                        tid = index;
                        break;
                    }
                }
            }

            if (tid == -1) {
                Log.e("nadaencontrado", "nada");
                return false;
            }

            // The matched id is used with its spaces kept, and only lowercased, for the
            // containment test against programme channel ids.
            String tvgId = String.valueOf(EpgManager.channels.get(tid).getId());

            epgGmt = String.valueOf(EpgManager.channels.get(tid).getGmtOffset().toLowerCase().replaceAll(" ", ""));
            int nn;
            int idResult = -1;
            // Programmes are scanned in list order, and the first one on this channel with start ≤
            // currentTime ≤ stop wins. Both ends are inclusive, so when one show's stop equals the
            // next show's start, the one listed first is chosen.
            for (nn = 0; nn < EpgManager.programs.size(); nn++) {

                String programChannelId = EpgManager.programs.get(nn).getChannelId();
                programChannelId = programChannelId.toLowerCase();
                Long start = EpgManager.programs.get(nn).getStart();
                Long end = EpgManager.programs.get(nn).getStop();

                if (programChannelId.contains(tvgId.toLowerCase()) && (currentTime <= end)
                        && (currentTime >= start)) {
                    idResult = nn;
                    break;
                }
            }

            if (idResult != -1) {
                String nameProgram = EpgManager.programs.get(idResult).getTitle();
                EpgManager.programs.get(idResult).getDescription();
                Long epgStart = EpgManager.programs.get(idResult).getStart();
                Long epgEnd = EpgManager.programs.get(idResult).getStop();
                String epgGmt = EpgManager.programs.get(idResult).getGmtOffset();

                saveEpgPrefs(channelKey, nameProgram, epgStart, epgEnd, epgGmt, epgData);
                return true;
            }

            // With no current programme, an empty entry is saved with today's date key. getView
            // then hides the name, and its date test starts no new lookup until the key changes.
            saveEpgPrefs(channelKey, "", 0L, 0l, "+0000", epgData);
            return false;
        }

        // A URL containing ".mp4" gets no guide lookup and returns false at once.
        return false;
    }

    /**
     * Parses the last two characters as a day of the month and returns that day plus one. For
     * example, a key ending in "15" gives "16". A non-numeric ending throws NumberFormatException.
     */
    private String extractDay(String str) {
        int atoi = Integer.parseInt(str.substring(str.length() - 2));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, atoi);
        return String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
    }

    /**
     * Fills currentHms, epgData, epgKey and currentTime from the device clock, shifted by the
     * row's gmtOffset. getView sets gmtOffset just before this call and reads these fields right
     * after it.
     */
    public void refreshTime() {
        Calendar calendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat("HHmmss");

        if (!this.gmtOffset.equals("")) {
            // "+0300" splits into "+03" and "00", giving gmtTime "+03:00" and the zone
            // "GMT+03:00". The "+0000" saved for rows with no programme gives "GMT+00:00".
            String offsetHours = this.gmtOffset.substring(0, 3);
            this.gmtTime = offsetHours + ":" + this.gmtOffset.substring(3, this.gmtOffset.length());

            Log.e("gmtcalcu", "GMT" + gmtTime);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT" + gmtTime));
        }

        currentHms = timeFormat.format(calendar.getTime());

        // The date text for the offset with its slashes removed. It is the date part of the key
        // and the value saved with each lookup.
        this.epgData = TimeUtils.getDateForOffset(gmtTime).replaceAll("/", "");

        String dateTimeEpg = epgData + currentHms;
        Log.e("datetime", dateTimeEpg);

        epgKey = dateTimeEpg;

        // The date digits and the six time digits are joined, so a time of 14:30:00 adds "143000"
        // to the end of the date digits.
        currentTime = Long.parseLong(epgKey);
    }

    /**
     * Shows or hides a program name on the row at position. It rebinds that position through
     * getView using the last cached view and parent, which also overwrites the shared time fields.
     */
    public void updateProgramName(int position, String programName, String currentChannelName) {

        View convertView = getView(position, cachedView, cachedParent);
        TextView programNameTextView = convertView.findViewById(R.id.pname);

        if (convertView == null) {
            programNameTextView.setVisibility(View.GONE);
            programNameTextView.setText("");
            return;
        }

        // The part of channelId before the first dot has to be contained in the normalized current
        // name. An empty channelId is contained in every name.
        String cleanChannelId = org.apache.commons.lang3.StringUtils.substringBefore(channelId, ".");
        currentChannelName = currentChannelName.replaceAll(" ", "").toLowerCase();

        Log.e("novocanal", currentChannelName + " " + cleanChannelId.replaceAll(" ", "").toLowerCase());

        if (!programName.equals("") && currentChannelName.contains(cleanChannelId.toLowerCase())) {
            programNameTextView.setVisibility(View.VISIBLE);
            programNameTextView.setText(programName);

        } else {
            programNameTextView.setVisibility(View.GONE);
            programNameTextView.setText("");

        }

    }

    /**
     * Rebuilds items from allItems. Empty text restores every channel. Otherwise a channel is kept
     * when its name or category contains the text, compared in lowercase using the default locale.
     */
    public void filter(String searchText) {
        String loweredText = searchText.toLowerCase(Locale.getDefault());
        items.clear();

        if (loweredText.length() == 0) {
            if (loweredText.equals("")) {
                items.addAll(allItems);
            }
        } else {
            for (Channel p : allItems) {
                if (p.getName().toLowerCase(Locale.getDefault()).contains(loweredText) || p.getCategory().toLowerCase(Locale.getDefault()).contains(loweredText)) {
                    items.add(p);
                }
            }
        }
        // Redraws the list; because getItemId returns the position, the ids shift after every
        // filter.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recorded for updateProgramName. When convertView is null, cachedView is replaced below
        // by the newly inflated row, which is the view returned.
        cachedView = convertView;
        cachedParent = parent;

        ViewHolder holder;

        // A new row is inflated only when there is no view to recycle, so the loader config, the
        // holder lookups and the shared favorites objects are set up here.
        if (convertView == null) {// initialize lazyloader
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .diskCacheSize(52428800)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

            // Universal Image Loader keeps its first configuration and ignores later init calls.
            // That configuration uses a 50 MiB disk cache (52428800 bytes) and LIFO order, so the
            // newest requests, for rows just scrolled into view, load first.
            imageLoader.init(config);
            cachedView = inflater.inflate(R.layout.item_row_branco, parent, false);

            holder = new ViewHolder();

            holder.logo = cachedView.findViewById(R.id.logo);
            holder.name = cachedView.findViewById(R.id.name);
            holder.options = cachedView.findViewById(R.id.txtopt);
            holder.category = cachedView.findViewById(R.id.txcateg);
            holder.programName = cachedView.findViewById(R.id.pname);
            holder.adLayout = cachedView.findViewById(R.id.llad);
            holder.progressBar = cachedView.findViewById(R.id.pbepg);
            // The menu listener reads favorites and favDb from the adapter, so these instances
            // are shared by every row and replaced on each inflation.
            favorites = new ListActions();
            favDb = new FavoritesDatabase(context);

            cachedView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row's values are read from items at this position. channelName and streamUrl are
        // also written to shared fields that the next bind overwrites.
        Channel relModel = items.get(position);
        channelName = relModel.getName();
        String channelLogo = relModel.getLogo();
        streamUrl = relModel.getUrl();
        String channelCategory = relModel.getCategory();
        final String clickName = relModel.getName();
        final String clickLogo = relModel.getLogo();
        final String clickStreamUrl = relModel.getUrl();
        final String clickCategory = relModel.getCategory();

        // This key names the prefs file that holds the row's guide entry, normalized the same way
        // as in matchEpgChannel.
        String channelKey = channelName.replaceAll("[ /]", "").toLowerCase().trim();

        String startValue = "";
        String endValue = "";
        String storedEpgData = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(channelKey, Context.MODE_PRIVATE);

            // gmtOffset has to be set before the refresh below, so that refreshTime computes the
            // time and date key in this channel's zone.
            this.epgName = sharedPreferences.getString("nomeepg", "");
            this.epgProgram = sharedPreferences.getString("nomeprogram", "");
            this.gmtOffset = sharedPreferences.getString("gmtepg", "");
            storedEpgData = sharedPreferences.getString("epgdata", "");

            try {
                // A direct call, so refreshTime runs right here and fills currentHms, epgData and
                // currentTime for this row.
                new EpgRefreshTask().doInBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }

            epgStart = sharedPreferences.getLong("startepg", 0l);
            epgEnd = sharedPreferences.getLong("endepg", 0l);

            String gmtStart = String.valueOf(epgStart);
            String gmtEnd = String.valueOf(epgEnd);
            // The last six digits are the HHmmss part of each stored value. With no entry both
            // values are 0, the substring throws, and the catch below skips the rest of the
            // progress calculation.
            startValue = gmtStart.substring(gmtStart.length() - 6);
            endValue = gmtEnd.substring(gmtEnd.length() - 6);

            // pxMinutes is the percent per minute of the show. A 60-minute show gives 100 / 60 ≈
            // 1.667.
            final String result = diffMinutesText(startValue, endValue);
            final Float pxMinutes = Float.valueOf(100.0f / Float.parseFloat(result));

            final String endHms = String.valueOf(epgEnd).substring(String.valueOf(epgEnd).length() - 6);

            Log.e("valrest", currentHms + " " + endHms);
            // epgEnd is overwritten with its HHmmss part only, and that value is what the later
            // logs print.
            nowHms = Long.parseLong(currentHms);
            epgEnd = Long.parseLong(endHms);
            // Minutes left until the end. progressPercent is 100 minus minutes left times
            // pxMinutes. Example: a 60-minute show with 15 minutes left gives 100 − 15 × 1.667 =
            // 75. An end on a later date than now is on the next day, so that day is added.
            final Long minutes = diffMinutes(nowHms, epgEnd) + (Long.parseLong(gmtEnd) / 1000000 > currentTime / 1000000 ? 1440 : 0);

            //percentual encerremendo
            progressPercent = 100.0f - (Integer.parseInt(String.valueOf(minutes)) * pxMinutes);

            Log.e("minutos", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This row's time and date key, handed to its lookups as their own copies.
        final String lookupTime = String.valueOf(currentTime), lookupDate = this.epgData;

        final TextView clickOpt = holder.options;
        final TextView pname = holder.programName;
        final ProgressBar progress = holder.progressBar;

        // The listener gets this row's own name, logo, URL and category, so a recycled view's menu
        // acts on the channel last bound to it.
        clickOpt.setOnClickListener(new ChannelClickListener(this, clickOpt, clickName, clickLogo, clickStreamUrl, clickCategory));

        String initial = "";
        try {
            // The first letter of the name, with spaces removed, is used for the placeholder
            // image. An empty name leaves it "".
            initial = String.valueOf(channelName.replaceAll(" ", "").substring(0, 1));
        } catch (Exception e) {
        }

        final int color = c.a.a.d.a.c.a();
        final c.a.a.c_2 drawable = c.a.a.c_2.a().f().a(4).a().e().c(initial, color);

        // drawable serves as the loading, empty-URL and failure image when the logo is shown again
        // through the image loader below.
        final String logoUrl = channelLogo;

        // Picasso loads the logo, or a fixed default image when the logo is empty. Only on success
        // is the same URL displayed again through Universal Image Loader with the cached options.
        // onError leaves the ImageView unchanged.
        com.squareup.picasso.Picasso.with(context)
                .load(logoUrl.isEmpty() ? "https://cdn.example/cloud/IPTV/zx.png" : logoUrl)
                .into(holder.logo, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // displayOptions is a shared field, rebuilt on each successful load with
                        // this row's placeholder.
                        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                .showImageOnLoading(drawable)
                                .showImageForEmptyUri(drawable)
                                .showImageOnFail(drawable)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();

                        try {
                            // If this display throws, the default image is tried with the same
                            // options.
                            imageLoader.displayImage(logoUrl, holder.logo, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(), null);
                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                imageLoader.displayImage("https://cdn.example/cloud/IPTV/zx.png", holder.logo, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(), null);
                            } catch (Exception exception) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });

        // A URL containing ".mp4" skips the guide section and gets the hidden state in the final
        // else branch.
        if (!relModel.getUrl().contains(".mp4")) {

            Log.e("nomeepg", epgName);
            Log.e("nomeprogramepg", epgProgram);
            Log.e("startepg", String.valueOf(epgStart));
            Log.e("endepg", String.valueOf(epgEnd));
            Log.e("sstartend", String.valueOf(startValue + " " + endValue + " " + epgName));
            Log.e("nameepg", channelKey + " " + epgName + " " + storedEpgData + " " + this.epgData);
            Log.e("datas", epgName + " " + epgProgram + " " + epgStart + " " + epgEnd);

            // reload the EPG entry when the stored date is outdated
            if (!storedEpgData.equals(this.epgData)
                    && lastPosition != position
                    && !lastChannelKey.equals(channelName)
                    || !String.valueOf(this.epgData).equals(storedEpgData)) {
                // && binds tighter than ||, so the last clause alone decides. A lookup starts
                // whenever the stored date differs from today's key, whatever the position. The
                // lookup gets this row's name, URL, time and date key as its own values.
                lastChannelKey = channelName;
                lastPosition = position;
                // The new thread only calls execute. The lookup itself runs in doInBackground on
                // the AsyncTask executor.
                final Thread epgThread = new Thread(() -> {

                    new EpgLoadTask().execute(clickName, String.valueOf(position), clickStreamUrl, lookupTime, lookupDate);
                });

                epgThread.start();
            }

            // The stored "nomeepg" is the key that saveEpgPrefs wrote, so an equal value means the
            // entry belongs to this channel.
            if (channelKey.equals(this.epgName) && !this.epgProgram.equals("")) {
                pname.setVisibility(View.VISIBLE);
                pname.setText(epgProgram);

                try {
                    progress.setIndeterminate(false);
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(Math.round(progressPercent));

                    // Below 0, more minutes are left than the show lasts, so the show has not
                    // started yet. For example, a 60-minute show starting in 15 minutes gives 100
                    // − 75 × 1.667 = −25. The name is hidden, the bar spins, and a new lookup is
                    // requested.
                    if (Math.round(progressPercent) < 0) {
                        progress.setIndeterminate(true);
                        progress.setVisibility(View.VISIBLE);
                        pname.setVisibility(View.INVISIBLE);
                        progress.setProgress(1);

                        if (lastPosition != position
                                && !lastChannelKey.equals(channelName)) {
                            lastChannelKey = channelName;
                            lastPosition = position;
                            final Thread epgThread = new Thread(() -> {

                                new EpgLoadTask().execute(clickName, String.valueOf(position), clickStreamUrl, lookupTime, lookupDate);
                            });

                            epgThread.start();
                        }

                    }

                    // Above 100, the end has passed. For example, 10 minutes after the end gives
                    // 100 + 10 × 1.667 ≈ 117, so a newer programme is looked up.
                    if (Math.round(progressPercent) > 100) {
                        progress.setIndeterminate(true);
                        progress.setVisibility(View.VISIBLE);
                        pname.setVisibility(View.INVISIBLE);
                        progress.setProgress(1);
                        if (lastPosition != position
                                && !lastChannelKey.equals(channelName)) {
                            lastChannelKey = channelName;
                            lastPosition = position;
                            final Thread epgThread = new Thread(() -> {

                                new EpgLoadTask().execute(clickName, String.valueOf(position), clickStreamUrl, lookupTime, lookupDate);
                            });

                            epgThread.start();
                        }

                    }

                    Log.e("porcent", String.valueOf(progressPercent));
                } catch (Exception e) {
                    e.printStackTrace();
                    progress.setIndeterminate(false);
                    progress.setVisibility(View.INVISIBLE);
                    progress.setProgress(2);
                }

                Log.e("nomeepg", epgName);

            } else {
                pname.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.INVISIBLE);
                progress.setProgress(0);
                progress.setIndeterminate(false);
                // There is no entry for this channel, so the shared program text is cleared and a
                // lookup is requested unless this row was the last one looked up.
                this.epgProgram = "";
                if (lastPosition != position
                        && !lastChannelKey.equals(channelName)) {
                    lastChannelKey = channelName;
                    lastPosition = position;
                    final Thread epgThread = new Thread(() -> {

                        new EpgLoadTask().execute(clickName, String.valueOf(position), clickStreamUrl, lookupTime, lookupDate);
                    });

                    epgThread.start();
                }
            }

        } else {
            pname.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);
            progress.setIndeterminate(false);
            progress.setProgress(0);
            this.epgProgram = "";
        }

        // channel name and category
        holder.name.setText(clickName);
        holder.category.setText(channelCategory);

        // Either the recycled convertView or the view inflated above.
        return cachedView;

    }

    /**
     * Removes one quality or variant tag from an uppercased name, along with every occurrence of
     * that tag. Only the first matching branch applies, so "SPORT HD H265" loses "HD" and keeps
     * "H265". Lowercase tags are not matched.
     */
    private String stripQualityTag(final String name) {
        String back = name;

        // Numbered and longer forms are tested before their shorter prefixes, so "FHD2" is removed
        // whole rather than leaving "F" or "2" behind.
        if (name.contains("FHD4")) {
            back = name.replaceAll("FHD4", "");
        } else if (name.contains("FHD3")) {
            back = name.replaceAll("FHD3", "");
        } else if (name.contains("FHD2")) {
            back = name.replaceAll("FHD2", "");
        } else if (name.contains("FHD1")) {
            back = name.replaceAll("FHD1", "");
        } else if (name.contains("FHD")) {
            back = name.replaceAll("FHD", "");
        } else if (name.contains("(2)")) {
            back = name.replaceAll("\\(2\\)", "");
        } else if (name.contains("FULL HD")) {
            back = name.replaceAll("FULL HD", "");
        } else if (name.contains("HD4")) {
            back = name.replaceAll("HD4", "");
        } else if (name.contains("HD3")) {
            back = name.replaceAll("HD3", "");
        } else if (name.contains("HD2")) {
            back = name.replaceAll("HD2", "");
        } else if (name.contains("HD1")) {
            back = name.replaceAll("HD1", "");
        } else if (name.contains("HD")) {
            back = name.replaceAll("HD", "");
        } else if (name.contains("PRINCIPAL")) {
            back = name.replaceAll("PRINCIPAL", "");
        } else if (name.contains("SD4")) {
            back = name.replaceAll("SD4", "");
        } else if (name.contains("SD3")) {
            back = name.replaceAll("SD3", "");
        } else if (name.contains("SD2")) {
            back = name.replaceAll("SD2", "");
        } else if (name.contains("SD1")) {
            back = name.replaceAll("SD1", "");
        } else if (name.contains("SD")) {
            back = name.replaceAll("SD", "");
        } else if (name.contains("4K4")) {
            back = name.replaceAll("4K4", "");
        } else if (name.contains("4K3")) {
            back = name.replaceAll("4K3", "");
        } else if (name.contains("4K2")) {
            back = name.replaceAll("4K2", "");
        } else if (name.contains("4K1")) {
            back = name.replaceAll("4K1", "");
        } else if (name.contains("4K")) {
            back = name.replaceAll("4K", "");
        } else if (name.contains("ALT 4")) {
            back = name.replaceAll("ALT 4", "");
        } else if (name.contains("ALT 3")) {
            back = name.replaceAll("ALT 3", "");
        } else if (name.contains("ALT 2")) {
            back = name.replaceAll("ALT 2", "");
        } else if (name.contains("ALT 1")) {
            back = name.replaceAll("ALT 1", "");
        } else if (name.contains("ALT")) {
            back = name.replaceAll("ALT", "");
        } else if (name.contains("ALTERNATIVO")) {
            back = name.replaceAll("ALTERNATIVO", "");
        } else if (name.contains("ALTERNATIVO 1")) {
            back = name.replaceAll("ALTERNATIVO 1", "");
        } else if (name.contains("ALTERNATIVO 2")) {
            back = name.replaceAll("ALTERNATIVO 2", "");
        } else if (name.contains("ALTERNATIVO 3")) {
            back = name.replaceAll("ALTERNATIVO 3", "");
        } else if (name.contains("H265")) {
            back = name.replaceAll("H265", "");
        } else if (name.contains("H264")) {
            back = name.replaceAll("H264", "");
        } else if (name.contains(".")) {
            // Every dot in the name is removed, not only the first one.
            back = name.replaceAll("\\.", "");
        } else if (name.contains("XXX:")) {
            back = name.replaceAll("XXX:", "");
        } else if (name.contains("XX:")) {
            back = name.replaceAll("XX:", "");
        }
        return back;
    }

}
