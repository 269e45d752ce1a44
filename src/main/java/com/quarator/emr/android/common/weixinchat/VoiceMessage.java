/*
 * A text message tagged with the voice type, timestamped when it is built, with zero send
 * attempts.
 */
package com.quarator.emr.android.common.weixinchat;

import com.quarator.emr.android.common.util.Utils;

public class VoiceMessage extends TextMessage {
    public VoiceMessage() {
        msgType = Constants.MESSAGE_TYPE_VOICE;
        time = Utils.GetSystemTime();
        sendTimes = 0;
    }
}
