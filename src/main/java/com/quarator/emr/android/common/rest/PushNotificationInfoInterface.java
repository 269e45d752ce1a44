/*
 * Registers push notification details by posting a PushNotificationInfo body to
 * /common/push_notification and returns the server's Result.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.PushNotificationInfo;
import com.quarator.emr.android.common.entity.Result;

import retrofit.http.Body;
import retrofit.http.POST;

interface PushNotificationInfoInterface {
    @POST("/common/push_notification")
    Result pushNotificationRegister(@Body PushNotificationInfo pushNotificationInfo);
}
