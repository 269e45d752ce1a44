package com.quarator.emr.android.common.entity;

/**
 * A doctor's application for certification, sent as the "UserAudit" part next to the certificate
 * image. The patient app never fills one.
 */
public class UserAudit extends BaseEntity {
}
