/*
 * Mutable holder for one guide channel. Every field starts as the empty string, so a getter
 * returns null only after a setter was given null. The setters overwrite the value as passed, with
 * no lowercasing or checking.
 */
package com.zalsavo.freeIptv.epgXml;

/**
 * One &lt;channel&gt; of the XMLTV guide: its id (lowercased), its display name (lowercased, no
 * spaces) and its icon URL. The guide carries no category or offset per channel, so those stay
 * empty.
 */
public class ChannelEntry {

    private String id = "";
    private String displayName = "";
    private String icon = "";
    /**
     * category and gmtOffset have getters but no setters, so they always read as the empty string.
     */
    private String category = "";
    private String gmtOffset = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public String getGmtOffset() {
        return gmtOffset;
    }
}
