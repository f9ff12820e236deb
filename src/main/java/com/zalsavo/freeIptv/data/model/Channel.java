/*
 * Holds one playlist channel as an immutable value. The constructor stores the five strings
 * exactly as given, without checks or trimming. Each getter returns its field unchanged, so a null
 * passed in comes back as null.
 */
package com.zalsavo.freeIptv.data.model;

/**
 * One channel of an M3U playlist: the name after the comma of its #EXTINF line, its tvg-logo,
 * group-title (the category), tvg-id and the URL line that follows.
 */
public class Channel {
    private final String name;
    private final String logo;
    private final String url;
    private final String category;
    private final String tvgId;

    /**
     * The arguments go name, logo, url, category, tvgId. Because url comes before category and all
     * are Strings, swapped arguments still compile.
     */
    public Channel(String name, String logo, String url, String category, String tvgId) {
        this.name = name;
        this.logo = logo;
        this.url = url;
        this.category = category;
        this.tvgId = tvgId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public String getTvgId() {
        return tvgId;
    }
}
