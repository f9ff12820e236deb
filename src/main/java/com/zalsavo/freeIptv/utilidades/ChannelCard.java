/*
 * An immutable pair of title and image, set once in the constructor and only read afterwards.
 */
package com.zalsavo.freeIptv.utilidades;

/**
 * One group of the open playlist, as the drawer lists it: its title (the group-title) and an
 * image (the logo of its first channel).
 */
public class ChannelCard {
    private final String title;
    private final String image;

    /**
     * Either value may be null; nothing is checked.
     */
    public ChannelCard(String title, String image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
