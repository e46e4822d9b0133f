/*
 * Wraps a Supplier so init runs at the first successful get; later calls return the stored value
 * without locking.
 */
package com.lanvebex.catrgn.connector.smm.util;

import java.util.function.Supplier;

public interface Lazy<T> extends Supplier<T> {
  static <T> Lazy<T> create(Supplier<T> init) {
    return new LazyImpl<T>(init);
  }

  class LazyImpl<T> implements Lazy<T> {
    final Supplier<T> init;
    T value;
    volatile boolean isSet= false;

    LazyImpl(Supplier<T> init) {
      this.init = init;
    }

    public T get() {
      if (!isSet) {
        synchronized (this) {
          if (!isSet)
            value = init.get();
          // If init.get throws, this line is not reached, so the next get retries.
          isSet = true;
        }
      }
      return value;
    }
  }
}
