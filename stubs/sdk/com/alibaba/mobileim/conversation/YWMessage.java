// Stand-in for Alibaba OpenIM's YWMessage (one chat message; the stand-in carries none).
package com.alibaba.mobileim.conversation;

public class YWMessage {
}
