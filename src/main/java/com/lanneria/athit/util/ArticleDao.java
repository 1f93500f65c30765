/*
 * Reads and writes articles and their pictures in the local SQLite tables that DatabaseHelper
 * creates. Picture rows point to their article through their own article_id column. The
 * constructor opens the readable and writable handles once, and every method reuses them. Pictures
 * are passed around as LinkedHashMaps whose order follows the Picture rows' _id, which is their
 * insertion order.
 */
package com.lanneria.athit.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanneria.athit.model.entity.ArticleMeta;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArticleDao {
    private DatabaseHelper dbHelper;
    private Context context;
    /**
     * Reused by getAllArticles, which clears and refills it. Each call returns this same list, so
     * results from an earlier call change in place.
     */
    List<ArticleMeta> articles = new ArrayList<>();
    private SQLiteDatabase readableDb;
    private SQLiteDatabase writableDb;

    public ArticleDao(Context context) {
        this.context = context;
        if(dbHelper == null){
            dbHelper = new DatabaseHelper(context);
        }
        readableDb = dbHelper.getReadableDatabase();
        writableDb = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row's _id.
     */
    public int insertArticle(int score, String nickname, String avatarUrl, Long createTime, int replyCount,String articleText, int likes, int flags ) {
        // The arguments go to the columns in parameter order: article_id, title, content, date,
        // circle_id, subscription, reedit, allow_comment.
        ContentValues values = new ContentValues();
        values.put("article_id", score);
        values.put("title", nickname);
        values.put("content", avatarUrl);
        values.put("date", createTime);
        values.put("circle_id", replyCount);
        values.put("subscription", articleText);
        values.put("reedit", likes);
        values.put("allow_comment", flags);
        writableDb.insert("Article", null, values);
        // last_insert_rowid() belongs to the connection, so this depends on readableDb sharing
        // writableDb's connection. getReadableDatabase normally returns the same object. Every
        // Article row yields the same value, so taking the first row is enough.
        Cursor c = readableDb.rawQuery("select last_insert_rowid() from Article", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }


    /**
     * Removes only the Article row with this _id; its Picture rows stay in place.
     */
    public void deleteArticle(int rank){
        writableDb.delete("Article","_id = ?",new String[]{rank+""});
    }

    public void deletePicturesByArticleId(int articleId){
        LoggerFacade.info("delete pictures-----");
        writableDb.delete("Picture","article_id = ?",new String[]{articleId+""});
        // Queries again after the delete; the logged count should be 0.
        LoggerFacade.info("删除后---" + getPictures(articleId).size());
    }

    /**
     * article_id is not overwritten. date becomes the current time as a string, so an edited
     * article moves to the top of getAllArticles' date-descending order.
     */
    public void updateArticle(int rank,ArticleMeta articleMeta){
        ContentValues values = new ContentValues();
        values.put("title", articleMeta.getTitle());
        values.put("content", articleMeta.getContent());
        values.put("date", System.currentTimeMillis()+"");
        values.put("circle_id", articleMeta.getCircleId());
        values.put("subscription", articleMeta.getCircleName());
        values.put("reedit",articleMeta.getReedit());
        values.put("allow_comment", articleMeta.getAllowComment());
        writableDb.update("Article",values,"_id = ?",new String[]{rank+""});
    }

    /**
     * Matches on article_id. Every matching row is updated, and
     * nothing happens if none match.
     */
    public void updateArticleByArticleId(ArticleMeta articleMeta){
        int articleId = articleMeta.getArticleId();
        ContentValues values = new ContentValues();
        values.put("title", articleMeta.getTitle());
        values.put("content", articleMeta.getContent());
        values.put("date", System.currentTimeMillis()+"");
        values.put("circle_id", articleMeta.getCircleId());
        values.put("subscription", articleMeta.getCircleName());
        values.put("reedit",articleMeta.getReedit());
        values.put("allow_comment", articleMeta.getAllowComment());
        writableDb.update("Article",values,"article_id = ?",new String[]{articleId+""});
    }

    /**
     * Replaces all of the article's pictures: the delete runs first, then the map is inserted in
     * iteration order, so the new _ids and a later getPictures keep that order. An empty map
     * leaves the article with no pictures.
     */
    public void replacePictures(int articleId, LinkedHashMap<String, PublishPicAreaEntity> pictures){
        deletePicturesByArticleId(articleId);
        LoggerFacade.info("update picture length---"+pictures.size());
        LoggerFacade.info("11111111----"+getPictures(articleId).size());
        if(pictures.size()>0){
            LoggerFacade.info("in----"+articleId);
            insertPictures(articleId,pictures);
            LoggerFacade.info("2222222222----"+getPictures(articleId).size());
        }
    }

    /**
     * The row must exist, because the values are read from the first row without checking
     * moveToFirst's result.
     */
    public ArticleMeta getArticle(int rank){
        Cursor cursor = readableDb.rawQuery("SELECT * FROM Article WHERE _id = ?",new String[]{rank+""});
        cursor.moveToFirst();
        ArticleMeta article = new ArticleMeta();
        article.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        article.setArticleId(cursor.getInt(cursor.getColumnIndex("article_id")));
        article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        article.setContent(cursor.getString(cursor.getColumnIndex("content")));
        // date is a VARCHAR column, and SQLite turns the stored digit text into a long here.
        article.setCreateTime(cursor.getLong(cursor.getColumnIndex("date")));
        article.setCircleId(cursor.getInt(cursor.getColumnIndex("circle_id")));
        article.setCircleName(cursor.getString(cursor.getColumnIndex("subscription")));
        article.setReedit(cursor.getInt(cursor.getColumnIndex("reedit")));
        article.setAllowComment(cursor.getInt(cursor.getColumnIndex("allow_comment")));
        cursor.close();
        return article;
    }

    public List<ArticleMeta> getAllArticles() {
        Cursor cursor = readableDb.rawQuery("SELECT * FROM Article ORDER BY date DESC",null);
        articles.clear();
        try {
            while(cursor.moveToNext()){
                ArticleMeta article = new ArticleMeta();
                article.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                article.setArticleId(cursor.getInt(cursor.getColumnIndex("article_id")));
                article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                article.setContent(cursor.getString(cursor.getColumnIndex("content")));
                article.setCreateTime(cursor.getLong(cursor.getColumnIndex("date")));
                article.setCircleId(cursor.getInt(cursor.getColumnIndex("circle_id")));
                article.setCircleName(cursor.getString(cursor.getColumnIndex("subscription")));
                article.setReedit(cursor.getInt(cursor.getColumnIndex("reedit")));
                article.setAllowComment(cursor.getInt(cursor.getColumnIndex("allow_comment")));
                articles.add(article);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return articles;
    }

    public LinkedHashMap<String,PublishPicAreaEntity> getPictures(int articleId) {
        // SQLite column names ignore case, so _ID matches _id and rows come back in insertion
        // order.
        Cursor cursor = readableDb.rawQuery("SELECT * FROM Picture WHERE article_id = ? ORDER BY _ID ASC" , new String[]{articleId+""});
        LinkedHashMap<String,PublishPicAreaEntity> pictures = new LinkedHashMap<String,PublishPicAreaEntity>();
        pictures.clear();
        try {
            while(cursor.moveToNext()){
                PublishPicAreaEntity picture = new PublishPicAreaEntity();
                picture.setPic_name(cursor.getString(cursor.getColumnIndex("pic_name")));
                picture.setPic_native_url(cursor.getString(cursor.getColumnIndex("pic_native_url")));
                picture.setPic_url(cursor.getString(cursor.getColumnIndex("pic_url")));
                picture.setPic_remark(cursor.getString(cursor.getColumnIndex("pic_remark")));
                picture.setUpload_flag(cursor.getInt(cursor.getColumnIndex("upload_flag")));
                // last_upload has no column, so every loaded picture starts at 0.
                picture.setLast_upload(0);
                // Rows with an empty native path are keyed by pic_url, and all others by
                // pic_native_url. If two rows share a key, the later value replaces the earlier
                // one but keeps the earlier one's position.
                if(cursor.getString(cursor.getColumnIndex("pic_native_url")).length() == 0){
                    pictures.put(picture.getPic_url(),picture);
                }else{
                    pictures.put(picture.getPic_native_url(),picture);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return pictures;
    }

    public void insertPictures(int articleId,LinkedHashMap<String, PublishPicAreaEntity> pictures) {
        // A negative article id or an empty map inserts nothing.
        if(articleId>=0 && pictures.size()!=0){
            String sql = "insert into Picture(article_id, pic_name, pic_url, pic_native_url, pic_remark, upload_flag) values (?, ?, ?, ?, ?, ?)";
            // The statement is compiled once and rebound for each picture; each bind replaces the
            // previous row's value.
            SQLiteStatement statement = writableDb.compileStatement(sql);
            writableDb.beginTransaction();    //手动设置开始事务
            for (Map.Entry<String,PublishPicAreaEntity> pic : pictures.entrySet()) {
                PublishPicAreaEntity picture = pic.getValue();
                statement.bindLong(1, articleId);
                // Null fields are stored as "", which is what getPictures' empty-path check relies
                // on for rows written here.
                statement.bindString(2, picture.getPic_name()==null?"":picture.getPic_name());
                statement.bindString(3, picture.getPic_url()==null?"":picture.getPic_url());
                statement.bindString(4, picture.getPic_native_url()==null?"":picture.getPic_native_url());
                statement.bindString(5, picture.getPic_remark()==null?"":picture.getPic_remark());
                statement.bindLong(6, picture.getUpload_flag());
                statement.executeInsert();
                LoggerFacade.info("insert picutures");
            }
            writableDb.setTransactionSuccessful();    //设置事务处理成功，不设置会自动回滚不提交
            writableDb.endTransaction();        //处理完成
            statement.close();
        }

    }

    /**
     * Returns the _id when the row exists, else 0. AUTOINCREMENT ids start at 1, so 0 means not
     * found.
     */
    public int findIdById(int rank){
        Cursor cursor = readableDb.rawQuery("SELECT * FROM Article WHERE _id = ?",new String[]{rank+""});
        try {
            while(cursor.moveToNext()){
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Returns the _id of the first row with this article_id, or 0 when there is none
     * (AUTOINCREMENT ids start at 1). With several matches, which one comes first is not defined,
     * as the query has no ORDER BY.
     */
    public int findIdByArticleId(int articleId){
        Cursor cursor = readableDb.rawQuery("SELECT * FROM Article WHERE article_id = ?",new String[]{articleId+""});
        try {
            while(cursor.moveToNext()){
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

}
