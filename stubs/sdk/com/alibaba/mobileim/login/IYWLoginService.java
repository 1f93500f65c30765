// Stand-in for Alibaba OpenIM's IYWLoginService. There is no IM server: a log-in with a user id and
// a password succeeds, one without fails; both answer at once through the callback.
package com.alibaba.mobileim.login;

import android.text.TextUtils;

import com.alibaba.mobileim.YWLoginState;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class IYWLoginService {
    private YWLoginState loginState = YWLoginState.idle;

    public YWLoginState getLoginState() {
        return loginState;
    }

    public void login(YWLoginParam param, IWxCallback callback) {
        if (TextUtils.isEmpty(param.userId) || TextUtils.isEmpty(param.password)) {
            loginState = YWLoginState.fail;
            callback.onError(-1, "user id and password required");
        } else {
            loginState = YWLoginState.success;
            callback.onSuccess();
        }
    }

    public void logout(IWxCallback callback) {
        loginState = YWLoginState.idle;
        callback.onSuccess();
    }
}
