/*
 * Retrofit declarations for follow links between doctors and patients, carried as DoctorPatient
 * objects. Lookups fetch either side's list by id, or only the entries newer than a
 * caller-supplied fetch time. A link is created with POST, confirmed with PUT on the same path,
 * and removed by id with DELETE. Only the delete call takes a bare id; create and confirm send the
 * whole DoctorPatient body.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.entity.Result;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

interface FollowDoctorPatientInterface {
    /**
     * 患者获取关注的医生列表
     */
    @GET("/common/follow/provider_list/{patientId}")
    List<DoctorPatient> getProviderListByPatientId(@Path("patientId") Long patientId);

    /**
     * 获取某医生所关注的病人列表
     */
    @GET("/common/follow/patient_list/{providerId}")
    List<DoctorPatient> getPatientListByProviderId(@Path("providerId") Long providerId);


    /**
     * 根据id获取医生的信息
     */
    @GET("/common/follow/doctor_info/{id}")
    DoctorInfo getDoctorInfoById(@Path("id") Long id);


    /**
     * 患者关注的医生中，获取最新数据
     */
    @GET("/common/follow/latest_providers/{lastFetchTime}")
    List<DoctorPatient> getLatestProviders(@Path("lastFetchTime") Long lastFetchTime);

    /**
     * 对于某个医生所关注的病人中，获取最新数据
     */
    @GET("/common/follow/latest_patients/{lastFetchTime}")
    List<DoctorPatient> getLatestPatients(@Path("lastFetchTime") Long lastFetchTime);


    /**
     * Creation and confirmation post to the same /common/follow path and differ only by HTTP
     * method; both send the full DoctorPatient as JSON.
     */
    @POST("/common/follow")
    Result createFollow(@Body DoctorPatient doctorPatient);

    /**
     * Confirmation reuses the create path with PUT, so any ids or state the server needs must be
     * set on the DoctorPatient before the call.
     */
    @PUT("/common/follow")
    Result confirmFollow(@Body DoctorPatient doctorPatient);

    /**
     * Only the link id goes in the URL; there is no body, yet a JSON Content-Type header is sent.
     */
    @DELETE("/common/follow/{id}")
    @Headers("Content-Type: application/json")
    Result deleteFollow(@Path("id") Long id);
}
