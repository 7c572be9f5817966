/*
 * Wraps a supplier so the first get calls the delegate, and later calls return the stored result.
 * Non-serializable delegates get a wrapper that drops the delegate by swapping in the UNSET
 * sentinel. Serializable delegates get a wrapper that keeps the delegate, and after
 * deserialization its transient value and flag are empty, so it computes the value again.
 */
package app.util;

import java.io.Serializable;

public abstract class Suppliers {
  /**
   * Suppliers that are already memoizing are returned unchanged, which avoids wrapping twice.
   */
  public static  Supplier memoize(Supplier delegate) {
    if (delegate instanceof MemoizingSupplier) {
      return delegate;
    } else if (delegate instanceof SerializableMemoizingSupplier) {
      return delegate;
    } else if (delegate instanceof Serializable) {
      @SuppressWarnings("unchecked")
      Supplier netDelegate = (Supplier) new SerializableMemoizingSupplier(delegate);
      return netDelegate;
    } else {
      return new MemoizingSupplier(delegate);
    }
  }

  static class MemoizingSupplier implements Supplier {
    /**
     * UNSET serves as the "already computed" marker; calling it throws.
     */
    @SuppressWarnings("unchecked")
    private static final Supplier UNSET =
        () -> {
          throw new IllegalStateException();
        };
    private volatile Supplier delegate;
    private Object value;

    MemoizingSupplier(Supplier delegate) {
      this.delegate = (Supplier) Preconditions.checkNotNull(delegate);
    }

    @Override
    public Object get() {
      // Double-checked locking: the volatile read happens outside the lock and is repeated inside,
      // so only one thread calls the delegate. value is written before the volatile delegate
      // write, so a reader that sees UNSET also sees value. If the delegate throws, delegate stays
      // unchanged and the next call tries again.
      if (delegate != UNSET) {
        synchronized (this) {
          if (delegate != UNSET) {
            Object typedValue = delegate.get();
            value = typedValue;
            delegate = UNSET;
            return typedValue;
          }
        }
      }
      return Nullness.castNonNull(value);
    }

    @Override
    public String toString() {
      Object supplier = delegate;
      return "Suppliers.memoize("
          + (supplier == UNSET ? "<supplier that returned " + value + ">" : supplier)
          + ")";
    }
  }

  static class SerializableMemoizingSupplier
      implements Supplier, Serializable {
    final Supplier delegate;
    /**
     * Because this is transient, it is false after deserialization, so the first get calls the
     * delegate again.
     */
    transient volatile boolean initialized;
    // "value" does not need to be volatile; visibility piggy-backs
    // on volatile read of "initialized".
    transient Object value;

    SerializableMemoizingSupplier(Supplier delegate) {
      this.delegate = (Supplier) Preconditions.checkNotNull(delegate);
    }

    @Override
    public Object get() {
      // A 2-field variant of Double Checked Locking.
      if (!initialized) {
        synchronized (this) {
          if (!initialized) {
            Object typedValue = delegate.get();
            value = typedValue;
            initialized = true;
            return typedValue;
          }
        }
      }
      return Nullness.castNonNull(value);
    }

    @Override
    public String toString() {
      return "Suppliers.memoize("
          + (initialized ? "<supplier that returned " + value + ">" : delegate)
          + ")";
    }

  }

}
