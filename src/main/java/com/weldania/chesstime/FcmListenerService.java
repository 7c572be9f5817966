/*
 * Handles Firebase messaging: a message's "msg" data goes to the error reporter, and a new token
 * goes to the GCM registrar, which is created if getInstance returns none.
 */
package com.weldania.chesstime;

import app.core.AppLog;

import app.messaging.ErrorReporter;
import app.messaging.GcmRegistrar;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmListenerService extends FirebaseMessagingService {
	
	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Messages with no data or no "msg" entry are ignored.
		if (message.getData() == null || (message.getData().get("msg") == null)){
			return;
		}
		ErrorReporter.report(getBaseContext(), message.getData().get("msg"));
	}

	@Override
	public void onNewToken(String token) {
		AppLog.logEvent("FcmListener: New token received");
		if (GcmRegistrar.getInstance() == null){
			new GcmRegistrar(getBaseContext());
		}
		GcmRegistrar.getInstance().onRegistrationIdReceived(token);
	}
	
}
