/*
 * A text message tagged with the image type, timestamped when it is built, with zero send
 * attempts.
 */
package com.quarator.emr.android.common.weixinchat;

import com.quarator.emr.android.common.util.Utils;

public class ImageMessage extends TextMessage{
    public ImageMessage() {
        msgType = Constants.MESSAGE_TYPE_IMAGE;
        time = Utils.GetSystemTime();
        sendTimes = 0;
    }
}
