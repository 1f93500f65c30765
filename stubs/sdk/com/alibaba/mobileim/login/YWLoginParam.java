// Stand-in for Alibaba OpenIM's YWLoginParam: the account a log-in is for.
package com.alibaba.mobileim.login;

public class YWLoginParam {
    final String userId;
    final String password;

    private YWLoginParam(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }
}
