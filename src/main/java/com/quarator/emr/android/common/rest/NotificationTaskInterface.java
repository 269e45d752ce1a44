/*
 * Retrofit declarations for notification tasks: a paged list for one receiver, creation from a
 * posted body, and cancellation by id.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.NotificationTask;
import com.quarator.emr.android.common.entity.Result;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

interface NotificationTaskInterface {
    /**
     * The receiver id is a String sent as the to query parameter; offset and rows are primitive
     * longs, so they are always included and define the page window.
     */
    @GET("/common/notification_task/list")
    List<NotificationTask> getNotificationTaskList(
            @Query("to") String receiverId,
            @Query("offset") long offset,
            @Query("rows") long rows);

    @POST("/common/notification_task")
    Result createNotificationTask(@Body NotificationTask notificationTask);


    /**
     * Cancelling is an HTTP DELETE on the task id with no body, while the fixed JSON Content-Type
     * header is still sent.
     */
    @DELETE("/common/notification_task/{id}")
    @Headers("Content-Type: application/json")
    Result cancelNotificationTask(@Path("id") Long id);
}
