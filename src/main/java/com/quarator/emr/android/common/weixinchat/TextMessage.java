package com.quarator.emr.android.common.weixinchat;

import com.quarator.emr.android.common.util.Utils;

/**
 * A chat text message for the WeChat bridge; MessageSendService posts it as Gson JSON, so the
 * field names are its wire form. ImageMessage and VoiceMessage set msgType, time and sendTimes
 * directly.
 */
public class TextMessage {
    protected String msgType;
    protected long time;
    protected int sendTimes;
    private String content;
    private long from;
    private long to;

    public TextMessage() {
        // Every new message starts as text with sendTimes 0. It is stamped with its creation time,
        // not the time it is sent.
        msgType = Constants.MESSAGE_TYPE_TEXT;
        time = Utils.GetSystemTime();
        sendTimes = 0;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public int getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(int sendTimes) {
        this.sendTimes = sendTimes;
    }
}
