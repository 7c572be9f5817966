/*
 * Declares the call that returns pending heartbeats as one encoded payload.
 */
package app.heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatFlusher {
  public Task getHeartBeatsPayload();
}
