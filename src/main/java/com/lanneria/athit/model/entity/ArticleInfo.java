/*
 * One holder shared by comment rows and like messages. Comment rows use the comment, user and like
 * fields; like messages add publishTime, messageType and the article fields. Fields a row kind
 * does not use stay null or 0, and nothing is checked.
 */
package com.lanneria.athit.model.entity;

/**
 * A comment of an article, or a like message. text is the comment or message text, certificated
 * is_certificated, liked 1 when the user liked the comment, publishTime the message time (s);
 * articleUrl, articleId and articleDate the liked article.
 */
public class ArticleInfo {
    private int commentId;
    private String avatarUrl;
    private String text;
    /**
     * The comment time is kept as text, while publishTime is a number of seconds.
     */
    private String commentTime;
    /**
     * Left unset it is 0, not the 1 that marks a liked comment.
     */
    private int liked;
    private int likeCount;
    private String userName;
    /**
     * The raw int flag as received; it stays 0 when unset.
     */
    private int certificated;
    private String nameColor;
    private String unionId;
    /**
     * Seconds, not milliseconds: for java.util.Date multiply by 1000L, so 1,500,000,000 becomes
     * 1,500,000,000,000 ms, which an int multiply would overflow.
     */
    private long publishTime;
    private String messageType;
    private String articleUrl;
    /**
     * The articleId is an int here, while ArticleDraft keeps its id as a String, so comparing the
     * two needs a conversion.
     */
    private int articleId;
    private String articleDate;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCertificated() {
        return certificated;
    }

    public void setCertificated(int certificated) {
        this.certificated = certificated;
    }

    public String getNameColor() {
        return nameColor;
    }

    public void setNameColor(String nameColor) {
        this.nameColor = nameColor;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getArticleDate() {
        return articleDate;
    }

    public void setArticleDate(String articleDate) {
        this.articleDate = articleDate;
    }
}
