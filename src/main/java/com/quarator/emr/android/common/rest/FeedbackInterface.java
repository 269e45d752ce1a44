/*
 * Posts one Feedback object as the request body and returns the server's Result.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.Feedback;
import com.quarator.emr.android.common.entity.Result;

import retrofit.http.Body;
import retrofit.http.POST;

interface FeedbackInterface {

    @POST("/feedback")
    Result createFeedback(@Body Feedback feedback);
}
