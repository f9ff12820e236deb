/*
 * Plain data holder for one guide programme: setters and getters over fields that start as empty
 * strings, 0 and false, so a field never set reads back as "" or 0 rather than null.
 * SearchEPGService filters on channelId, compares start and stop with the current time written in
 * the same digits and offset, and copies title and description.
 */
package com.zalsavo.freeIptv.epgXml;

/**
 * One &lt;programme&gt; of the XMLTV guide. start and stop are the yyyyMMddHHmmss digits of the
 * file read as longs; gmtOffset is the "+hhmm" / "-hhmm" text that follows them.
 */
public class EpgProgram {

    private String channelId = "";
    private String channelName = "";
    private String title = "";
    private String subTitle = "";
    private String description = "";
    /**
     * Fourteen fixed-width digits, so numeric order is time order for programmes in the same
     * offset; a value ending in 203000 starts at 20:30.
     */
    private long start;
    private long stop;
    private String gmtOffset = "";
    private boolean viewed;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStop() {
        return stop;
    }

    public void setStop(long stop) {
        this.stop = stop;
    }

    public String getGmtOffset() {
        return gmtOffset;
    }

    public void setGmtOffset(String gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

    /**
     * Marks the programme as found on air by a channel row.
     */
    public void markViewed() {
        viewed = true;
    }
}
