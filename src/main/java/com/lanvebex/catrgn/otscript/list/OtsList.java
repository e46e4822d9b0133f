package com.lanvebex.catrgn.otscript.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Uniform interface that allows for optimizing large value sets */
public interface OtsList<T> extends List<T> {

  /** default value for a switch from using "List" objects to "Set" objects (required for efficient search in very large
   * set) */
  public static final int OPTIM_THRESHOLD = 20;

  /**
   * Returns the same object when it is already an OtsList, so changes go to the caller's list
   * either way.
   */
  public static <T> OtsList<T> of(List<T> val) {
    return (val instanceof OtsList<?>) ? (OtsList<T>)val : new OtsListWrapper<T>(val);
  }

  public static <T> OtsList<T> create() {
    return new OtsListImpl<T>();
  }

  public static <T> OtsList<T> create(int size) {
    return new OtsListImpl<T>(size);
  }

  public static <T> OtsList<T> create(Collection<T> col) {
    return new OtsListImpl<T>(col);
  }

  /** Copy a collection into a list; computeSet tells whether the value set of a source OtsListImpl is copied too */
  public static <T> OtsList<T> create(Collection<T> col, boolean computeSet) {
    return new OtsListImpl<T>(col, computeSet);
  }

  public static <T> List<T> copyOrOptimIfNecessary(Collection<T> col) {
    // Lists above the threshold get a hash-backed OtsListImpl; smaller ones a plain ArrayList
    // copy.
    return col.size() > OPTIM_THRESHOLD ? new OtsListImpl<T>(col) : new ArrayList<T>(col);
  }

  public static <T> List<T> optimListIfNecessary(List<T> list) {
    return list.size() > OPTIM_THRESHOLD ? new OtsListImpl<T>(list) : list;
  }

  public static boolean isBasicValue(Object o) {
    return (o instanceof String) || (o instanceof Boolean) || (o instanceof Number);
  }

  // removes duplicates, keeping the order of first occurrences; returns the input list when it has none
  public static <T> List<T> toValueSet(List<T> val) {
    if (val.size() > OtsList.OPTIM_THRESHOLD) {
      Set<T> valSet = new LinkedHashSet<T>(val); // keeps the order
      return (valSet.size() < val.size()) ? new ArrayList<T>(valSet) : val;
    } else {
      ArrayList<T> out = new ArrayList<T>(val.size());
      for (T v : val) {
        if (!out.contains(v)) {
          out.add(v);
        }
      }
      // Returns the input itself when nothing was removed, so callers must not assume a fresh
      // list.
      if (out.size() == val.size()) {
        return val;
      } else {
        out.trimToSize();
        return out;
      }
    }
  }

}
