/*
 * Mutable record of one favourite channel with id, title, image, link, linklistas, group and data.
 * FavoritesDatabase writes it in insert and rebuilds it in getById and getAll, where group is
 * stored in the itens column.
 */
package com.zalsavo.freeIptv.storage;

public class PlaylistItem {

    public PlaylistItem(int id, String title, String image, String link, String linklistas, String group, String data) {

        this.id = id;
        this.title = title;
        this.image = image;
        this.link = link;
        this.linklistas = linklistas;
        this.group = group;
        this.data = data;

    }

    /**
     * Starts with id -1 and fixed placeholder strings, so no field of an item built this way is
     * null.
     */
    public PlaylistItem() {

        this.id = -1;
        this.title = "Sem título";
        this.image = "http://image";
        this.link = "http://link";
        this.linklistas = "linklistas";
        this.group = "Entretenimento";
        this.data = "data";

    }

    private int id;
    private String title;
    private String image;
    private String link;
    private String linklistas;
    private String group;
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * FavoritesDatabase stores this value in its itens column and reads it back from there.
     */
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

    public void setTitle(String title) { this.title = title; }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Meant for logging: the text is labelled "Book" and lists all seven fields.
        return "Book [id=" + id + ", title=" + title + ", image=" + image + ", link=" + link + ", linklistas=" + linklistas + ", group=" + group+ ", data="+ data + "]";

    }}
