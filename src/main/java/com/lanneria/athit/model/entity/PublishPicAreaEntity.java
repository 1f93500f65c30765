/*
 * Mutable holder of one picture's fields with plain accessors and no checks. pic_id is the one
 * field with a setter but no getter, so code that uses this class can write it but not read it
 * back.
 */
package com.lanneria.athit.model.entity;

/**
 * A picture of the publish screen. upload_flag: 0 new, 1 uploaded, 2 failed.
 */
public class PublishPicAreaEntity {
    /**
     * Write-only through this class; nothing here reads it back.
     */
    private long pic_id;
    private String pic_name;
    private String pic_url;
    /**
     * Stored separately from pic_url, so setting one never changes the other.
     */
    private String pic_native_url;
    private String pic_remark;
    private String pic_ext;
    /**
     * The setter accepts any int, so a value outside the three listed states is kept unchanged.
     */
    private int upload_flag;
    /**
     * An int with no range check, read and written independently of upload_flag.
     */
    private int last_upload;

    public void setPic_id(long pic_id) {
        this.pic_id = pic_id;
    }

    public String getPic_name() {
        return pic_name;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPic_native_url() {
        return pic_native_url;
    }

    public void setPic_native_url(String pic_native_url) {
        this.pic_native_url = pic_native_url;
    }

    public String getPic_remark() {
        return pic_remark;
    }

    public void setPic_remark(String pic_remark) {
        this.pic_remark = pic_remark;
    }

    public String getPic_ext() {
        return pic_ext;
    }

    public void setPic_ext(String pic_ext) {
        this.pic_ext = pic_ext;
    }

    public int getUpload_flag() {
        return upload_flag;
    }

    public void setUpload_flag(int upload_flag) {
        this.upload_flag = upload_flag;
    }

    public int getLast_upload() {
        return last_upload;
    }

    public void setLast_upload(int last_upload) {
        this.last_upload = last_upload;
    }
}
