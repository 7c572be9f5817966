// Stand-in for the ad SDK class com.smaato.sdk.core.Config: log level and https-only flag.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public class Config {
    private final LogLevel logLevel;
    private final boolean httpsOnly;

    private Config(LogLevel logLevel, boolean httpsOnly) {
        this.logLevel = logLevel;
        this.httpsOnly = httpsOnly;
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public static class ConfigBuilder {
        private LogLevel logLevel = LogLevel.ERROR;
        private boolean httpsOnly;

        public ConfigBuilder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            this.httpsOnly = httpsOnly;
            return this;
        }

        public Config build() {
            return new Config(logLevel, httpsOnly);
        }
    }
}
