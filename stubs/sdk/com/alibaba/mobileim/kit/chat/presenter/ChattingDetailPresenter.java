// Stand-in for Alibaba OpenIM's ChattingDetailPresenter (the chat page's presenter, passed to the
// chatting advice).
package com.alibaba.mobileim.kit.chat.presenter;

public class ChattingDetailPresenter {
}
