/*
 * createChannels registers the single channel whose id, CHANNEL_ID, NotificationHelper passes to
 * its builder. NotificationHelper calls it before every notification, so the channel always exists
 * before anything is posted to it.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.weldania.reversi.core.R;

/**
 * Creates the app's notification channel, which every notification is posted to from API 26 on.
 * Creating it again is harmless.
 */
public class NotificationChannels {

    public static final String CHANNEL_ID = "chesstime";

    private static NotificationChannels instance = new NotificationChannels();

    public static NotificationChannels getInstance() {
        return instance;
    }

    public void createChannels(Context context) {
        // NotificationChannel exists only from API 26; below that, notifications carry no channel
        // and nothing needs creating.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The name and description are read from resources, so they follow the device language.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.games), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getString(R.string.notification_channel_desc));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
