// Stand-in for Apache Cordova's PluginResult: the outcome of one plugin call, as sent to the page.
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {
    /** Values as Cordova's cordova.js numbers them. */
    public enum Status { OK(1), ERROR(9); final int code; Status(int code) { this.code = code; } }

    private final Status status;
    private final String message;

    /** message: a String, a JSONObject/JSONArray or null; kept JSON-encoded. */
    public PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message == null ? "null"
                : message instanceof String ? JSONObject.quote((String) message) : message.toString();
    }

    public Status getStatus() {
        return status;
    }

    /** The message JSON-encoded (a String result comes back quoted). */
    public String getMessage() {
        return message;
    }
}
