/*
 * Adds or removes a user on the IM SDK's contact blacklist, then reports the change to the app
 * server and forwards one combined result to the caller's Callback. addContact and deleteContact
 * each start with the IM contact service. Only when that succeeds and a user id is stored does
 * postAddBlacklist build the server request, which is sent through OkHttpHelper. An IM error gives
 * failure code 0; any failure in the server step gives code 1. The static pendingCallback passes
 * the inner callback from postAddBlacklist to processPendingFeedbackRequest, so those two calls
 * must run back to back.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.util.OkHttpHelper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserProfileState {

    /**
     * Failure codes are 0 when the IM SDK call fails and 1 when the server step fails.
     */
    public interface Callback{
        public void updateStateSuccess();
        public void updateStateFailure(int erroCode);
    }
    /**
     * Lets the server step report its outcome, which the anonymous classes in addContact and
     * deleteContact pass unchanged to the public Callback.
     */
    private interface InnerCallback{
        public void updateStateSuccess();
        public void updateStateFailure(int erroCode);
    }

    public static void addContact(final String userId,final Callback callback){
        AppContext.getInstance().getIMKit().getContactService().addBlackContact(userId, "YOUR_IM_APP_KEY", new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // If no user id is stored, neither success nor failure reaches the caller's
                // callback.
                if (UserSession.getUserId()!=null) {
                    postAddBlacklist(UserSession.getUserId(), userId, new InnerCallback() {
                        @Override
                        public void updateStateSuccess() {
                            callback.updateStateSuccess();
                        }

                        @Override
                        public void updateStateFailure(int erroCode) {
                            callback.updateStateFailure(erroCode);
                        }
                    });
                }
            }
            @Override
            public void onError(int i, String s) {
                // Code 0 marks a failure from the IM SDK; the SDK's own code and message are not
                // passed on.
                callback.updateStateFailure(0);
            }
            @Override
            public void onProgress(int i) {
            }
        });

    }

    public static void deleteContact(final String userId,final Callback callback){
        AppContext.getInstance().getIMKit().getContactService().removeBlackContact(userId, "YOUR_IM_APP_KEY", new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {

                if (UserSession.getUserId()!=null) {
                    // Same server step and forwarding as in addContact.
                    postAddBlacklist(UserSession.getUserId(), userId, new InnerCallback() {
                        @Override
                        public void updateStateSuccess() {
                            callback.updateStateSuccess();
                        }

                        @Override
                        public void updateStateFailure(int erroCode) {
                            callback.updateStateFailure(erroCode);
                        }
                    });
                }
            }
            @Override
            public void onError(int i, String s) {
                callback.updateStateFailure(0);
            }

            @Override
            public void onProgress(int i) {
            }
        });
    }


    /**
     * Static and shared. Each postAddBlacklist call overwrites it; each request takes its own copy
     * when it is enqueued, so every response reports to its own caller.
     */
    static InnerCallback pendingCallback;

    private static void postAddBlacklist(String fromUserId,String toUserId,InnerCallback callback) {
        // Must be set before processPendingFeedbackRequest runs, because that method reads it as
        // its first step.
        pendingCallback = callback;
        String url = "https://api.campus-app.example/v1/openconnected/add-blacklist?from="+fromUserId+"&to="+ toUserId;
        String session = UserSession.getSessionCookie();
        // With a null or empty cookie nothing is sent and the callback reports failure.
        if (session != null && !session.equals("")) {
            Request request = new Request.Builder().url(url)
                    .addHeader("cookie", session)
                    .build();
            processPendingFeedbackRequest(request);
        } else {
            callback.updateStateFailure(1);
        }
    }

    private static void processPendingFeedbackRequest(Request request) {
        final InnerCallback requestCallback = pendingCallback;
        OkHttpHelper.enqueueRequest(request, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network or I/O failure before any response gets the same code 1 as a server
                // rejection.
                requestCallback.updateStateFailure(1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseJSON = response.body().string();
                try {
                    JSONObject jsonResult = new JSONObject(responseJSON);
                    // A body such as {"success":1} reports success. {"success":0}, a missing key
                    // (optInt then gives 0) or any other number reports code 1.
                    int code = jsonResult.optInt("success");
                    if (code == 1) {
                        requestCallback.updateStateSuccess();
                    }
                    else    {
                        requestCallback.updateStateFailure(1);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON ends up here and still reaches the caller as code 1,
                    // so every response produces exactly one callback.
                    e.printStackTrace();
                    requestCallback.updateStateFailure(1);
                }
            }
        });
    }

}
