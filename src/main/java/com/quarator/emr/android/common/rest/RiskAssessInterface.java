/*
 * Retrofit declarations for risk assessments: create with POST and update with PUT on one path,
 * each sending the whole RiskAssess, plus deletion by id; each returns a Result.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.entity.Result;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

interface RiskAssessInterface {
    @POST("/common/risk_assess")
    Result createRiskAssess(@Body RiskAssess riskAssess);

    @PUT("/common/risk_assess")
    Result updateRiskAssess(@Body RiskAssess riskAssess);

    /**
     * Only the id in the path identifies the target; no body is sent, though a JSON Content-Type
     * header is attached.
     */
    @DELETE("/common/risk_assess/{id}")
    @Headers("Content-Type: application/json")
    Result deleteRiskAssess(@Path("id") Long id);
}
