package com.lanneria.athit.model.entity;

/**
 * A recommended user of the IM screens (a reused share bean): title holds the user name, url the
 * avatar, height the sex, imageUrl the unionid, width is_certificated and quality is_in_blacklist.
 */
public class ShareInfo {
    private int width;
    private int height;
    private String imageUrl;
    private String url;
    private String title;
    private int quality;

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
