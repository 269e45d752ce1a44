/*
 * Plain mutable holder for an outcome: a success flag, a message id, a text message, and either a
 * single entity or a list. It has no logic beyond getters, setters and two constructors.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.entity.BaseEntity;

import java.util.List;

public class RestResult {
    private int mMsgID;
    /**
     * Starts as true, so a new instance reports success until setResult(false) is called.
     */
    private boolean mResult = true;
    private String mMessage;
    private BaseEntity mRestEntity;
    /**
     * Wildcard list: callers must cast elements to the type they expect.
     */
    private List<?> mRestList;

    public int getMsgID() {
        return mMsgID;
    }

    public void setMsgID(int mMsgID) {
        this.mMsgID = mMsgID;
    }


    public BaseEntity getRestEntity() {
        return mRestEntity;
    }

    public void setRestEntity(BaseEntity mRestEntity) {
        this.mRestEntity = mRestEntity;
    }

    public boolean getResult() {
        return mResult;
    }

    public void setResult(boolean result) {
        mResult = result;
    }


    public String getMessage() {
        return mMessage;
    }

    /**
     * The text is stored as the message whatever the parameter is called.
     */
    public void setMessage(String reason) {
        mMessage = reason;
    }

    public RestResult() {
    }

    /**
     * Only the entity is set; the flag stays true, the message id 0, and the message and list
     * null.
     */
    public RestResult(BaseEntity restEntity){
        mRestEntity = restEntity;
    }

    public List<?> getRestList() {
        return mRestList;
    }

    public void setRestList(List<?> mRestList) {
        this.mRestList = mRestList;
    }


}
