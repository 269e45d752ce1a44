/*
 * Retrofit declarations for the general user side of the service: registration, login, two
 * password-change routes, profile read and update, a ping, PIN generation, an app version check,
 * sync calls, a filtered doctor search, and an audit application with its status. Requests use
 * nested User types as bodies, while sync works as on the patient side, with a SyncTime from
 * getLatestUpdateTime and then a UserLatestData for everything newer than a given time.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.AppVersion;
import com.quarator.emr.android.common.entity.DoctorFilter;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.LoginResult;
import com.quarator.emr.android.common.entity.PinGeneration;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.entity.SyncTime;
import com.quarator.emr.android.common.entity.User;
import com.quarator.emr.android.common.entity.UserAudit;
import com.quarator.emr.android.common.entity.UserAuditResult;
import com.quarator.emr.android.common.entity.UserLatestData;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

interface UserInterface {
    @POST("/user/register/phonecell")
    Result registerByPhonecell(@Body User.RegisterUser registerUser);

    @POST("/user/session")
    LoginResult loginUser(@Body User.LoginUser loginUser);


    @PUT("/user/password/oldpassword")
    Result changePasswordWithOldpassword(@Body User.UserSecure userSecure);

    /**
     * This route shares its body type with the old-password route; only the final path segment
     * selects PIN-based verification.
     */
    @PUT("/user/password/pin")
    Result changePasswordWithPin(@Body User.UserSecure userSecure);

    @PUT("/user/profile")
    Result updateUserProfileFullById(@Body User.UserProfileFull userProfileFull);

    /**
     * The id is a primitive long, so null cannot be passed, unlike the boxed ids used elsewhere.
     */
    @GET("/user/profile/{id}")
    User.UserProfileFull getUserProfileFullById(@Path("id") long id);

    /**
     * Returning Retrofit's raw Response skips body conversion, leaving the status, headers and
     * body stream for the caller to read.
     */
    @GET("/user/ping")
    Response ping();

    @POST("/user/pin")
    User.Pin getPin(@Body PinGeneration pinGeneration);

    @GET("/user/android/latest_version/{myversion}")
    AppVersion getLatestAndroidAppVersion(@Path("myversion") int myversion);

    @GET("/user/latest_update_time")
    SyncTime getLatestUpdateTime();

    /**
     * The time goes in the path and no user id is sent.
     */
    @GET("/user/latest_data/{last_update_time}")
    UserLatestData getLatestData(@Path("last_update_time") long last_update_time);

    /**
     * The filter is posted as a JSON body even though the call only reads data.
     */
    @POST("/user/doctor_list/filter")
    List<DoctorInfo> getDoctorListByFilter(@Body DoctorFilter doctorFilter);

    /**
     * The audit record is converted into a part named UserAudit and the file goes in the stream
     * part; both names are part of the request format.
     */
    @Multipart
    @POST("/user/audit")
    Result createUserAuditApplication(
            @Part("UserAudit") UserAudit userAudit,
            @Part("stream") TypedFile stream
    );

    /**
     * Same path as the application upload, but a GET that returns the current audit state.
     */
    @GET("/user/audit")
    UserAuditResult getUserAuditState();
}
