/*
 * Holds one flag that is fixed when the instance is built; current is the instance the app reads,
 * and isFree reports that flag.
 */
package config;

/**
 * The edition this build is. The free edition carries ads and sells premium in its store; a paid
 * edition does neither.
 */
public class AppConfig {
    /** This build: the free edition. */
    public static final AppConfig current = new AppConfig(true);

    private final boolean free;

    AppConfig(boolean free) {
        this.free = free;
    }

    public boolean isFree() {
        return free;
    }
}
