/*
 * Retrofit declarations for instant messages: a fetch of everything after a given time, newer and
 * older pages around a timestamp for one peer, a multipart send, and delete by id. Paging uses
 * query parameters, whereas the bulk fetch and delete put their value in the path.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.InstantMessage;
import com.quarator.emr.android.common.entity.Result;

import java.util.List;

import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

interface InstantMessageInterface {
    /**
     * lastFetchTime is a boxed Long placed in the path.
     */
    @GET("/common/instant_message/list/{lastFetchTime}")
    List<InstantMessage> getLatestInstantMessageList(@Path("lastFetchTime") Long lastFetchTime);

    /**
     * All three query values are primitive longs, so each is always sent; rows caps the page size
     * and updateTime is the anchor the page is read from.
     */
    @GET("/common/instant_message/new_paged_list")
    List<InstantMessage> getNewPagedInstantMessageList(
            @Query("peerId") long peerId,
            @Query("updateTime") long updateTime,
            @Query("rows") long rows);

    @GET("/common/instant_message/old_paged_list")
    List<InstantMessage> getOldPagedInstantMessageList(
            @Query("peerId") long peerId,
            @Query("updateTime") long updateTime,
            @Query("rows") long rows);

    /**
     * The message is converted by the adapter's converter into the document part and the file is
     * sent as-is in the stream part; the server's reply comes back as an InstantMessage rather
     * than a Result.
     */
    @POST("/common/instant_message")
    @Multipart
    InstantMessage sendInstantMessage(
            @Part("document") InstantMessage instantMessage,
            @Part("stream") TypedFile stream
    );

    @DELETE("/common/instant_message/{id}")
    @Headers("Content-Type: application/json")
    Result deleteInstantMessage(@Path("id") Long id);
}
