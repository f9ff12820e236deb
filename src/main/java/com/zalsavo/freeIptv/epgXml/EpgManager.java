/*
 * Guide state lives in shared static lists, reachable without an instance and never reassigned.
 */
package com.zalsavo.freeIptv.epgXml;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide in memory: RepassadorXML fills channels and programs from epg.xml, the channel
 * adapters, SearchEPGService and PlayerM3u8 read them.
 */
public class EpgManager {

    /**
     * final fixes only the reference, so a reload must clear and refill these lists. ArrayList is
     * unsynchronized.
     */
    public static final List<ChannelEntry> channels = new ArrayList<>();
    public static final List<EpgProgram> programs = new ArrayList<>();
    /**
     * 1 once RepassadorXML has restarted itself after an empty parse; startDownload sets it back
     * to 0.
     */
    public static int retryCount = 0;
}
