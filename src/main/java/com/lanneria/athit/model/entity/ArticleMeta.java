/*
 * Mutable holder with one getter and one setter per field, and no checks or derived values, so
 * each getter returns exactly what its setter last stored. A field never set reads as 0 or null.
 */
package com.lanneria.athit.model.entity;

/**
 * A local draft (ArticleDao's Article row): createTime is the save time (ms), reedit the re-edit
 * flag.
 */
public class ArticleMeta {
    private int id;
    private int articleId;
    private String title;
    private String content;
    /**
     * A long, so millisecond counts such as 1,700,000,000,000 fit; an int tops out near
     * 2,147,483,647 and would overflow.
     */
    private long createTime;
    private int circleId;
    private String circleName;
    /**
     * The setter stores any int unchecked, so readers decide how to treat values other than the
     * expected flag values.
     */
    private int reedit;
    /**
     * An int like reedit, with the same lack of range checks; it is independent of every other
     * field here.
     */
    private int allowComment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public int getReedit() {
        return reedit;
    }

    public void setReedit(int reedit) {
        this.reedit = reedit;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(int allowComment) {
        this.allowComment = allowComment;
    }
}
