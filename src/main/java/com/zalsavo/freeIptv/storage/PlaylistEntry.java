/*
 * Mutable record of one row for ItemDatabase: the same fields as PlaylistItem plus a posnull
 * string. ListActions.addOrUpdateEntry builds it from its arguments and passes it to
 * ItemDatabase.insert.
 */
package com.zalsavo.freeIptv.storage;

public class PlaylistEntry {

    /**
     * data1 is stored as data and data2 as posnull, so callers must pass them in that order, as
     * addOrUpdateEntry does with data then posnull.
     */
    public PlaylistEntry(int id, String title, String image, String link, String linklistas, String group, String data1, String data2) {

        this.id = id;
        this.title = title;
        this.image = image;
        this.link = link;
        this.linklistas = linklistas;
        this.group = group;
        this.data = data1;
        this.posnull = data2;
    }

    /**
     * Starts with id -1 and fixed placeholder strings for every field, posnull included, so
     * nothing is null.
     */
    public PlaylistEntry() {

        this.id = -1;
        this.title = "Sem título";
        this.image = "http://image";
        this.link = "http://link";
        this.linklistas = "linklistas";
        this.group = "Entretenimento";
        this.data = "data";
        this.posnull = "posnull";

    }

    private int id;
    private String title;
    private String image;
    private String link;
    private String linklistas;
    private String group;
    private String data;
    private String posnull;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroup() { return group; }

    public void setGroup(String group) { this.group = group; }

    public int getId() {
        return id;
    }

    public void setImage(String image) { this.image = image; }

    public String getImage() {
        return image;
    }

    public void setLink(String link) { this.link = link; }

    public String getLink() {
        return link;
    }

    public void setLinklistas(String linklistas) { this.linklistas = linklistas; }

    public String getLinklistas() {
        return linklistas;
    }

    /**
     * posnull is set only here or through the eight-argument constructor; the no-argument form
     * gives it placeholder text.
     */
    public void setPosnull(String posnull) { this.posnull = posnull; }

    public String getPosnull() {
        return posnull;
    }

    public void setTitle(String title) { this.title = title; }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // posnull is left out, so two entries that differ only in posnull print the same text.
        return "Book [id=" + id + ", title=" + title + ", image=" + image + ", link=" + link + ", linklistas=" + linklistas + ", group=" + group+ ", data="+ data + "]";

    }}
