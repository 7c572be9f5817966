package app.listener;

/**
 * Marks the screens that get the main options menu when their layout has no nav drawer.
 */
public interface DataLoadListener {
}
