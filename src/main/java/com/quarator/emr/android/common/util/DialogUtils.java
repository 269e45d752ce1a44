/*
 * Shows the app's standard feedback: a one-button alert, a toast, and a dialog offering the system
 * wireless settings. The dialogs need a context that can show windows, such as an Activity.
 */
package com.quarator.emr.android.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

public class DialogUtils {

	/** 提示框 */
	public static void showAlert(Context context, String msg) {
		// A null listener lets the button simply dismiss the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/** 短暂提示，duration为Toast.LENGTH_SHORT或Toast.LENGTH_LONG */
	public static void showMessage(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/** 网络不可用时提示打开网络设置 */
	public static void showNetSettingDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络不可用").setMessage("当前网络不可用，是否进行网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the settings screen from the context passed in; it is final so the
						// anonymous listener can reach it.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
