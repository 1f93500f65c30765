// Stand-in for Alibaba OpenIM's BaseAdvice: base of the advice classes bound with AdviceBinder.
package com.alibaba.mobileim.aop;

public class BaseAdvice {
    protected final Pointcut pointcut;

    public BaseAdvice(Pointcut pointcut) {
        this.pointcut = pointcut;
    }
}
