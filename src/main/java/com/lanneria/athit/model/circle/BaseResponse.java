package com.lanneria.athit.model.circle;

/**
 * The reply of the circle API's circle-subscribe (Gson; the field names are the JSON keys).
 */
public class BaseResponse {
    private int success;
    private String errmsg;

    public int getSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errmsg;
    }
}
