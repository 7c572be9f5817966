package volume;

import android.content.Context;
import android.os.Handler;

/**
 * Factory for creating {@link VolumeObserver} instances from injected dependencies.
 */
public class VolumeObserverFactory {

    /**
     * Creates an observer using the supplied context and callbacks.
     */
    public VolumeObserver create(Handler handler, Context context, VolumeScaler scaler,
                                 VolumeChangeListener listener) {
        // The observer is not registered yet. Call register() to start receiving changes and emit
        // the first value.
        return new VolumeObserver(handler, context, scaler, listener);
    }
}
