package com.lanvebex.catrgn.connector.smm.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

public class ListUtil {
  /** Folds the elements of an Iterable into a single value. */
  public static <T,R> R fold(Iterable<T> c, R initValue, BiFunction<R,T,R> reducer) {
    for (T v : c) {
      initValue = reducer.apply(initValue, v);
    }
    return initValue;
  }

  public static <T,R> List<R> map(Collection<T> col, Function<T,R> mapper) {
    // The list is pre-sized from the collection size, so the mapper is applied eagerly, in
    // iteration order.
    List<R> list= new ArrayList<R>(col.size());
    for (T v : col) {
      list.add(mapper.apply(v));
    }
    return list;
  }

  public static <T> List<T> list(Iterable<T> iterable) {
      List<T> list = new ArrayList<T>();
      for (T value : iterable) {
          list.add(value);
      }
      return list;
  }

  /** Similar to Stream.filter but built on iterator only (removal not supported - predicate is invoked when advancing to the next element) */
    public static <E> Iterable<E> filter(Iterable<E> src, Predicate<E> predicate) {
        // Each call to iterator() starts a fresh pass over src, so the result can be iterated
        // several times if src allows it.
        return () -> new Iterator<E>() {

            Iterator<E> it = src.iterator();

            /** Move the cursor to the next matching element and return it, or null if there is none. */
            private E fetchNext() {
                // The predicate is evaluated lazily, one matching element ahead of the consumer.
                while (it.hasNext()) {
                    E v = it.next();
                    if (predicate.test(v)) {
                        return v;
                    }
                }
                // Null doubles as the end marker, so a null element accepted by the predicate ends
                // iteration early and hides any later elements.
                return null;
            }

            // Pre-fetched when the iterator is created, so the predicate already runs before the
            // first hasNext call.
            E next = fetchNext();

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public E next() {
                if (next == null)
                    throw new NoSuchElementException();
                E res= next;
                next = fetchNext();
                return res;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /** Similar to Stream.map */
    public static <E,R> Iterable<R> map(Iterable<E> src, Function<E,R> mapper) {
        // Lazy view: the mapper runs on each next call, so it runs again on every new pass.
        return () -> new Iterator<R>() {
            Iterator<E> it = src.iterator();
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public R next() {
                return mapper.apply(it.next());
            }
        };
    }
}
