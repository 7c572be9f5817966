/*
 * Value type that pairs a user agent with its list of used dates; instances are made through
 * create.
 */
package app.heartbeat;

import java.util.List;

public abstract class HeartBeatResult {
  public static HeartBeatResult create(String userAgent, List usedDates) {
    return new HeartBeatResultImpl(userAgent, usedDates);
  }

  public abstract List getUsedDates();

  public abstract String getUserAgent();
}
