/*
 * Retrofit declarations for prescriptions: create with POST and update with PUT on the same path,
 * both sending the whole Prescription, and delete by id; every call returns a Result.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.Prescription;
import com.quarator.emr.android.common.entity.Result;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

interface PrescriptionInterface {
    @POST("/common/prescription")
    Result createPrescription(@Body Prescription prescription);

    @PUT("/common/prescription")
    Result updatePrescription(@Body Prescription prescription);

    /**
     * The id is taken from the path, and the fixed JSON Content-Type header is sent with no body.
     */
    @DELETE("/common/prescription/{id}")
    @Headers("Content-Type: application/json")
    Result deletePrescription(@Path("id") Long id);
}
