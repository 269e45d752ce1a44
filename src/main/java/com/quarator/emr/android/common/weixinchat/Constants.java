/*
 * Shared chat settings: the endpoint messages are posted to, the type tags serialized with each
 * message, and the send-attempt limit.
 */
package com.quarator.emr.android.common.weixinchat;

public class Constants {
    public static String WEIXIN_TEXT_URL = "https://weixin.clinic.example/app/getMsgTxtFromApp.php";
    public static String MESSAGE_TYPE_TEXT = "txt";
    public static String MESSAGE_TYPE_IMAGE = "image";
    public static String MESSAGE_TYPE_VOICE = "voice";

    public static int MAX_RESEND_TIMES = 3;
}
