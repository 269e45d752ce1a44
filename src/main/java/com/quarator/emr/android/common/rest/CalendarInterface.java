/*
 * Retrofit declarations for calendar events: three lookups (by provider, by event id, by category)
 * and create, update and delete calls returning a Result. Create and update post the whole event
 * to the same path, differing only by HTTP method.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.CalendarEvent;
import com.quarator.emr.android.common.entity.Result;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

interface CalendarInterface {
    @GET("/calendar/event/list/providerid/{providerId}")
    List<CalendarEvent> getCalendarEventByProviderId(@Path("providerId") Long providerId);

    @GET("/calendar/event/{id}")
    CalendarEvent getCalendarEventById(@Path("id") Long id);

    @GET("/calendar/event/list/categoryid/{categoryId}")
    List<CalendarEvent> getCalendarEventListByCategoryId(@Path("categoryId") Long categoryId);

    /**
     * No path parameter is declared, so whichever event id the server uses reaches it only inside
     * the serialized CalendarEvent body.
     */
    @PUT("/calendar/event")
    Result updateCalendarEventById(@Body CalendarEvent calendarEvent);

    @POST("/calendar/event")
    Result createCalendarEvent(@Body CalendarEvent calendarEvent);

    @DELETE("/calendar/event/{id}")
    @Headers("Content-Type: application/json")
    Result deleteCalendarEvent(@Path("id") Long id);
}
