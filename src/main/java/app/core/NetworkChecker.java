/*
 * Gates work on the app's offline state. checkAndRun, isReady and check all go through
 * checkAndPrepare, which returns false when AppUtils.isOffline() reports offline and otherwise
 * calls prepare and returns true.
 */
package app.core;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

public class NetworkChecker {

 private static NetworkChecker instance = new NetworkChecker();

 public static NetworkChecker getInstance() {
     return instance;
 }

 private void prepare(Context context) {
 }

 private boolean checkAndPrepare(Context context) {
     if (AppUtils.isOffline()) {
         return false;
     }

     prepare(context);
     return true;
 }

 public void checkAndRun(Context context, String method) {
     if (!checkAndPrepare(context)) {
         return;
     }

     AppUtils.isOffline();
 }

 public boolean isReady(BaseActivity activity) {
     if (!checkAndPrepare(activity)) {
         return false;
     }

     return true;
 }

 public void check(BaseActivity activity) {
     checkAndPrepare(activity);
 }

}
