/*
 * Keeps the device's Firebase messaging token in private SharedPreferences and hands new tokens to
 * ChessClient. getRegistrationId returns the stored token at once while, at most once a minute,
 * starting an asynchronous fetch whose listener saves the result and forwards it through
 * onRegistrationIdReceived. The last constructed instance is what getInstance returns, and it
 * returns null before any construction.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.weldania.chesstime.ChessTimeMain;

public class GcmRegistrar {

    private static GcmRegistrar instance;
    private Context appContext;
    /**
     * Starts at zero, so the first getRegistrationId call always starts a fetch.
     */
    private long lastRequestTime = 0;

    public static int retryCount = 0;
    public GcmRegistrar(Context context){
        instance = this;
        appContext = context;
    }

    private SharedPreferences getPrefs()
    {
        return appContext.getSharedPreferences(ChessTimeMain.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }


    public static GcmRegistrar getInstance() {
        return instance;
    }

    private void saveRegistrationId(String registrationId){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("gcm_registration_id", registrationId);
        editor.apply();
    }

    public String getRegistrationId(){
        // Request a fresh token at most once per minute
        if (lastRequestTime < System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS) {
            // Example: last request at 100000 ms and now 150000 gives 100000 < 90000, which fails,
            // so no fetch; at 161000, 100000 < 101000 passes and a new fetch starts.
            retryCount++;
            lastRequestTime = System.currentTimeMillis();
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // On failure the previously stored token is kept and returned by later calls.
                    AppLog.logException("RegisterGCM", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                String token = task.getResult();
                onRegistrationIdReceived(token);
                }
            });
        }


        SharedPreferences prefs = getPrefs();
        AppLog.logDebug("RegisterGCM", "GCM get Registration Id.");
        String registrationId = prefs.getString("gcm_registration_id", "");
        // Until the first fetch completes, or if an empty token was saved, callers get null.
        if (registrationId.isEmpty()) {
            AppLog.logDebug("RegisterGCM", "Registration not found.");
            registrationId = null;
        }
        return registrationId;
    }

    public void onRegistrationIdReceived(final String regId){
        saveRegistrationId(regId);
        boolean registered = ChessClient.getInstance().setGcmToken(regId);
        if (!registered) {
            AppUtils.logEvent("registered, prev sent");
        }
    }
}
