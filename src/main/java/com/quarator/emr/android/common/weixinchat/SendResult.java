/*
 * Holds the status parsed from the chat endpoint's JSON reply. Gson runs the default constructor,
 * so status stays the error value when the reply omits it.
 */
package com.quarator.emr.android.common.weixinchat;

public class SendResult {
    public static String SEND_SUCCESS = "success";
    public static String SEND_ERROR = "error";

    private String status = SEND_ERROR;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
