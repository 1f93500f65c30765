package com.lanneria.athit.model.account;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanneria.athit.model.entity.ArticleInfo;
import com.lanneria.athit.model.entity.SubscribeItem;
import com.lanneria.athit.model.entity.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the running app keeps in memory for the current user: the session cookie, the unionid,
 * the subscribed and other columns, the applications, read articles, message counts, the
 * publish screen's state and the grade query account. Nothing here is persisted (AppPreferences
 * and CacheStore are).
 */
public class UserSession {
    private static UserSession instance;

    private static String sessionCookie;
    /** The user's unionid (the IM and profile id). */
    private static String userId;
    private static String peerId;
    private static ArrayList<Subscription> subscribed = new ArrayList<>();
    private static ArrayList<Subscription> unsubscribed = new ArrayList<>();

    private String appVersion = "";
    private final ArrayList<String> readNewsIds = new ArrayList<>();
    private final ArrayList<SubscribeItem> subscribeList = new ArrayList<>();
    private ArrayList<SubscribeItem> appList = new ArrayList<>();
    private final ArrayList<Object> messageList = new ArrayList<>();
    private final ArrayList<ArticleInfo> likeList = new ArrayList<>();
    private int unreadCount;
    private int commentCount;
    private int likeCount;
    private boolean updateMode;
    private boolean uploadFinished = true;

    // grade query account
    private String username;
    private String password;
    private String name;
    private int grade;
    private int queryMode = 1;
    private String ticket;
    private List<Map.Entry<String, String>> semesters;
    private String averageScore = "";
    private String rank = "";

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            appVersion = version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
    }

    public static String getSessionCookie() {
        return sessionCookie;
    }

    public void setSessionCookie(String cookie) {
        sessionCookie = cookie;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String unionId) {
        userId = unionId;
    }

    public static void setPeerId(String id) {
        peerId = id;
    }

    public static ArrayList<Subscription> getSubscribed() {
        return subscribed;
    }

    public static void setSubscribed(ArrayList<Subscription> list) {
        subscribed = list;
    }

    public static ArrayList<Subscription> getUnsubscribed() {
        return unsubscribed;
    }

    public static void setUnsubscribed(ArrayList<Subscription> list) {
        unsubscribed = list;
    }

    /** Moves the column into the subscribed list. */
    public void addSubscription(Subscription subscription) {
        removeById(unsubscribed, subscription.getId());
        if (indexOf(subscribed, subscription.getId()) < 0) {
            subscribed.add(subscription);
        }
    }

    /** Moves the column with this id back to the other columns. */
    public void removeSubscription(int subscribeId) {
        Subscription removed = removeById(subscribed, subscribeId);
        if (removed != null && indexOf(unsubscribed, subscribeId) < 0) {
            unsubscribed.add(removed);
        }
    }

    private static int indexOf(List<Subscription> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static Subscription removeById(List<Subscription> list, int id) {
        int index = indexOf(list, id);
        return index < 0 ? null : list.remove(index);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ArrayList<String> getReadNewsIds() {
        return readNewsIds;
    }

    /** Every application with its subscribe state, as the edit screen lists them. */
    public ArrayList<SubscribeItem> getSubscribeList() {
        return subscribeList;
    }

    /** The user's applications, as the applications tab shows them. */
    public ArrayList<SubscribeItem> getAppList() {
        return appList;
    }

    public void setAppList(ArrayList<SubscribeItem> list) {
        appList = list;
    }

    public void setAppSubscribed(int appId, int subscribed) {
        for (SubscribeItem item : subscribeList) {
            if (item.getId() == appId) {
                item.setSubscribeState(subscribed);
            }
        }
    }

    public ArrayList<Object> getMessageList() {
        return messageList;
    }

    public ArrayList<ArticleInfo> getLikeList() {
        return likeList;
    }

    /** The number of new messages (the server's "count"); above 0 shows the red point. */
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    public void setCommentCount(int count) {
        commentCount = count;
    }

    public void setLikeCount(int count) {
        likeCount = count;
    }

    /** True while an already published article is being edited. */
    public boolean isUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;
    }

    /** False while the publish screen uploads pictures in the background. */
    public boolean isUploadFinished() {
        return uploadFinished;
    }

    public void setUploadFinished(boolean uploadFinished) {
        this.uploadFinished = uploadFinished;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /** 1: the campus (CAS/jwts) query, 0: the MobileApp query. */
    public int getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(int queryMode) {
        this.queryMode = queryMode;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /** Semester code → semester title, oldest first. */
    public List<Map.Entry<String, String>> getSemesters() {
        return semesters;
    }

    public void setSemesters(List<Map.Entry<String, String>> semesters) {
        this.semesters = semesters;
    }

    public int getSemesterCount() {
        return semesters == null ? 0 : semesters.size();
    }

    public String getAverageScore() {
        return averageScore;
    }

    public String getRank() {
        return rank;
    }
}
