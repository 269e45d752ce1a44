/*
 * Carries a starting value into a picker dialog and receives the chosen value back through
 * getEventCallBackValue.
 */
package com.quarator.emr.android.patient.common;

public abstract class DialogEventValueCallBack {
	public String originalValue;//单次获取传入的值
	public abstract void getEventCallBackValue(String callBackValue);
	
	public DialogEventValueCallBack(String paramValue){
		originalValue=paramValue;
	}
	
	public String getOriginalValue(){
		return originalValue;
	}

	
}
