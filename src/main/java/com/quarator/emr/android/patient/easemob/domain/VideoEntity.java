/*
 * Public-field holder describing one video file, with no behaviour of its own.
 */
package com.quarator.emr.android.patient.easemob.domain;

public class VideoEntity {
    /** 视频名称 */
    public String title;
    /** 储存路径 */
    public String filePath;
    /** 时长 */
    public int duration;
    /** 大小 */
    public int size;
    public int ID;
    
}
