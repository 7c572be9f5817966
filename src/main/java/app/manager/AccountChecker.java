/*
 * Fetches the account level and expiry from the server and passes them to
 * ServerAccountSupport.instance. check does nothing while logged out, and the constructor keeps
 * nothing, so every call starts a fresh thread.
 */
package app.manager;

import android.app.Activity;

import app.core.ChessClient;
import app.core.ServerResponse;

import billing.ServerAccountSupport;

/**
 * Reads the account level and expiry that the server keeps for the user and hands them to
 * ServerAccountSupport, which merges them with the subscriptions bought on this device.
 */
public class AccountChecker {

    public AccountChecker(Activity activity) {
    }

    /**
     * Asks on its own thread and only while logged in; a failed reply leaves the account as it was.
     */
    public void check(Activity activity) {
        if (!ChessClient.getInstance().isLoggedIn()) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ServerResponse response = ChessClient.getInstance().sendGetWithRetry("/juser/info");
                if (response.isOk()) {
                    // A missing field gives 0, for the level and for the expiry alike.
                    ServerAccountSupport.instance.setServerAccount(response.getInt("result.accountLevel", 0),
                            response.getLong("result.accountExpiry", 0));
                }
            }
        }).start();
    }
}
