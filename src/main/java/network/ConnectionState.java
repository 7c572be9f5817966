/*
 * Keeps one shared instance whose synchronized methods hold a connected flag and a failure count.
 * Retry mode is simply a count above zero, and reset clears both the count and the flag. getHost
 * stands apart and resolves the domain afresh on every call.
 */
package network;

import java.net.InetAddress;
import java.net.UnknownHostException;

import app.core.AppUtils;

/**
 * What the client knows of its link to the game server. A reported failure puts it in retry
 * mode, in which the client reloads the server data; reset ends that mode.
 */
public class ConnectionState {

    private static ConnectionState instance = new ConnectionState();

    private boolean connected = true;
    private int failures = 0;

    public static ConnectionState getInstance() {
        return instance;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    public synchronized boolean isRetrying() {
        return failures > 0;
    }

    /**
     * Failures add up, and a single reset clears any number of them.
     */
    public synchronized void reportFailure() {
        failures++;
    }

    public synchronized void reset() {
        failures = 0;
        connected = true;
    }

    /**
     * The address of the server's domain.
     */
    public String getHost() throws UnknownHostException {
        // Not synchronized and does a name lookup, so it may block; an unknown domain throws.
        return InetAddress.getByName(AppUtils.getDomain()).getHostAddress();
    }
}
