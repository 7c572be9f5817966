/*
 * Two power settings given to ExecutorFactory when it creates executors.
 */
package app.concurrent;

public enum PowerMode {
  LOW_POWER,  HIGH_SPEED
}
