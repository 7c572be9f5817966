/*
 * showNotification first makes sure the channel exists, then builds a PendingIntent that opens
 * ChessTimeMain, and posts the given message under a fixed id.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.reversi.core.R;

/**
 * Posts a message to the status bar. Tapping it opens the game list. It uses notification id 1,
 * as push messages do, so a newer message replaces the one shown.
 */
public class NotificationHelper {

    public static final int NOTIFICATION_ID = 1;

    public void showNotification(Context context, String message) {
        NotificationChannels.getInstance().createChannels(context);

        Intent intent = new Intent(context, ChessTimeMain.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running ChessTimeMain, closing the screens above it
        // and delivering the intent to it, instead of stacking a new list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, and Android 12 and later require a mutability
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for every notification
        // and updates it in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.chess_title))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
