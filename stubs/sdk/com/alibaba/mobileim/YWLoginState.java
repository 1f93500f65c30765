// Stand-in for Alibaba OpenIM's YWLoginState.
package com.alibaba.mobileim;

public enum YWLoginState {
    idle(0), logining(1), fail(2), success(3);

    private final int value;

    YWLoginState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
