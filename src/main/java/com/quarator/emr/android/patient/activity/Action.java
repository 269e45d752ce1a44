/*
 * Intent action strings for camera capture, single pick and multiple pick, all sharing the
 * "BYK.PATIENT." prefix.
 */
package com.quarator.emr.android.patient.activity;

public class Action {
    public static final String ACTION_CAMERA = "BYK.PATIENT.ACTION_CAMERA";
    public static final String ACTION_PICK = "BYK.PATIENT.ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "BYK.PATIENT.ACTION_MULTIPLE_PICK";
}
