package com.lanneria.athit.model.entity;

/**
 * An article row of the news, column, search, favourite and "my articles" lists. The fields are
 * reused, the same way by every list: title holds the article id, category the title (HTML),
 * createdAt the url, tags the author or department, content the publish time, digest/cover/sourceUrl
 * the read/like/comment counts, readCount is_recommended, shareCount is_competetive, link the title
 * image (in the favourites list the favour time), hint the search snippet, note the status ("p"
 * published), status is_checked (0 in review, 1 reviewed), remark the audit message, author the
 * circle (subscription) names, imageUrl the column name.
 */
public class ArticleDraft {
    private String title;
    private String category;
    private String createdAt;
    private String tags;
    private String content;
    private String digest;
    private String cover;
    private String sourceUrl;
    private int readCount;
    private int shareCount;
    private String link;
    private String hint;
    private String[] images;
    private String imageUrl;
    private String note;
    private int status;
    private String remark;
    private String author;
    private String sourceSiteName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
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
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSourceSiteName(String sourceSiteName) {
        this.sourceSiteName = sourceSiteName;
    }

    /** Adds one more circle name to author. */
    public void addSubscribeName(String subscribeName) {
        author = (author == null || author.length() == 0) ? subscribeName : author + " " + subscribeName;
    }
}
