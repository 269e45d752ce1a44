package com.quarator.emr.android.common.entity;

/**
 * A notification the server is to send later. Only the REST client names the type; no screen of
 * the patient app reads or fills one.
 */
public class NotificationTask extends BaseEntity {
}
