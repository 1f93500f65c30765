/*
 * Value object whose fields are filled once by the constructor and only read afterwards, since the
 * class has no setters.
 */
package com.lanneria.athit.model.entity;

/**
 * One earlier comment (floor) quoted above a reply in the comment list.
 */
public class ListItem {
    private int id;
    private int parentId;
    private String userName;
    private String content;
    private String nickName;
    /**
     * A String, unlike ArticleMeta's long time, and never parsed here; it is shown as received.
     */
    private String createTime;
    /**
     * CommentSubfloorViewFactory renders it with String.valueOf, so a floor of 3 shows as "3".
     */
    private int floor;

    /**
     * Several arguments are Strings, so swapping userName, content or nickName still compiles and
     * silently mislabels a floor.
     */
    public ListItem(int id, int parentId, String userName, String content, String nickName,
                    String createTime, int floor) {
        this.id = id;
        this.parentId = parentId;
        this.userName = userName;
        this.content = content;
        this.nickName = nickName;
        this.createTime = createTime;
        this.floor = floor;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getFloor() {
        return floor;
    }
}
