/*
 * Supplies executors through a shared, replaceable ExecutorFactory. The default factory builds
 * fixed-size thread pools with an unbounded queue, whose idle threads exit after 60 seconds.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class DefaultExecutors {
  private static final ExecutorFactory DEFAULT_FACTORY = new DefaultFactory();
  private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

  public static ExecutorFactory getFactory() {
    return factory;
  }

  private static class DefaultFactory implements ExecutorFactory {
    @Override
    public ExecutorService newExecutor(ThreadFactory factory, PowerMode powerMode) {
      // Creates a single-thread pool. The PowerMode is passed along but does not change any pool
      // setting.
      return newExecutor(1, factory, powerMode);
    }

    public ExecutorService newExecutor(int threads,
                                       ThreadFactory factory, PowerMode powerMode) {
      ThreadPoolExecutor executor =
          new ThreadPoolExecutor(
              threads,
              threads,
              60L,
              TimeUnit.SECONDS,
              new LinkedBlockingQueue(),
              factory);
      // Lets core threads time out too, so an idle pool ends up holding no threads at all.
      executor.allowCoreThreadTimeOut(true);
      // The wrapper hides the ThreadPoolExecutor setters, so callers cannot resize or reconfigure
      // the pool.
      return Executors.unconfigurableExecutorService(executor);
    }
  }
}
