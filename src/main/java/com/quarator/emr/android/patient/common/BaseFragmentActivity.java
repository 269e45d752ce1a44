/*
 * Base for support-library FragmentActivity screens, offering the same broadcast hook and UI
 * helpers as BaseActivity. onCreate adds the instance to BykApplication and registers a
 * MsgReceiver on Constants.BROADCAST_ACTION, which forwards each broadcast's type and args extras
 * to handleBroadcastMessage. onDestroy unregisters the receiver. The progress dialog is built on
 * first use and cleared when stopped.
 */
package com.quarator.emr.android.patient.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.quarator.emr.android.common.util.DialogUtils;
import com.quarator.emr.android.common.util.Utils;

public class BaseFragmentActivity extends FragmentActivity
{
    /**
     * Declared as an inner class so broadcasts reach the overridable handleBroadcastMessage of
     * this activity.
     */
    protected class MsgReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
        	// Both extras are read by the Constants keys. An absent key is passed on as null.
        	String messageType = intent.getExtras().getString(Constants.BROADCAST_TYPE);
        	String messageArgs = intent.getExtras().getString(Constants.BROADCAST_ARGS);
        	handleBroadcastMessage(messageType, messageArgs);
        }
    }

    /**
     * Holds the dialog only while it is showing. stopProgressDialog resets it to null.
     */
    private ProgressDialog progressDialog = null;
    
    private MsgReceiver msgReceiver;
    
	public BykApplication getBykApplication(){
		// Relies on the manifest application class being BykApplication.
		return (BykApplication)getApplication();
	}

    // //////////////////////////////////////////////////////////////////////////////
    //
    // Life Cycle
    //
    // //////////////////////////////////////////////////////////////////////////////
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The activity is recorded with the application before the framework's onCreate.
    	BykApplication.getInstance().addActivity(this);
    	
        super.onCreate(savedInstanceState);
        
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BROADCAST_ACTION);
        // Registration lasts for the activity's whole lifetime, not only while it is in the
        // foreground.
        this.registerReceiver(msgReceiver, intentFilter);
    }
    
    /**
     * No-op hook. Subclasses override it and switch on messageType.
     */
    protected void handleBroadcastMessage(String messageType, String messageArgs){
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        Utils.hideBoard(this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver from onCreate, after the framework's onDestroy has run.
        this.unregisterReceiver(msgReceiver);
    }
    
    @Override
    protected void onPause()
    {
        // Unlike BaseActivity, pausing does not call Utils.hideBoard. Only onResume does.
        super.onPause();
    }

    // ******************************************************************************
    // public-ui
    // ******************************************************************************
    public void showNetSettingDialog()
    {
    	DialogUtils.showNetSettingDialog(this);
    }

    public void showAlert(String msg)
    {
    	DialogUtils.showAlert(this, msg);
    }

    public void showAlert(int resId)
    {
        showAlert(getText(resId).toString());

    }

    public void startProgressDialog()
    {
        // Default text shown during queries.
        startProgressDialog("查询中..");
    }

    public void startProgressDialog(String msg)
    {
        // An existing dialog is reshown with its original message, so msg only takes effect when
        // no dialog exists.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage(msg);
            // Back and outside taps cannot dismiss it. Callers must pair this with
            // stopProgressDialog.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Public here, unlike the protected version in BaseActivity, so fragments can close the
     * spinner.
     */
    public void stopProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            // Dropping the reference makes the next startProgressDialog create a new dialog with
            // its message.
            progressDialog = null;
        }
    }

    public void ShowMessage(int resId)
    {
    	ShowMessage(getString(resId));
    }
    
    public void ShowMessage(String msg){
    	// Each ShowMessage overload funnels into DialogUtils.showMessage, with LENGTH_SHORT as the
    	// default.
    	ShowMessage(msg, Toast.LENGTH_SHORT);
    }
    
    public void ShowMessage(String msg, int duration){
    	DialogUtils.showMessage(this, msg, duration);
    }
}
