/*
 * Runs a caller's action once external storage access is available. withStoragePermission stores
 * the action. On Android 13 and later the action runs at once; older versions run it only when
 * both the read and write storage permissions are held, and otherwise request the missing ones
 * with request code 223. The activity must pass the result to handlePermissionResult, which runs
 * the action when every result is granted or else shows a toast. The action is taken and cleared
 * under a lock before it runs, so each stored action runs at most once.
 */
package app.core;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weldania.chesstime.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class StoragePermissions {

    private static StoragePermissions instance = new StoragePermissions();
    /**
     * Holds one action; a second withStoragePermission call replaces one not yet run.
     */
    private Runnable pendingAction = null;


    public static StoragePermissions getInstance() {
        return instance;
    }

    private void requestStoragePermissions(BaseActivity activity) {
        String[] versions23PlusPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};

        AppLog.logEvent("verifyStoragePermissions.handleVersion23Plus");

        List perms = new ArrayList();
        boolean granted = true;
        for (int i = 0; i < 2; i++) {
            String permission = versions23PlusPermissions[i];
            // Only the permissions still missing are requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                perms.add(permission);
                granted = false;
            }
        }
        if (granted) {
            runPendingAction();
            return;
        }
        // Request code 223 must match the check in handlePermissionResult.
        ActivityCompat.requestPermissions(activity, (String[]) perms.toArray(new String[perms.size()]), 223);
    }

    private void runPendingAction() {
        Runnable toRun = null;
        synchronized (this) {
            toRun = pendingAction;
            pendingAction = null;
        }
        if (toRun != null) {
            toRun.run();
        }
    }

    public void withStoragePermission(BaseActivity activity, Runnable toRun) {
        pendingAction = toRun;
        checkStoragePermission(activity);
    }

    public void handlePermissionResult(BaseActivity activity, int requestCode,
                                       String[] permissions, int[] grantResults) {
        if (requestCode == 223) {
            boolean granted = true;
            for (int loop = 0; loop < grantResults.length; loop++) {
                if (grantResults[loop] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                runPendingAction();
                return;
            }
            // After a denial the action stays stored until a later call replaces it.
            Toast.makeText(activity,
                    "Sorry, This feature requires permissions to attach the pgn or screen to the email.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    protected void checkStoragePermission(BaseActivity activity) {
        AppLog.logEvent("verifyStoragePermissions");
        // From API 33 these storage permissions are not requested at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            runPendingAction();
            return;
        }
        requestStoragePermissions(activity);
    }

}
