/*
 * Fragment whose ListView lists the channel groups and reports the one tapped. A groupOkAction
 * broadcast makes groupReceiver copy TelaPlay.categories into groups, attach a new DrawerAdapter
 * and wire the click listener; a click stores the title in selectedGroup, and GroupFilterTask
 * looks up its index and broadcasts groupFilterAction. The receiver is registered in onCreateView
 * and removed in onDetach.
 */
package com.zalsavo.freeIptv.Ftela_2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import com.zalsavo.freeIptv.Constants;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TelaPlay;
import com.zalsavo.freeIptv.channellist.DrawerAdapter;
import com.zalsavo.freeIptv.store.cache.ListCache;
import com.zalsavo.freeIptv.utilidades.ChannelCard;

import java.util.ArrayList;
import java.util.List;

public class Drawer_Fragment extends Fragment {

    /**
     * Title of the last tapped group; static, so it keeps its value across fragment instances.
     */
    public static String selectedGroup;
    private ListView listView;
    private LinearLayout filterLayout;
    private List<ChannelCard> groups;

    /**
     * Position of selectedGroup in groups, set before groupFilterAction is sent, so it already
     * holds the new position when that broadcast goes out.
     */
    public static int selectedIndex;
    private TelaPlay player;
    private Context context;
    /**
     * Null until the first groupOkAction broadcast; each broadcast replaces it with a new adapter.
     */
    public DrawerAdapter adapter;

    // Bind views and register the group receiver
    private void bindViews(View rootView) {
        // context must be set before registering, and selectGroup and onDetach reuse it.
        context = getActivity();
        listView =  rootView.findViewById(R.id.lv_drawer);
        filterLayout = rootView.findViewById(R.id.lldrawer);

        groups = new ArrayList<>();
        context.registerReceiver(groupReceiver, new IntentFilter(Constants.groupOkAction));
    }

    private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onReceive(Context context, Intent intent) {
            // A repeated broadcast (another list opened) lists each category once.
            groups.clear();
            groups.addAll(TelaPlay.categories);
            adapter = new DrawerAdapter(Drawer_Fragment.this.context, groups, Drawer_Fragment.this);
            listView.setAdapter(adapter);
            // Clears the shared item cache each time the group list is rebuilt.
            ListCache.items.clear();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedGroup = ((ChannelCard) parent.getItemAtPosition(position)).getTitle();
                    // doInBackground is called directly, not through execute, so the lookup and
                    // broadcast run at once on the thread that delivers the click.
                    new GroupFilterTask().doInBackground();
                }
            });
        }
    };
    @SuppressLint("StaticFieldLeak")
    public class GroupFilterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Prepares a Looper only for a thread that lacks one; the thread delivering clicks
            // already has one.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            selectGroup(selectedGroup);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private void initEmpty() {
    }

    // Select Group Title
    private void selectGroup(String selectedGroup) {
        // Every title equal to selectedGroup sets selectedIndex and sends a broadcast, so
        // duplicate titles send several broadcasts and leave the last position stored.
        for (int i = 0; i < groups.size(); i++) {
            if(selectedGroup.equals(groups.get(i).getTitle())){
                selectedIndex = i;
                context.sendBroadcast(new Intent(Constants.groupFilterAction));
            }

        }
    }

    /**
     * Two thresholds keep the bar from flickering: it shows at 10 or less, hides at 40 or more,
     * and between them, say at 25, keeps its state.
     */
    public void toggleFilterBar(int scrollY) {
        if (scrollY <= 10) {
            if (filterLayout.getVisibility() == View.GONE) {
                filterLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInDown).duration(100L).playOn(filterLayout);
            }
        } else if (scrollY >= 40) {
            if (filterLayout.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.SlideOutUp).duration(100L).playOn(filterLayout);
                filterLayout.setVisibility(View.GONE);
            }
        }
    }



    // Fragment onCreateView
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_drawer, container, false);
        bindViews(rootView);

        initEmpty();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in bindViews; context is set only after onCreateView has
        // run.
        groups.clear();
        context.unregisterReceiver(groupReceiver);
    }
}
