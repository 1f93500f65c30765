// Stand-in for Alibaba OpenIM's YWTribe (an IM group).
package com.alibaba.mobileim.tribe;

public interface YWTribe {
    String getTribeName();
}
