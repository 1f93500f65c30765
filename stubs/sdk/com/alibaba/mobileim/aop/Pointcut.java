// Stand-in for Alibaba OpenIM's Pointcut: handed to each advice class when the kit creates it.
package com.alibaba.mobileim.aop;

public class Pointcut {
    private final PointCutEnum type;

    public Pointcut(PointCutEnum type) {
        this.type = type;
    }
}
