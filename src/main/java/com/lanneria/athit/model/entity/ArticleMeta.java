package com.lanneria.athit.model.entity;

/**
 * A local draft (ArticleDao's Article row). The field names don't match the contents: rank is the
 * row _id, score the server article id, nickname the title, avatarUrl the content, createTime the
 * save time (ms), replyCount the circle id, text the circle name, likes the re-edit flag and flags
 * allow_comment.
 */
public class ArticleMeta {
    private int rank;
    private int score;
    private String nickname;
    private String avatarUrl;
    private long createTime;
    private int replyCount;
    private String text;
    private int likes;
    private int flags;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
