/*
 * Carries a playable item between screens as plain fields and converts it to and from an Android
 * Bundle. toBundle writes every field under the KEY_ constants and fromBundle reads them back
 * under the same keys, so the two methods must change together. A field's bundle key need not
 * match its name: epg goes under "studio" and mediaId under "media-id". contentType is written and
 * read but has no getter.
 */
package com.zalsavo.freeIptv.espelhamentocast.common;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The media handed to the players in the "media" bundle. CastMedia (RecentsAdapter) writes it
 * with toBundle, the players read it with fromBundle. The epg (under the bundle key "studio") is
 * the channel's EPG text, the media id the saved position and the list link the playlist it came
 * from.
 */
public class MediaItem {
    private static final String KEY_URL = "movie-urls";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUBTITLE = "subtitle";
    private static final String KEY_STUDIO = "studio";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_CONTENT_TYPE = "content-type";
    private static final String KEY_MEDIA_ID = "media-id";
    private static final String KEY_LIST_LINK = "list-link";
    private static final String KEY_DURATION = "duration";

    private String url;
    private String title;
    private String subTitle;
    private String epg;
    /**
     * Starts empty so addImage and getImage work on an item that was never given images.
     */
    private ArrayList<String> images = new ArrayList<>();
    private String contentType;
    private String mediaId;
    private String listLink;
    private int duration;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

    public String getEpg() {
        return epg;
    }

    public void addImage(String image) {
        images.add(image);
    }

    public String getImage(int index) {
        // An index past the end returns null instead of throwing, so getImage(0) on an item
        // without images is null.
        return index < images.size() ? images.get(index) : null;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Same field that setMediaId fills; it travels under "media-id".
     */
    public String getPosition() {
        return mediaId;
    }

    public void setListLink(String listLink) {
        this.listLink = listLink;
    }

    public String getListLink() {
        return listLink;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_SUBTITLE, subTitle);
        bundle.putString(KEY_STUDIO, epg);
        bundle.putStringArrayList(KEY_IMAGES, images);
        bundle.putString(KEY_CONTENT_TYPE, contentType);
        bundle.putString(KEY_MEDIA_ID, mediaId);
        bundle.putString(KEY_LIST_LINK, listLink);
        bundle.putInt(KEY_DURATION, duration);
        return bundle;
    }

    public static MediaItem fromBundle(Bundle bundle) {
        MediaItem item = new MediaItem();
        // A missing bundle yields an item with null strings, no images and duration 0, which Pmp4
        // shows without a title and without starting playback.
        if (bundle == null) {
            return item;
        }
        item.setUrl(bundle.getString(KEY_URL));
        item.setTitle(bundle.getString(KEY_TITLE));
        item.setSubTitle(bundle.getString(KEY_SUBTITLE));
        item.setEpg(bundle.getString(KEY_STUDIO));
        ArrayList<String> images = bundle.getStringArrayList(KEY_IMAGES);
        // Replaced only when present, so a bundle without images leaves the empty list rather than
        // null.
        if (images != null) {
            item.images = images;
        }
        item.setContentType(bundle.getString(KEY_CONTENT_TYPE));
        item.setMediaId(bundle.getString(KEY_MEDIA_ID));
        item.setListLink(bundle.getString(KEY_LIST_LINK));
        // getInt gives 0 when the key is absent.
        item.setDuration(bundle.getInt(KEY_DURATION));
        return item;
    }
}
