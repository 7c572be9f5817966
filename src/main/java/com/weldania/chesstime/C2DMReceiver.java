/*
 * Receives broadcasts but ignores every one, since onReceive is empty; its static fields only hold
 * their starting values, such as "notset" and "none".
 */
package com.weldania.chesstime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMReceiver extends BroadcastReceiver {
	
	private static int pendingCount = 0;
    
    public static int messageCount = 0; 
	public static boolean registering = false; 
	public static String registrationId = "notset";
	public static String errorMessage = "none";

	@Override
    public void onReceive(Context context, Intent intent) {
		
    }
}
