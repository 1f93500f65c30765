/*
 * A plain holder that each list fills through the setters; nothing is checked, and any field a
 * list does not set stays null or 0. Counts and the publish time are Strings, kept as text rather
 * than numbers.
 */
package com.lanneria.athit.model.entity;

/**
 * An article row of the news, column, search, favourite and "my articles" lists. title is HTML,
 * author the author or department, link the title image (in the favourites list the favour time),
 * hint the search snippet, status the publish status ("p" published), checked is_checked (0 in
 * review, 1 reviewed), subscribeNames the circle (subscription) names.
 */
public class ArticleDraft {
    /**
     * The id is text, so compare it with equals.
     */
    private String id;
    private String title;
    private String url;
    private String author;
    private String publishTime;
    /**
     * The click, like and comment counts are text; an empty or missing count is never turned into
     * 0.
     */
    private String clickCount;
    private String likeCount;
    private String commentsCount;
    /**
     * The int flags stay 0 when a list does not set them.
     */
    private int recommended;
    private int competitive;
    private String link;
    private String hint;
    private String[] images;
    private String columnName;
    private String status;
    /**
     * Left unset it is 0, which the class comment maps to "in review".
     */
    private int checked;
    private String auditMessage;
    /**
     * Space-separated circle names, built up by addSubscribeName.
     */
    private String subscribeNames;
    private String sourceSiteName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getClickCount() {
        return clickCount;
    }

    public void setClickCount(String clickCount) {
        this.clickCount = clickCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getRecommended() {
        return recommended;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public void setCompetitive(int competitive) {
        this.competitive = competitive;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String[] getImages() {
        // Returns the stored array itself, so changes through either reference show in both.
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Null when the row came from a list that sets no status.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public String getSubscribeNames() {
        return subscribeNames;
    }

    public void setSubscribeNames(String subscribeNames) {
        this.subscribeNames = subscribeNames;
    }

    public void setSourceSiteName(String sourceSiteName) {
        this.sourceSiteName = sourceSiteName;
    }

    /** Adds one more circle name to author. */
    public void addSubscribeName(String subscribeName) {
        // Appends with one space, and a null or empty value starts fresh: null then "A" gives "A",
        // then "B" gives "A B". An empty name still adds a space, so "A" then "" gives "A ".
        subscribeNames = (subscribeNames == null || subscribeNames.length() == 0) ? subscribeName : subscribeNames + " " + subscribeName;
    }
}
