/*
 * Shows each channel with the program now on air and a progress bar built from cached guide data,
 * and starts a guide lookup for rows whose cache is missing or out of range. getView reads the
 * channel's cache and runs updateDateTime for the current time in the cached offset. It then works
 * out the elapsed percent with minutesBetween and either shows the program or starts an
 * EpgLoadTask on a new thread. The task runs loadEpg, which matches the channel against
 * EpgManager.channels and EpgManager.programs and writes the result through saveEpg, so the
 * program appears on a later bind. toggleParentalChannel and showPasswordDialog use the same
 * "parental" prefs that TelaPlay checks.
 */
package com.zalsavo.freeIptv.channellist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.zalsavo.freeIptv.ImageLoader;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.data.model.Channel;
import com.zalsavo.freeIptv.epgXml.EpgManager;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.storage.ListActions;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for an array of channels. Each row's EPG data is cached in a SharedPreferences file
 * named after the channel's lower-cased name with spaces removed. When that cache is empty or out
 * of range, a background lookup runs. Per-row values are kept in instance fields, not locals, so
 * each bind overwrites what the previous row left. Worker threads and the popup menu also read and
 * write these fields.
 */
public class EpgListAdapter extends BaseAdapter {
    /**
     * The field is static, so every instance shares the inflater set by the latest constructor.
     */
    private static LayoutInflater inflater = null;
    Context context;
    String url;
    SimpleDateFormat timeFormat;
    /**
     * This is shared by every instance and by both minutesBetween overloads, so a failed parse
     * returns the value left by any earlier call.
     */
    private static long diffMillis;
    private ViewGroup parent;
    private View rowView;
    private Channel[] items;
    ListActions favStore;
    FavoritesDatabase favDb;
    /**
     * The holder is kept in the row view's tag, so a recycled row skips the findViewById calls.
     */
    private class ViewHolder
    {
        private ImageView logo;
        private TextView nameView;
        private TextView optionView;

        private TextView categoryView;
        private TextView programView;
        private ProgressBar progressBar;
    }
    private Long nowTime;
    private String title;
    private String group;
    private String lastId;
    private AdView adView;
    private String dateTimeKey;
    private Float percent = 0.0F;
    private Long clockTime = 0L;
    private ViewHolder holder;
    private String epgTitle;
    /**
     * Set together with lastChannel by the lookup threads. getView starts no lookup for a row at
     * this index or for the channel named in lastChannel.
     */
    int position;
    String currentTime = "";
    String channelName = "";
    String epgName = "";
    String programName = "";
    Long startTime = 0L, endTime = 0L;
    String zone = "";
    String lastChannel="";
    @SuppressLint("SimpleDateFormat") String gmtOffset= "";
    String label = "";
    private EditText passInput;
    private LinearLayout container;
    private Dialog passDialog;
    Integer visible;
    int count = 0;
    String categoryKey = "";
    /**
     * stripQualityTags clears and refills this list on every call.
     */
    List<String> qualityTags = new ArrayList<>();
    /**
     * These hold the results of the two searches in loadEpg. -1 means no match was found.
     */
    private int channelIndex = -1;
    private int programIndex = -1;

    public EpgListAdapter() {
    }

    public EpgListAdapter(Context context, Channel[] items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        favStore = new ListActions();
        favDb = new FavoritesDatabase(context);
        epgTitle = "";

    }

    @Override
    public int getCount() {
        // The array is fixed at construction, so the count never changes.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * getView reads this offset from the row's cache just before updateDateTime, which uses it to
     * pick the zone and the date.
     */
    String gmt = "";

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
            // rowView, parent and holder are fields, so resetProgress can call getView again with
            // the last parent.
            rowView = view;
            parent = viewGroup;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.item_row_branco, viewGroup, false);
                holder = new ViewHolder();
                holder.logo = rowView.findViewById(R.id.logo);
                holder.nameView = rowView.findViewById(R.id.name);
                holder.optionView = rowView.findViewById(R.id.txtopt);
                holder.categoryView = rowView.findViewById(R.id.txcateg);
                holder.programView = rowView.findViewById(R.id.pname);
                holder.progressBar = rowView.findViewById(R.id.pbepg);
                rowView.setTag(holder);
            } else {
                holder = (EpgListAdapter.ViewHolder) rowView.getTag();
            }

            final TextView nameView = holder.nameView;
            final TextView categoryView = holder.categoryView;
            final ImageView logo = holder.logo;
            final TextView optionView = holder.optionView;
            final TextView programView = holder.programView;
            final ProgressBar progress = holder.progressBar;



        // channelName and url are fields that every bind overwrites. The lookup lambdas below read
        // item directly, so they get this row's values.
        final Channel item = items[i];
        channelName = item.getName();
        final String logoUrl = item.getLogo();
        url = item.getUrl();
        String category = item.getCategory();

        try {

            Log.e("position", String.valueOf(position));

            // This key must equal channelKey in loadEpg. saveEpg writes under that name and this
            // code reads it back.
            String nomeCanal = channelName.replaceAll("[ /]", "").toLowerCase().trim();

            String startStr = "";
            String endStr = "";
            try {
                // A channel with no cache yet gets an empty prefs file, so every getter returns
                // its default.
                SharedPreferences sp =  context.getSharedPreferences(nomeCanal, Context.MODE_PRIVATE);

                epgName = sp.getString("nomeepg", "");
                programName = sp.getString("nomeprogram", "");
                gmt = sp.getString("gmtepg", "");
                visible = sp.getInt("visible", 1);
                Log.e("visible", String.valueOf(visible));
                try {
                    // Calling doInBackground directly runs updateDateTime synchronously on this
                    // thread. It must come after gmt is read above, because it picks its time zone
                    // from gmt.
                    new TimeUpdateTask().doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stored start and end use the same date-plus-HHmmss layout as nowTime. Cutting
                // the date leaves only HHmmss (for example 143000); an end on the next day gets
                // 24 hours more (010000 becomes 250000), so a program across midnight keeps its
                // length.
                startTime = Long.valueOf(sp.getLong("startepg", 0));
                endTime = Long.valueOf(sp.getLong("endepg", 0));

                // Without a cache, startepg is 0, and "0".substring(8) throws. The catch then sets
                // percent to 0 and skips the rest of the calculation.
                startStr = String.valueOf(startTime).substring(8);

                endStr = String.valueOf(endTime).substring(8);
                // Dividing by 1000000 drops HHmmss and leaves the date part, so a larger quotient
                // means the end falls on a later day.
                if (endTime / 1000000 > startTime / 1000000) endStr = String.valueOf(Long.parseLong(endStr) + 240000);

               // Parsing is lenient, so 25:00 counts as 25 hours. That makes 233000 to 250000 give
               // 90 minutes.
               String valorMinutos =  minutesBetween(startStr, endStr);

                // This is the percentage per minute of program length; a 90-minute program gives
                // about 1.11. A zero length gives Infinity here, not an exception.
                Float taxa = 100 / Float.parseFloat(valorMinutos);


                // Long.parseLong drops leading zeros, so 093000 becomes 93000 and 003000 becomes
                // 3000. minutesBetween(Long, Long) pads the values back.
                clockTime = Long.parseLong(String.valueOf(currentTime).replace(dateKey, ""));

                // Removing dateKey leaves HHmmss when the end falls on the current date key; a
                // program that started on it and ends tomorrow takes the end found above.
                String correta = String.valueOf(startTime).startsWith(dateKey) ? endStr : String.valueOf(endTime).replace(dateKey, "");

                endTime =  Long.parseLong(correta);
                
                // The Long overload is used because parseLong has already dropped the leading
                // zeros, which that overload pads back.
                String minutosDate = minutesBetween(clockTime, endTime);

                // Remaining minutes are scaled into elapsed percent. With 90 minutes total and 30
                // left: 100 - 30 * 1.11 = about 67. The value goes below 0 before the start and
                // above 100 after the end.
                percent = 100 - (Integer.parseInt(minutosDate) * taxa);

                Log.e( "minutos", valorMinutos);

            } catch (Exception nu){
                nu.printStackTrace();
                percent = 0.0F;
            }
            // The lookups below compare with this row's nowTime, not one a later row sets.
            final String agora = String.valueOf(nowTime);

                        // Each bind creates a new listener that carries this row's logo, category,
                        // name and url.
                        optionView.setOnClickListener(new PopupClickListener(EpgListAdapter.this,optionView, logoUrl, category, item.getName(), item.getUrl()));


            // Rows whose URL contains .mp4 get no EPG line or progress bar, and no lookup is
            // started for them.
            if (!item.getUrl().contains(".mp4") ) {
                Log.e("nomeepg", epgName);
                Log.e("nomeprogramepg", programName);
                Log.e("startepg", String.valueOf(startTime));
                Log.e("endepg", String.valueOf(endTime));
                Log.e("sstartend", String.valueOf(startStr+" "+endStr+" "+epgName));
                Log.e("nameepg", nomeCanal+" "+ epgName);



                // saveEpg stores the prefs file name itself as nomeepg, so a match means this
                // channel was looked up. An empty program name means the last lookup found no
                // current program.
                if (nomeCanal.equals(epgName) && !programName.equals("") ) {


                    programView.setVisibility(View.VISIBLE);
                    programView.setText(programName);

                    try {
                        progress.setIndeterminate(false);
                        progress.setVisibility(View.VISIBLE);
                        // ProgressBar clamps the value to its range. Values below 0 or above 100
                        // are handled by the branches below.
                        progress.setProgress(Math.round(percent));

                            // The program is not yet on air by the current clock. The row shows a
                            // spinner and requests a new lookup.
                            if (Math.round(percent) <0){
                                progress.setIndeterminate(true);
                                progress.setVisibility(View.VISIBLE);
                                programView.setVisibility(View.INVISIBLE);
                                progress.setProgress(1);
                                // This guard keeps rebinding of the same row or channel from
                                // starting another lookup. The thread sets lastChannel and
                                // position before the task runs.
                                if (position != i && !lastChannel.equals(channelName)){
                                    Thread threadEpg = new Thread(()->{
                                        String channelName = item.getName();
                                        // The task gets this row's url and time, because loadEpg
                                        // checks the url to skip .mp4 entries.
                                        String url  = item.getUrl();
                                        lastChannel = channelName;
                                        position = i;
                                        // execute runs loadEpg off the UI thread. onPostExecute
                                        // updates nothing, so the new values appear only when the
                                        // row is bound again.
                                        new EpgLoadTask().execute(channelName, url, agora);
                                    });
                                    threadEpg.start();
                                }
                            } else if (Math.round(percent) >100){
                                progress.setIndeterminate(true);
                                progress.setVisibility(View.VISIBLE);
                                programView.setVisibility(View.INVISIBLE);
                                progress.setProgress(1);
                                if (position != i && !lastChannel.equals(channelName)){
                                    Thread threadEpg = new Thread(()->{
                                        String channelName = item.getName();
                                        String url  = item.getUrl();
                                        lastChannel = channelName;
                                        position = i;
                                        new EpgLoadTask().execute(channelName, url, agora);
                                    });
                                    threadEpg.start();
                                }
                            }


                 Log.e("porcent", String.valueOf(percent));


                    } catch (Exception e){
                        // Any failure while setting up the bar hides it and leaves the program
                        // line as it was set above.
                        e.printStackTrace();

                        progress.setIndeterminate(false);
                        progress.setVisibility(View.INVISIBLE);
                        progress.setProgress(2);
                    }



                    Log.e("nomeepg", epgName);

                }else {

                    programView.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                    progress.setProgress(0);
                    programName = "";
                    // With nothing cached for this channel, the row is hidden and one lookup is
                    // started for it.
                    if (position != i && !lastChannel.equals(channelName)) {
                        Thread thread = new Thread(
                            () -> {
                    String channelName = item.getName();
                    String url = item.getUrl();
                    lastChannel = channelName;
                    position = i;
                    new EpgLoadTask().execute(channelName, url, agora);

                        });
                        thread.start();
                    }

                }



            }else {

                programView.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.INVISIBLE);
                progress.setProgress(0);
                programName = "";



            }

            try {
                Log.e("positionImage", String.valueOf(i));
                // Exceptions from the image loader are only logged, so the row still gets its name
                // and category.
                ImageLoader.loadImage(context.getApplicationContext(), logoUrl, channelName, logo);
            }catch (Exception e){
                e.printStackTrace();
            }

            nameView.setText(item.getName());
            categoryView.setText(category);

        }catch (Exception e){
            // Any other failure leaves the row partly bound, but the view is still returned to the
            // list.
            e.printStackTrace();
        }






        return rowView;
    }


    /**
     * The "parental" prefs map a blocked channel's name to itself, and the default is "none". An
     * unblocked channel is blocked at once. A blocked one needs the stored password to unblock,
     * and if no password was ever saved, only a toast is shown.
     */
    final void toggleParentalChannel(String nome) {
        SharedPreferences sp = context.getSharedPreferences("parental", Context.MODE_PRIVATE);
        String nameChannel = sp.getString(nome, "none");
        SharedPreferences sppass = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        String storedPassword = sppass.getString("parental-ativado", "parental-sempass");

        if (nameChannel.equals(nome)) {
            if (!storedPassword.equals("parental-sempass")) {
                showPasswordDialog(nome);
            } else {
                Toast.makeText(context, R.string.verifique, Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences.Editor ed = sp.edit();
            // Mapping the name to itself is the block marker that TelaPlay.playChannel checks
            // before playing.
            ed.putString(nome, nome);
            ed.apply();
            Toast.makeText(context, R.string.canal_add, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored password is read once, when the dialog opens. Empty input shows an error but is
     * still compared.
     */
    private void showPasswordDialog(final String nome) {
        SharedPreferences sp = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        String storedPassword = sp.getString("parental-ativado", "parental-sempass");

        // The dialog is kept in a field so the click handler can dismiss it. Opening another
        // dialog replaces the reference.
        passDialog = new Dialog(context);
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.custom_check_pass);

        passInput = passDialog.findViewById(R.id.edtedt);
        FloatingActionButton btnOK = passDialog.findViewById(R.id.fabok);
        btnOK.setOnClickListener(view -> {
            String passCheckValue = passInput.getText().toString().trim();

            if (passCheckValue.isEmpty()){
                passInput.setError(context.getString(R.string.vererro));
            }

            if (passCheckValue.equals(storedPassword)) {
                if (passDialog.isShowing()) {
                    passDialog.dismiss();
                }
                Toast.makeText(context, R.string.canal_remov, Toast.LENGTH_SHORT).show();
                SharedPreferences spch = context.getSharedPreferences("parental", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = spch.edit();
                // "***" no longer equals the channel name, so the channel counts as unblocked. The
                // next toggle blocks it again.
                ed.putString(nome, "***");
                ed.apply();
            } else {
                passInput.setError(context.getString(R.string.errorpass));
                Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });

        passDialog.show();

    }
    /**
     * The arguments are the name, the url and the time as a decimal string, which is parsed back
     * to Long for loadEpg. A bad number is caught with every other failure.
     */
    @SuppressLint("StaticFieldLeak")
    public class EpgLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            // Looper.prepare throws if the thread already has a Looper, hence the check. The
            // result of getMainLooper is discarded.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }

            Log.e("buscandoepg", strings[0]);
            try {
              loadEpg(strings[0], strings[1], Long.valueOf(strings[2]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }




        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * getView calls doInBackground directly, so updateDateTime runs on the thread that binds the
     * row. That thread already has a Looper, so Looper.prepare is skipped.
     */
    @SuppressLint("StaticFieldLeak")
    public class TimeUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            if (Looper.myLooper() == null) {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
            String epgDescription = "";
    Long epgStart = 0L, epgEnd = 0L;
            /**
             * updateDateTime sets this to the date part of nowTime with the slashes removed.
             * getView uses it to tell whether a stored start falls on the current date.
             */
            private String dateKey = "";
            /**
             * Matching runs in two passes. First a channel id equal to the normalized name, then a
             * channel name contained in it. After that, the first program for that id whose
             * start..stop range includes nowTime, inclusive, is saved.
             */
            private void loadEpg(String cName, String cUrl, Long nowTime) {
                // .mp4 urls return at once and leave their cache untouched.
                if (!cUrl.contains(".mp4")) {
                // removeQualitySuffix matches upper-case tags only, hence toUpperCase before it
                // and lower case after.
                String str = removeQualitySuffix(org.apache.commons.lang3.StringUtils.substringBefore(cName, "-").toUpperCase().trim()).toLowerCase().replaceAll(" ", "").trim();

                // Take "SPORTS 2 FHD - ALT". The part before "-", trimmed, is "SPORTS 2 FHD".
                // removeQualitySuffix drops FHD, then lower case and space removal give "sports2".
                Log.e("idposititulo", str);
                // This key matches nomeCanal in getView: "Sports 2 FHD" gives "sports2fhd" in both
                // places, while str, the value used for matching, is "sports2".
                channelKey = cName.toLowerCase().replaceAll("[ /]", "").trim();

                    // In the first pass, ids are normalized like str, with spaces removed and
                    // lower case, then cut at the first dot, so "sports2.tv" compares as
                    // "sports2".
                    for (int i = 0; i < EpgManager.channels.size(); i++) {
                        String id = EpgManager.channels.get(i).getId();

                        id = id.replaceAll(" ", "").toLowerCase().trim();

                        // Ids starting with "tc" have that prefix rewritten to "telecine" before
                        // comparing.
                        if (id.startsWith("tc")) {
                            // replaceFirst changes only the leading "tc", so "tc1" becomes
                            // "telecine1".
                            id = id.replaceFirst("tc", "telecine");
                        }


                        String comparaid = "";
                        try {
                            // An empty id throws here and leaves comparaid as "". Every string
                            // starts with "", so only the equality test decides.
                            comparaid = id.substring(0, 1);
                        }catch (Exception nu){
                            }

                        id = org.apache.commons.lang3.StringUtils.substringBefore(id, ".");

                        // The first character acts as a cheap pre-filter. channelIndex is reset on
                        // each miss so that it is -1 when the loop ends without a break. With an
                        // empty list it keeps the previous call's value.
                        if (str.startsWith(comparaid)) {
                            if (str.equals(id)) {
                                channelIndex = i;
                                Log.e("tidposi", str+" "+id);
                                break;
                            } else {
                                channelIndex = -1;
                            }
                        } else {
                            channelIndex = -1;
                        }
                    }

                    if (channelIndex == -1) {
                        for (int i = 0; i < EpgManager.channels.size(); i++) {
                            // Names are neither lower-cased nor stripped of spaces. Since str is
                            // lower-case with no spaces, only names already in that form can be
                            // contained in it.
                            String name = EpgManager.channels.get(i).getDisplayName();

                            if (name.startsWith("tc")) {
                                name = name.replaceFirst("tc", "telecine");
                            }


                            String comparaid = "";
                            try {
                                comparaid = name.substring(0, 1);
                            }catch (Exception nu){
                            }
                            // substringBefore returns the whole name when it has no dot. An empty
                            // display name has an empty first character and is contained in every
                            // str, so it matches as soon as it is reached.
                            name = org.apache.commons.lang3.StringUtils.substringBefore(name, ".");

                            if (str.startsWith(comparaid)) {
                                if (str.contains(name)) {
                                    channelIndex = i;
                                    Log.e("tidposi", str+" "+name);
                                    break;
                                } else {
                                    channelIndex = -1;
                                }
                            } else {
                                channelIndex = -1;
                            }
                        }
                    }

                    if (channelIndex == -1) {
                        Log.e("nadaencontrado", "nada");
                        return;
                    }

                    // String.valueOf turns a null id into "null" instead of throwing.
                    String epgId = String.valueOf(EpgManager.channels.get(channelIndex).getId());
                    // categoryKey is kept in a field for resetProgress.
                    categoryKey = String.valueOf(EpgManager.channels.get(channelIndex).getCategory().toLowerCase().replaceAll(" ", ""));

                    for (int i = 0; i < EpgManager.programs.size(); i++) {
                        String eventId = EpgManager.programs.get(i).getChannelId().toLowerCase();
                        Long begin = EpgManager.programs.get(i).getStart();
                        Long end = EpgManager.programs.get(i).getStop();
                        // Channel ids are matched by containment, not equality. nowTime comes from
                        // the updateDateTime run in getView before the lookup thread starts.
                        if (eventId.contains(epgId.toLowerCase()) && (nowTime <= end && nowTime >= begin)) {

                            // The first matching program wins, so list order decides between
                            // overlapping entries.
                            programIndex = i;
                            break;
                        } else {
                            programIndex = -1;
                        }

                    }

                    // No current program: an empty title, zero times and visible 0 are saved, so
                    // getView hides the program line for this channel.
                    if (programIndex == -1) {
                        epgTitle = "";
                        epgDescription = "";
                        epgStart = 0L;
                        epgEnd = 0L;
                        int visible = 0;

                        saveEpg(channelKey, epgTitle, epgStart, epgEnd, "+0000", visible);

                        return;
                    }
                    epgTitle = EpgManager.programs.get(programIndex).getTitle();
                    epgDescription = EpgManager.programs.get(programIndex).getDescription();

                    epgStart =  EpgManager.programs.get(programIndex).getStart();



                    epgEnd =  EpgManager.programs.get(programIndex).getStop();

                    // This offset is saved for updateDateTime to use the next time the row is
                    // bound.
                    String gmt =  EpgManager.programs.get(programIndex).getGmtOffset();

                    int visible = 1;

                    // The stored start and stop values are what getView later cuts with
                    // substring(8), so they must use the date-plus-HHmmss layout.
                    saveEpg(channelKey, epgTitle, epgStart, epgEnd, gmt, visible);

                }
            }

    String currentDate = "";
    /**
     * This is the prefs file name of the channel being looked up, built the same way as nomeCanal
     * in getView.
     */
    String channelKey;

        /**
         * Drops the last two characters (seconds) of each HHmmss value and returns end minus start
         * in minutes. For example, 143000 and 160000 become 14:30 and 16:00, giving 90. If parsing
         * fails, the diffMillis left by the previous call is returned. An end before the start
         * gives a negative value.
         */
        private String minutesBetween (String epgStart, String epgEnd){
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String strStart = epgStart.substring(0, epgStart.length()-2).trim();
            String strEnd = epgEnd.substring(0, epgEnd.length()-2).trim();
            // Everything after the first two digits becomes the minutes, so "2500", from the
            // midnight case, gives "25:00", which lenient parsing accepts.
            String timeStart = strStart.substring(0,2)+":"+strStart.substring(2,strStart.length());
            String timeEnd = strEnd.substring(0,2)+":"+strEnd.substring(2,strEnd.length());
                Log.e("timeepg", timeStart+" "+timeEnd);
            try {
                    Date date1 = format.parse(timeStart);
                    Date date2 = format.parse(timeEnd);
                    // Both times are parsed on the same base day in the format's zone, so the
                    // difference is pure clock time.
                    diffMillis = date2.getTime() - date1.getTime();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // toMinutes truncates toward zero, so leftover seconds of the difference are
                // dropped.
                return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(diffMillis));
            }

        /**
         * Writes one channel's EPG entry. apply() makes it visible in memory at once and writes to
         * disk later.
         */
        private void saveEpg(String nomecanalforsave, String nomeepgforsave, Long startepgforsave, Long endepgforsave, String gmt, Integer visible) {


                SharedPreferences sharedPreferences = context.getSharedPreferences(nomecanalforsave, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString("nomeepg", nomecanalforsave);
                    editor.putString("nomeprogram", nomeepgforsave);
                    editor.putLong("startepg", startepgforsave);
                    editor.putLong("endepg", endepgforsave);
                    editor.putString("gmtepg", gmt);
                    editor.putInt("visible", visible);

            editor.apply();

            }


                                    /**
                                     * Same as the String version, for values that passed through
                                     * Long. The seconds are divided off and a short HHmm is padded
                                     * with zeros, so 3000 (00:30) and 930 give 0030 and 0930,
                                     * before the colon is inserted.
                                     */
                                    private String minutesBetween (Long epgStart, Long epgEnd){
                                    @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                                        // Dividing by 100 drops the seconds. 93000 gives 930, and
                                        // 3000 gives 30, which leftPad turns into "030".
                                        String strEnd = org.apache.commons.lang3.StringUtils.leftPad(String.valueOf(epgEnd / 100), 3, '0').trim();

                                        String strStart = org.apache.commons.lang3.StringUtils.leftPad(String.valueOf(epgStart / 100), 3, '0').trim();
                                        // These first characters are used only in the digit tests
                                        // below.
                                        String vereiflengthstart = strStart.replaceAll(" ", "").substring(0,1).toLowerCase();
                                        String vereiflengthend = strEnd.replaceAll(" ", "").substring(0,1).toLowerCase();


                                        String timeStart = "";
                                        String timeEnd = "";


                                        // Midnight, 0, pads to "000" and then "0000", giving
                                        // 00:00. Four-digit values such as 2500 from the midnight
                                        // case stay as they are.
                                        if (strStart.length() == 3){
                                            // Integer.valueOf accepts only a digit here, so any
                                            // leading digit passes and a non-digit throws.
                                            if (Integer.valueOf(vereiflengthstart)<=9) {
                                                strStart = "0" + strStart;
                                            }
                                        }
                                        if (strEnd.length() == 3){

                                                if (Integer.valueOf(vereiflengthend)<=9) {
                                                    strEnd = "0" + strEnd;
                                                }
                                        }
                                        timeStart = strStart.substring(0,2)+":"+strStart.substring(2,strStart.length());
                                        timeEnd = strEnd.substring(0,2)+":"+strEnd.substring(2,strEnd.length());
                                            Log.e("timrest", timeStart+" "+timeEnd+ " "+epgName);
                                        try {
                                            Date date1 = format.parse(timeStart);
                                            Date date2 = format.parse(timeEnd);
                                            diffMillis = date2.getTime() - date1.getTime();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(diffMillis));
                                    }

    /**
     * Builds nowTime as dateKey followed by HHmmss, in the zone named by gmt. For example, "+0300"
     * becomes "+03:00" and the zone GMT+03:00. gmt needs at least three characters. When gmt is
     * empty the device zone and date are used, and gmtOffset keeps its previous value.
     */
    public void updateDateTime() {
        Calendar date = Calendar.getInstance();

        // A new format is made on every call. Without a gmt it keeps the device's default zone.
        timeFormat = new SimpleDateFormat("HHmmss");
        if (!gmt.equals("")){
            String offsetHours = gmt.substring(0, 3);
            String offsetMinutes = gmt.substring(3, gmt.length());
            gmtOffset = offsetHours+":"+offsetMinutes;
            Log.e("gmtcalcu", "GMT" + gmtOffset);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT" + gmtOffset));
        }

        currentTime = timeFormat.format(date.getTime());


        dateKey = gmt.equals("") ? TimeUtils.getCurrentDate() : TimeUtils.getDateForOffset(gmtOffset);


        // With the slashes removed the date is all digits, so dateKey plus currentTime parses as
        // one Long.
        dateKey = dateKey.replaceAll("/", "");

        dateTimeKey = dateKey + currentTime;
        Log.e("datetime", dateTimeKey);
        // parseLong throws on any other character. The caller in getView catches the exception,
        // and nowTime keeps its previous value.
        nowTime = Long.parseLong(dateTimeKey);
    }

    /**
     * Rebinds the row at pos through getView, reusing that row's view in the last parent when it is
     * shown, and switches its bar back to determinate.
     */
    public void resetProgress(int pos){
        // The child index is pos minus the first visible position, and parent has to be an
        // AdapterView. For a row off screen, getChildAt returns null and getView inflates a new
        // view.
        View v= (View)getView(pos, parent.getChildAt(pos - ((android.widget.AdapterView) parent).getFirstVisiblePosition()), parent);

        ProgressBar progressBar = v.findViewById(R.id.pbepg);

        String key = org.apache.commons.lang3.StringUtils.substringBefore(categoryKey.toLowerCase(), ".");

        Log.e("novocanal", channelName.replaceAll(" ", "").toLowerCase()+" "+key.replaceAll(" ", "").toLowerCase());

        progressBar.setIndeterminate(false);

    }

            /**
             * word is compiled as a regex, so its metacharacters are not literal.
             */
            private static boolean matchesWord (String text, String word) {
                // \b needs a word boundary on both sides, so "hd" is found in "news hd" but not in
                // "newshd".
                Pattern pattern = Pattern.compile("\\b"+word+"\\b");
                Matcher matcher = pattern.matcher(text);
                return matcher.find();
            }

                    /**
                     * NFD splits accented letters into a base letter and combining marks, and the
                     * marks are then removed, so "é" becomes "e".
                     */
                    static public String removeAccents (String src){
                        return Normalizer.normalize(src, Normalizer.Form.NFD)
                                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                    }

    // Strips every known quality tag (matched as a regex) from the lower-cased name
    private String stripQualityTags(String name) {
        // The list is rebuilt on every call. clear() keeps it from growing. Tags are applied as
        // regex patterns in list order.
        qualityTags.clear();
        qualityTags.add("HD");
        qualityTags.add("HD1");
        qualityTags.add("HD2");
        qualityTags.add("HD3");
        qualityTags.add("HD4");
        qualityTags.add("SD");
        qualityTags.add("SD1");
        qualityTags.add("SD2");
        qualityTags.add("SD3");
        qualityTags.add("SD4");
        qualityTags.add("4K");
        qualityTags.add("4K1");
        qualityTags.add("4K2");
        qualityTags.add("4K3");
        qualityTags.add("4K4");
        qualityTags.add("FHD");
        qualityTags.add("FHD1");
        qualityTags.add("FHD2");
        qualityTags.add("FHD3");
        qualityTags.add("FHD4");
        qualityTags.add("(2)");
        qualityTags.add("FULL HD");
        qualityTags.add("H265");
        qualityTags.add("H264");
        qualityTags.add("ALT");
        qualityTags.add("ALT1");
        qualityTags.add("ALT2");
        qualityTags.add("ALT3");
        qualityTags.add("ALT4");
        qualityTags.add(".");
        qualityTags.add("XXX:");
        qualityTags.add("XX:");

        // Each tag is lower-cased and used as a regex. matches must cover the whole string, hence
        // the .* on both sides.
        for (int i = 0; i < qualityTags.size(); i++) {
            String tag = qualityTags.get(i).toLowerCase();
            if (name.toLowerCase().matches(".*" + tag + ".*")) {
                // The result is lower-cased, so once any tag has matched, the name stays lower
                // case for the remaining tags.
                name = name.replaceAll(tag, "").toLowerCase().trim();
            }
        }
        Log.e("idposititulo", name);
        return name;
    }

    /**
     * Removes only the first tag found, checking longer tags before their prefixes. For example,
     * "NEWS FHD" loses "FHD" whole, whereas checking "HD" first would leave "NEWS F". The match is
     * case-sensitive. "(2)" and "." are escaped because replaceAll takes a regex.
     */
    private String removeQualitySuffix(String name) {
        String removeIt = null;
           if (name.contains("FHD4")) {
            removeIt = "FHD4";
        } else if (name.contains("FHD3")) {
            removeIt = "FHD3";
        } else if (name.contains("FHD2")) {
            removeIt = "FHD2";
        } else if (name.contains("FHD1")) {
            removeIt = "FHD1";
        } else if (name.contains("FHD")) {
               removeIt = "FHD";
           } else if (name.contains("(2)")) {
               removeIt = "\\(2\\)";
           }else if (name.contains("FULL HD")) {
        removeIt = "FULL HD";
        }  else if (name.contains("HD4")) {
            removeIt = "HD4";
        } else if (name.contains("HD3")) {
            removeIt = "HD3";
        } else if (name.contains("HD2")) {
            removeIt = "HD2";
        } else if (name.contains("HD1")) {
            removeIt = "HD1";
        } else if (name.contains("HD")) {
               removeIt = "HD";
           } else if (name.contains("SD4")) {
               removeIt = "SD4";
           } else if (name.contains("SD3")) {
            removeIt = "SD3";
        } else if (name.contains("SD2")) {
            removeIt = "SD2";
        } else if (name.contains("SD1")) {
            removeIt = "SD1";
        } else if (name.contains("SD")) {
               removeIt = "SD";
           }else if (name.contains("4K4")) {
               removeIt = "4K4";
           } else if (name.contains("4K3")) {
            removeIt = "4K3";
        } else if (name.contains("4K2")) {
            removeIt = "4K2";
        } else if (name.contains("4K1")) {
            removeIt = "4K1";
        }
         else if (name.contains("4K")) {
               removeIt = "4K";
           }
        else if (name.contains("ALT 4")){
            removeIt = "ALT 4";
        }
        else if (name.contains("ALT 3")){
            removeIt = "ALT 3";
        }
        else if (name.contains("ALT 2")){
            removeIt = "ALT 2";
        }
        else if (name.contains("ALT 1")){
            removeIt = "ALT 1";
        }
        else if (name.contains("ALTERNATIVO 3")){
            removeIt = "ALTERNATIVO 3";
        }
        else if (name.contains("ALTERNATIVO 2")){
            removeIt = "ALTERNATIVO 2";
        } else if (name.contains("ALTERNATIVO 1")){
            removeIt = "ALTERNATIVO 1";
        } else if (name.contains("ALTERNATIVO")){
            removeIt = "ALTERNATIVO";
        } else if (name.contains("ALT")){
            removeIt = "ALT";
           }
        else if (name.contains("H265")) {
               removeIt = "H265";
           }
        else if (name.contains("H264")) {
            removeIt = "H264";
        }else if (name.contains(".")) {
               removeIt = "\\.";
           }  else if (name.contains("XXX:")) {
               removeIt = "XXX:";
           } else if (name.contains("XX:")) {
               removeIt = "XX:";
           }
        else {
               // A name with no known tag comes back unchanged.
               return name;
           }
        // Every occurrence of the chosen tag is removed, but the spaces around it stay. loadEpg
        // removes all spaces afterwards.
        String str = name.replaceAll(removeIt, "");
        return str;
    }


}
