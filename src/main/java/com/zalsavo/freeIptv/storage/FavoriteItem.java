/*
 * Holds one saved list as a mutable record: an int id plus six strings, set either all at once or
 * from fixed placeholder text. ListActions.addListItem builds it from its arguments and hands it
 * to ListDatabase.insert.
 */
package com.zalsavo.freeIptv.storage;

public class FavoriteItem {

    public FavoriteItem(int id, String title, String image, String link, String itens, String title_real, String data) {

        this.id = id;
        this.title = title;
        this.image = image;
        this.link = link;
        this.itens = itens;
        this.title_real = title_real;
        this.data = data;

    }

    /**
     * Starts with id -1 and fixed placeholder strings, so no field of an item built this way is
     * null.
     */
    public FavoriteItem() {

        this.id = -1;
        this.title = "Sem título";
        this.image = "http://image";
        this.link = "http://link";
        this.itens = "";
        this.title_real = "Título";
        this.data = "data";

    }

    private int id;
    private String title;
    private String image;
    private String link;
    private String itens;
    private String title_real;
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

    public int getId() {
        return id;
    }

    public void setImage(String image) { this.image = image; }

    public String getImage() {
        return image;
    }

    public void setItens(String itens) { this.itens = itens; }

    public String getItens() {
        return itens;
    }

    public void setLink(String link) { this.link = link; }

    public String getLink() {
        return link;
    }

    public void setTitle(String title) { this.title = title; }

    public String getTitle() {
        return title;
    }

    /**
     * The title_real field is read and written only through this getTitleReal/setTitleReal pair.
     */
    public void setTitleReal(String title_real) { this.title_real = title_real; }

    public String getTitleReal() {
        return title_real;
    }

    @Override
    public String toString() {
        // Meant for logging: the text is labelled "Book" and lists all seven fields.
        return "Book [id=" + id + ", title=" + title + ", image=" + image + ", link=" + link + ", itens=" + itens + ", title_real=" + title_real+ ", data="+ data + "]";

    }}
