package app.core;

import android.text.format.DateUtils;

import java.util.Date;

public class ServerTimeSync extends Thread {

	
	private static long offsetMillis;
	private static long serverTimeAtSync;
	private static long lastSyncLocalTime;
	private static long lastSyncAttempt;
	private static ServerTimeSync syncThread;
	private static boolean synced;
	
	/**
	 * Translates a date using the server time and the local time recorded
	 * at the last synchronization.
	 */
	public static Date adjustToServer(Date dt) {
		// No sync yet, so the date is returned unchanged.
		if (lastSyncLocalTime == 0) {
			return dt;
		}
		// This reduces to dt + lastSyncLocalTime − serverTimeAtSync. E.g. server time 1,000,000
		// recorded at local 1,000,400 turns dt 1,005,000 into 1,005,400.
		long diff = serverTimeAtSync - dt.getTime();
		long timeSinceAdjust = System.currentTimeMillis() - lastSyncLocalTime;
		
		return new Date(System.currentTimeMillis() - diff - timeSinceAdjust);
	}
	
	/**
	 * Returns the currently known time on the server.  Since the actual synchronization
	 * can only give the difference between the server and local device, the server time
	 * is extrapolated by adding the current local time.
	 */
	public static synchronized Date serverNow() {
		// offsetMillis is 0 before the first sync, so this is plain local time until then.
		return new Date(System.currentTimeMillis() + offsetMillis);
	}

	public static Date estimateServerNow() {
		if (lastSyncLocalTime == 0) {
			return new Date();
		}
		long diff = serverTimeAtSync - System.currentTimeMillis();
		long timeSinceAdjust = System.currentTimeMillis() - lastSyncLocalTime;
		
		// This reduces to serverTimeAtSync plus the local time elapsed since the sync.
		return new Date(System.currentTimeMillis() + diff + timeSinceAdjust);
	}
	
	
	/**
	 * Starts a background fetch of the server time to cache the difference
	 * between the server clock and the device clock.
	 */
	public static synchronized void startSync() {
        if (!ChessClient.getInstance().isLoggedIn()) {
            return;
        }
		// Only one sync thread runs at a time.
		if (syncThread!= null && syncThread.isAlive()) {
			return; // Already running.
		}

		// Once it syncs, update at most hourly.
		if (synced && ((System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS) < lastSyncAttempt)) {
			return;
		}
		lastSyncAttempt = System.currentTimeMillis();
		syncThread = new ServerTimeSync();
		syncThread.start();
	}

	private static synchronized void setOffset(long diff) {
		ServerTimeSync.synced = true;
		ServerTimeSync.offsetMillis = diff;
		lastSyncLocalTime = System.currentTimeMillis();
	}
	
	
	@Override
	public void run() {
		try {
            if (!ChessClient.getInstance().isLoggedIn()) {
                return;
            }
			long startSync = System.currentTimeMillis();
			ServerResponse resp = ChessClient.getInstance().sendGetWithRetry("/jlogin/serverDate");
			long endSync = System.currentTimeMillis();
			long timeTaken = endSync - startSync;
			if (resp.isOk() && timeTaken < Long.MAX_VALUE) {
				Date serverDate = AppUtils.parseDate(resp.getMessage());
				// Assume the server stamped the time halfway through the round trip.
				ServerTimeSync.serverTimeAtSync = serverDate.getTime();
				long newOffsetMillis = serverDate.getTime();
				// A round trip of 5000 ms or more gets no half-trip correction. E.g. server time
				// 10,000 with a 400 ms trip gives 10,200, minus local now.
				if (timeTaken < 5000) {
					newOffsetMillis += timeTaken / 2;
				}
				newOffsetMillis = newOffsetMillis - System.currentTimeMillis();
				
				setOffset(newOffsetMillis);
			}
			try {
				// Keeps the thread alive for two more seconds, so startSync will not begin another
				// sync in that window.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
            AppLog.logWarning("ServerTimeAdjuster","Error: " + ex.getMessage());
		}
	}
}
