/*
 * Mutable holder of a user's fields. certificated and inBlacklist have setters but no getters, so
 * they can be filled in but not read through this class; the other four fields have both.
 */
package com.lanneria.athit.model.entity;

/**
 * A recommended user of the IM screens. sex is 1 male, 2 female; certificated and inBlacklist are
 * 1 when true.
 */
public class ShareInfo {
    private int certificated;
    /**
     * Defaults to 0 until set, which matches neither listed value, so an unfilled record reads as
     * neither sex.
     */
    private int sex;
    private String unionId;
    private String avatarUrl;
    private String userName;
    /**
     * Write-only, like certificated: setInBlacklist stores it and nothing here returns it.
     */
    private int inBlacklist;

    public void setCertificated(int certificated) {
        this.certificated = certificated;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setInBlacklist(int inBlacklist) {
        this.inBlacklist = inBlacklist;
    }
}
