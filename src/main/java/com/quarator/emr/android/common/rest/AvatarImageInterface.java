/*
 * Retrofit declarations for the avatar at /common/avatar, which takes no id; both the read and the
 * upload return an AvatarImageUrl parsed from the response.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.AvatarImageUrl;

import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

interface AvatarImageInterface {
    @GET("/common/avatar")
    public AvatarImageUrl getAvatarImageUrl();

    /**
     * The file goes out as a multipart part named stream, so renaming that part changes the
     * request the server receives.
     */
    @PUT("/common/avatar")
    @Multipart
    public AvatarImageUrl uploadAvatarImage(@Part("stream") TypedFile file);
}
