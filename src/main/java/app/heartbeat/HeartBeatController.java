/*
 * Records heartbeats with the current user agent, flushes them as one compressed payload, and
 * reports whether a global heartbeat is due. recordHeartBeat stores the current time and user
 * agent. getHeartBeatsPayload reads and deletes every stored heartbeat and encodes them as
 * gzipped, base64 JSON. checkHeartBeat asks storage whether a global heartbeat is due. Both
 * background tasks and checkHeartBeat lock the controller, so their storage work never overlaps.
 * Both tasks run on the injected executor and do nothing while the user is locked.
 */
package app.heartbeat;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import annotations.Background;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import components.Component;
import components.Dependency;
import components.Qualified;

import firebase.FirebaseInstance;

import inject.Provider;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import platforminfo.UserAgentPublisher;

public class HeartBeatController
        implements HeartBeatFlusher,
        HeartBeatChecker {
    /**
     * The private constructor's lambda builds a new HeartBeatStorage each time the provider is
     * asked.
     */
    private final Provider heartBeatStorageProvider;
    /**
     * Only its size is read: recordHeartBeat does nothing while the set is empty.
     */
    private final Set heartBeatProviders;
    private final Executor executor;
    /**
     * Read when a heartbeat is stored, so the user agent is looked up at record time.
     */
    private final Provider userAgentProvider;
    private final Context context;

    private HeartBeatController(Context context, String name,
                               Set heartBeatProviders, Provider userAgentProvider,
                               Executor executor) {
        this(() -> new HeartBeatStorage(context, name),
                heartBeatProviders,
                executor,
                userAgentProvider,
                context);
    }

    /**
     * Takes the storage provider directly, so code in this package can supply its own storage.
     */
    HeartBeatController(
            Provider heartBeatStorageProvider,
            Set heartBeatProviders,
            Executor executor,
            Provider userAgentProvider,
            Context context) {
        this.heartBeatStorageProvider = heartBeatStorageProvider;
        this.heartBeatProviders = heartBeatProviders;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }

    /**
     * Registers one controller under its own class and under both interfaces. The factory passes
     * the persistence key as the storage name, along with the provider set, a lazy user agent
     * provider and the Background executor.
     */
    public static Component createComponent() {
        final Qualified executorKey = Qualified.qualified(Background.class, Executor.class);
        return Component.builder(
                HeartBeatController.class,
                HeartBeatFlusher.class, HeartBeatChecker.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.required(FirebaseInstance.class))
                .add(Dependency.setOf(HeartBeatProvider.class))
                .add(Dependency.requiredProvider(UserAgentPublisher.class))
                .add(Dependency.required(executorKey))
                .factory(container -> new HeartBeatController((Context) container
                                .get(Context.class),
                        ((FirebaseInstance) container.get(FirebaseInstance.class))
                                .getPersistenceKey(),
                        container.setOf(HeartBeatProvider.class),
                        container.getProvider(UserAgentPublisher.class),
                        (Executor) container.get(executorKey)))
                .build();
    }

    @Override // HeartBeatFlusher
    public Task getHeartBeatsPayload() {
        // Before the user unlocks the device after a restart, an empty payload is returned and
        // storage is not touched.
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return Tasks.forResult("");
        }
        HeartBeatController controller = this;
        return Tasks.call(controller.executor, () -> {
            // Same lock as the synchronized checkHeartBeat, so a flush and a check never run at
            // the same time.
            synchronized (controller) {
                HeartBeatStorage heartBeatStorage = (HeartBeatStorage) heartBeatStorageProvider.get();
                List list = heartBeatStorage.getAllHeartBeats();
                // Deleted right after reading, so each stored heartbeat goes into only one
                // payload.
                heartBeatStorage.deleteAllHeartBeats();
                JSONArray entries = new JSONArray();
                for (
                        int i = 0;
                        i < list.size();
                        i++) {
                    HeartBeatResult heartBeatResult = (HeartBeatResult) list.get(i);
                    JSONObject entry = new JSONObject();
                    entry.put("agent", heartBeatResult.getUserAgent());
                    entry.put("dates", new JSONArray(heartBeatResult.getUsedDates()));
                    entries.put(entry);
                }
                // Result shape: {"heartbeats":[{"agent":…,"dates":[…]}],"version":"2"}.
                JSONObject payload = new JSONObject();
                payload.put("heartbeats", entries);
                payload.put("version", "2");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // 11 = NO_PADDING | NO_WRAP | URL_SAFE
                Base64OutputStream base64OutputStream =
                        new Base64OutputStream(byteArrayOutputStream, 11);
                // GZIP writes into the base64 stream, which writes into the byte buffer. Closing
                // gzip emits its trailer, and closing base64 then flushes its last characters, so
                // the buffer is complete only after both closes. On failure, each stream is still
                // closed and any close error is attached as suppressed.
                try {
                    GZIPOutputStream gZIPOutputStream =
                            new GZIPOutputStream(base64OutputStream);
                    try {
                        gZIPOutputStream.write(payload.toString().getBytes("UTF-8"));
                    } catch (Throwable th) {
                        try {
                            gZIPOutputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    gZIPOutputStream.close();
                } catch (Throwable th3) {
                    try {
                        base64OutputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                    throw th3;
                }
                base64OutputStream.close();
                // Base64 output is plain ASCII, so reading the buffer as UTF-8 gives the same
                // text.
                return byteArrayOutputStream.toString("UTF-8");
            }
        });
    }

    /**
     * The argument is not read, and the result is always NONE or GLOBAL. Storage clean-up runs
     * only when a global heartbeat is due.
     */
    @Override // HeartBeatChecker
    public synchronized HeartBeatCheckResult checkHeartBeat(String str) {
        long currentTimeMillis = System.currentTimeMillis();
        HeartBeatStorage heartBeatStorage = (HeartBeatStorage) heartBeatStorageProvider.get();
        if (!heartBeatStorage.shouldSendGlobalHeartBeat(currentTimeMillis)) {
            return HeartBeatCheckResult.NONE;
        }
        heartBeatStorage.postHeartBeatCleanUp();
        return HeartBeatCheckResult.GLOBAL;
    }

    /**
     * Does nothing when no HeartBeatProvider is registered or the user is locked. Otherwise it
     * stores the current time with the user agent on the executor, under the controller lock.
     */
    public Task recordHeartBeat() {
        if (heartBeatProviders.size() <= 0) {
            return Tasks.forResult(null);
        }
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return Tasks.forResult(null);
        }
        HeartBeatController controller = this;
        return Tasks.call(controller.executor, () -> {
            synchronized (controller) {
                ((HeartBeatStorage) heartBeatStorageProvider.get())
                        .storeHeartBeat(System.currentTimeMillis(), ((UserAgentPublisher) userAgentProvider.get())
                        .getUserAgent());
                return null;
            }
        });
    }
}
