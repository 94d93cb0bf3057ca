/*
 * Stand-in for the Umeng update service's client (com.umeng.update), which is not available here.
 * It has only the members the app calls. forceUpdate answers the listener later, on the main
 * looper, with status 1 (no update); no update is fetched or installed.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		Log.i("UmengUpdateAgent", "forceUpdate: asking for an update");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// 1: no update
					listener.onUpdateReturned(1, new UpdateResponse());
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setPositiveButton("确定", null).show();
	}
}
