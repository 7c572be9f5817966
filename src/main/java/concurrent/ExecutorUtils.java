/*
 * Wraps any given Executor in a new DelegatingExecutor and returns it.
 */
package concurrent;

import java.util.concurrent.Executor;

public abstract class ExecutorUtils {

    public static Executor wrap(Executor executor) {
        return new DelegatingExecutor(executor);
    }

}
