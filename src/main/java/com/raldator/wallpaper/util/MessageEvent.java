/*
 * Carries one int code, such as `UpdatePro` when pro status has changed, to event subscribers.
 */
package com.raldator.wallpaper.util;

public class MessageEvent {
    public static final int point = 1;
    public static final int UpdatePro = 0;// 通知pro已更新
    private int message;

    public MessageEvent(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }
}
