package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * Observer that monitors system media-volume changes and notifies the listener with a scaled value.
 */
public final class VolumeObserver extends ContentObserver {
    private final Context context;
    private final AudioManager audioManager;
    private final VolumeScaler scaler;
    private final VolumeChangeListener listener;
    private float lastVolume;

    /**
     * @param handler Handler to run the change callbacks on.
     * @param context Context used to read the volume and register the observer.
     * @param scaler Scaler used to project from system volume range to target range.
     * @param listener Listener to notify of scaled volume changes.
     */
    public VolumeObserver(Handler handler, Context context, VolumeScaler scaler, VolumeChangeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        this.scaler = scaler;
        this.listener = listener;
    }

    private float currentVolumeRatio() {
        // Only the music stream is read.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return scaler.scale(currentVolume, maxVolume);
    }

    private boolean hasChanged(float newVolume) {
        return newVolume != lastVolume;
    }

    private void notifyListener() {
        listener.onVolumeChanged(lastVolume);
    }

    /**
     * Registers the content observer for system settings and emits the current value immediately.
     */
    public void register() {
        // The current value is read and sent before registering, so the listener gets an initial
        // value even if no setting ever changes.
        lastVolume = currentVolumeRatio();

        notifyListener();

        // Observes every system setting and its descendants, so onChange also fires for unrelated
        // settings.
        context.getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    /**
     * Unregisters the content observer.
     */
    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        float newVolume = currentVolumeRatio();

        // Callbacks that leave the scaled value unchanged are dropped, which filters out unrelated
        // settings changes.
        if(hasChanged(newVolume)) {
            lastVolume = newVolume;

            notifyListener();
        }
    }
}
