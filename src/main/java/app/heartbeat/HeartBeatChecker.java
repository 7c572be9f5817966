/*
 * Declares the check that reports whether a heartbeat is due; the result codes run from 0 to 3.
 */
package app.heartbeat;

public interface HeartBeatChecker {
  enum HeartBeatCheckResult {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int value;

    HeartBeatCheckResult(final int value) {
      this.value = value;
    }

    public int getValue() {
      return this.value;
    }
  }

  HeartBeatCheckResult checkHeartBeat(final String str);
}
