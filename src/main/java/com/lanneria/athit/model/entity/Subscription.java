/*
 * Serializable holder of a column's fields with plain accessors. Every field is an int or a
 * String, so an instance and a list of them can be written by Java serialization and read back
 * without extra handling.
 */
package com.lanneria.athit.model.entity;

import java.io.Serializable;

/**
 * A news column (subscription): stored in UserSession's lists and, inside them, in CacheStore.
 */
public class Subscription implements Serializable {
    /**
     * Fixed at 1L so a stored object is still read back after compatible changes such as an added
     * field, which then reads as its default; without it the computed UID would change and old
     * data would fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String column_img_url;
    /**
     * Kept as a String and never parsed here; turning it into a color is left to whoever reads it.
     */
    private String background_color;
    private String column_description;
    private String title_img_url;
    /**
     * An int, 0 when never set; nothing in this class reads or changes it.
     */
    private int subscribed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumn_img_url() {
        return column_img_url;
    }

    public void setColumn_img_url(String column_img_url) {
        this.column_img_url = column_img_url;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getColumn_description() {
        return column_description;
    }

    public void setColumn_description(String column_description) {
        this.column_description = column_description;
    }

    public String getTitle_img_url() {
        return title_img_url;
    }

    public void setTitle_img_url(String title_img_url) {
        this.title_img_url = title_img_url;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }
}
