/*
 * Holds the user agent and used dates passed to HeartBeatResult.create. A null for either is
 * rejected with a NullPointerException that names the field. equals compares both values against
 * any HeartBeatResult, and hashCode mixes the two so that equal results hash alike.
 */
package app.heartbeat;

import java.util.List;

final class HeartBeatResultImpl extends HeartBeatResult {
    private final String userAgent;
    private final List usedDates;

    HeartBeatResultImpl(final String userAgent, final List usedDates) {
        if (userAgent == null) {
            throw new NullPointerException("Null userAgent");
        }
        this.userAgent = userAgent;
        // The list is stored as given, so later changes to it show through getUsedDates.
        if (usedDates != null) {
            this.usedDates = usedDates;
            return;
        }
        throw new NullPointerException("Null usedDates");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any HeartBeatResult and compares through its getters, so another subclass with
        // the same values counts as equal.
        if (o instanceof HeartBeatResult) {
            final HeartBeatResult heartBeatResult = (HeartBeatResult) o;
            if (this.userAgent.equals(heartBeatResult.getUserAgent()) && this.usedDates.equals(heartBeatResult.getUsedDates())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List getUsedDates() {
        return this.usedDates;
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public int hashCode() {
        return ((this.userAgent.hashCode() ^ 1000003) * 1000003) ^ this.usedDates.hashCode();
    }

    @Override
    public String toString() {
        return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
    }
}
