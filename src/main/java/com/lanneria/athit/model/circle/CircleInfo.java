/*
 * Holds one circle as Gson reads it: each snake_case field takes the JSON key of the same name,
 * and the accessors expose it under a camelCase name.
 */
package com.lanneria.athit.model.circle;

/**
 * A circle (Gson; the field names are the JSON keys). is_subscribe: 1 subscribed, 0 not.
 */
public class CircleInfo {
    private int id;
    private String subscribe_name;
    private String description;
    private String title_image;
    private int is_subscribe;
    /**
     * Has only a getter here; like every int field it stays 0 when the JSON lacks the key.
     */
    private int can_post_article;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubscribeName() {
        return subscribe_name;
    }

    public void setSubscribeName(String subscribeName) {
        this.subscribe_name = subscribeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitleImage() {
        return title_image;
    }

    public void setTitleImage(String titleImage) {
        this.title_image = titleImage;
    }

    /**
     * Returns the raw 1 or 0, not a boolean.
     */
    public int getIsSubscribe() {
        return is_subscribe;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.is_subscribe = isSubscribe;
    }

    public int getCanPostArticle() {
        return can_post_article;
    }
}
