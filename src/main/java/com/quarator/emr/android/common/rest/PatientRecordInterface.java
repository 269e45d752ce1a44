/*
 * Retrofit declarations for patient records and the documents attached to them. Records use
 * JSON-body create and update calls plus lookups by patient id or record id and deletion by id.
 * Documents are listed per record id, read or deleted by id, have only their content updated, and
 * are created as a multipart upload that returns the stored Document.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.entity.Result;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

interface PatientRecordInterface {
    @POST("/patient/record")
    Result createRecord(@Body Record record);

    @GET("/patient/record/list/patientid/{patientId}")
    List<Record> getRecordListByPatientId(@Path("patientId") Long patientId);

    @GET("/patient/record/{id}")
    Record getRecordById(@Path("id") Long id);

    /**
     * Update sends the whole Record as the body; no id appears in the path.
     */
    @PUT("/patient/record")
    Result updateRecordById(@Body Record record);

    @DELETE("/patient/record/{id}")
    @Headers("Content-Type: application/json")
    Result deleteRecord(@Path("id") Long id);

    @GET("/patient/document/list/{recordId}")
    List<Document> getDocumentListByRecordId(@Path("recordId") Long recordId);

    @GET("/patient/document/{id}")
    Document getDocumentById(@Path("id") Long id);

    /**
     * The /content segment marks this as a content-only update, and the document's id travels
     * inside the body.
     */
    @PUT("/patient/document/content")
    Result updateDocumentContentById(@Body Document document);

    /**
     * Deletion sends no body but still carries the fixed JSON Content-Type header.
     */
    @DELETE("/patient/document/{id}")
    @Headers("Content-Type: application/json")
    Result deleteDocument(@Path("id") Long id);

    /**
     * The document metadata is converted into the document part and the file goes in the stream
     * part; unlike the other writes, it returns the resulting Document instead of a Result.
     */
    @POST("/patient/document")
    @Multipart
    Document createDocument(@Part("document") Document document, @Part("stream") TypedFile stream);
}
