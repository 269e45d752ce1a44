/*
 * Retrofit declarations for blood pressure readings: one list lookup by patient id, plus create,
 * update and delete calls that each return a Result. Create and update share one path and differ
 * only by HTTP method, so the server tells them apart by method alone.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.entity.Result;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

interface BloodPressureInterface {

    @GET("/blood_pressure/list/patientid/{patientId}")
    List<BloodPressure> getBloodPressureListByPatientId(@Path("patientId") Long patientId);

    @POST("/patient/blood_pressure")
    Result createBloodPressure(@Body BloodPressure bloodPressure);

    @PUT("/patient/blood_pressure")
    Result updateBloodPressure(@Body BloodPressure bloodPressure);

    /**
     * The id travels only in the URL and no body is sent, yet the fixed JSON Content-Type header
     * is still attached.
     */
    @DELETE("/patient/blood_pressure/{id}")
    @Headers("Content-Type: application/json")
    Result deleteBloodPressure(@Path("id") Long id);
}
