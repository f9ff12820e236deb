/*
 * Holds a single static list instance, so every screen reading ListCache.items sees the same
 * channels.
 */
package com.zalsavo.freeIptv.store.cache;

import com.zalsavo.freeIptv.data.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels kept in memory between screens; emptied when the drawer receives a new group list.
 */
public class ListCache {
    public static List<Channel> items = new ArrayList<>();
}
