/*
 * Retrofit declarations for the patient side of the service: phone registration, login, profile
 * create, read, update and delete, two password-change routes, PIN generation, an app version
 * check and data synchronisation. Sync works through getLatestUpdateTime, which returns a
 * SyncTime, then getAllData or getLatestData to pull records newer than a given time. Most write
 * calls return a generic Result, whereas login returns a LoginResult and the PIN call a User.Pin.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.AppVersion;
import com.quarator.emr.android.common.entity.LoginResult;
import com.quarator.emr.android.common.entity.PatientBase;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.entity.PatientLatestData;
import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.entity.PinGeneration;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.entity.SyncTime;
import com.quarator.emr.android.common.entity.User;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

interface PatientInterface {
    @POST("/patient/register/phonecell")
    Result registerByPhonecell(@Body PatientBase patientBase);

    /**
     * Login is a POST that creates a session from PatientSecure; the reply is a LoginResult, not a
     * Result.
     */
    @POST("/patient/session")
    LoginResult login(@Body PatientSecure patientSecure);

    @POST("/patient/profile")
    Result createPatientProfile(@Body PatientFull patientFull);

    /**
     * Update takes the full PatientFull body with no id in the path, so the id named in the method
     * reaches the server only inside the body.
     */
    @PUT("/patient/profile")
    Result updatePatientProfileById(@Body PatientFull patientFull);

    @DELETE("/patient/profile/{id}")
    @Headers("Content-Type: application/json")
    Result deletePatientProfileById(@Path("id") Long id);

    @GET("/patient/profile/{id}")
    PatientFull getPatientProfileById(@Path("id") Long id);

    /**
     * The list is keyed by a provider id, unlike the single read above, which is keyed by the
     * profile id.
     */
    @GET("/patient/profile/list/{providerId}")
    List<PatientFull> getPatientProfileListByProviderId(@Path("providerId") Long providerId);

    /**
     * Both password routes take the same PatientSecure body and differ only in the last path
     * segment, which tells the server whether the old password or a PIN proves the change.
     */
    @PUT("/patient/password/oldpassword")
    Result changePasswordWithOldpassword(@Body PatientSecure patientSecure);

    @PUT("/patient/password/pin")
    Result changePasswordWithPin(@Body PatientSecure patientSecure);


    /**
     * The reply is parsed into the nested User.Pin type.
     */
    @POST("/patient/pin")
    User.Pin getPin(@Body PinGeneration pinGeneration);

    /**
     * The caller's own version number, an int, is placed in the path; the server answers with an
     * AppVersion.
     */
    @GET("/patient/android/latest_version/{myversion}")
    AppVersion getLatestAndroidAppVersion(@Path("myversion") int myversion);

    @GET("/patient/latest_update_time")
    SyncTime getLatestUpdateTime();

    /**
     * Both values are primitive longs sent as query parameters, so they are always present.
     */
    @GET("/patient/all_data")
    PatientLatestData getAllData(
            @Query("patientId") long patientId,
            @Query("lastFetchTime") long lastFetchTime);

    /**
     * Unlike getAllData, this takes no patient id, only the time placed in the path.
     */
    @GET("/patient/latest_data/{last_update_time}")
    PatientLatestData getLatestData(@Path("last_update_time") long last_update_time);
}
