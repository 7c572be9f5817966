// Stand-in for the ad SDK enum com.smaato.sdk.core.log.LogLevel.
package com.smaato.sdk.core.log;

/**
 * The real LogLevel also has DEBUG, INFO and WARNING.
 */
public enum LogLevel {
    ERROR
}
