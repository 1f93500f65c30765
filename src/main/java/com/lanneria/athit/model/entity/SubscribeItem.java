/*
 * Mutable holder of one application's fields with plain accessors. sortOrder is the only field
 * that can be set but not read back, because it has no getter.
 */
package com.lanneria.athit.model.entity;

/**
 * An application of the applications tab. imageUrl is its icon, link the page a web app opens,
 * nativeApp the is_native flag.
 */
public class SubscribeItem {
    private int id;
    private String name;
    private String imageUrl;
    private String description;
    private String link;
    /**
     * An int flag rather than a boolean; any value the setter receives is kept as is.
     */
    private int nativeApp;
    /**
     * Write-only here: setSortOrder stores it and no method returns it, so ordering by it needs
     * code outside this class.
     */
    private int sortOrder;
    /**
     * Defaults to 0 until setSubscribeState is called; no other field is derived from it.
     */
    private int subscribeState;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getNativeApp() {
        return nativeApp;
    }

    public void setNativeApp(int nativeApp) {
        this.nativeApp = nativeApp;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(int subscribeState) {
        this.subscribeState = subscribeState;
    }
}
