/*
 * An ArrayList that, once it holds more than OPTIM_THRESHOLD elements, keeps a HashSetOptim of its
 * values beside the array so that lookups can skip linear scans. ensureSet builds the set lazily
 * and may be called by any lookup or addition. Every mutation either updates the set or drops it
 * to null, and a dropped set is rebuilt from the list later. Insertions reject a non-basic value
 * that is already present, while strings, booleans and numbers may repeat.
 */
package com.lanvebex.catrgn.otscript.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** List backed by a hash set of its values once it grows beyond OPTIM_THRESHOLD, for fast lookup. Non-basic values
 * are kept unique; basic values (strings, booleans, numbers) may be duplicated. */
class OtsListImpl<T> extends ArrayList<T> implements OtsList<T> {

  private static final long serialVersionUID = -8185589841751587554L;
  protected static final int OPTIM_THRESHOLD = 20;
  /**
   * Read once at class initialization from rgn.otscript.list.limit, defaulting to 1000000;
   * additions that would exceed it throw.
   */
  protected static int limit = Integer.parseInt(System.getProperty("rgn.otscript.list.limit", "1000000"));

  public static final <T> List<T> copyOrOptimIfNecessary(Collection<T> col) {
    return col.size() > OPTIM_THRESHOLD ? new OtsListImpl<T>(col) : new ArrayList<T>(col);
  }

  public static final <T> List<T> optimListIfNecessary(List<T> list) {
    return list.size() > OPTIM_THRESHOLD ? new OtsListImpl<T>(list) : list;
  }

  protected HashSetOptim<T> set = null;

  OtsListImpl() {
    super();
  }

  OtsListImpl(int size) {
    super(size);
  }

  OtsListImpl(Collection<T> col) {
    this(col, true);
  }

  OtsListImpl(Collection<T> col, boolean computeSet) {
    super(col);
    // A source that already holds a set passes a copy of it, saving a rebuild; otherwise the set
    // is built on first lookup.
    if (computeSet && col instanceof OtsListImpl<?>) {
      OtsListImpl<T> init = (OtsListImpl<T>) col;
      if (init.hasSet()) {
        this.set = new HashSetOptim<T>(init.set);
      }
    }
  }

  public boolean hasSet() {
    return (set != null);
  }

  public boolean ensureSet() {
    return ensureSet(0);
  }

  public boolean ensureSet(int plus) {
    if (plus > 0 && plus + size() > limit) {
      throw new IllegalStateException("OtsListImpl " + System.identityHashCode(this) + " size "
          + (plus + size()) + " would exceed limit");
    }
    if (hasSet()) {
      return true;
    }
    // The set is built from the current contents before the pending additions; for 20 elements
    // plus one, 21 exceeds 20, so the set is built and the caller adds through it.
    int sz = size() + plus;
    if (sz > OPTIM_THRESHOLD) {
      set = new HashSetOptim<T>(this);
      return true;
    } else {
      return false;
    }
  }

  protected boolean addToSet(T val) {
    if (ensureSet(1)) { // optimization has started
      // With a set, a repeated non-basic value is rejected by set.add; a repeated basic value
      // passes, though the set keeps only one copy.
      return (set.add(val) || isBasicValue(val));
    } else {
      return (isBasicValue(val) || (indexOf(val) == -1));
    }
  }

  protected T removeFromSet(T val, boolean plus, T add) {
    if (hasSet()) {
      set.remove(val);
      if (plus) {
        set.add(add);
      }
      // A removed basic value may still be in the list as a duplicate though it is gone from the
      // set, so whenever the set holds fewer entries than the list it is dropped and rebuilt on
      // the next lookup.
      if (isBasicValue(val) && set.size() < size()) {
        set = null; // special case when duplicates are allowed
      }
    }
    return val;
  }

  public static boolean isBasicValue(Object o) {
    return (o instanceof String) || (o instanceof Boolean) || (o instanceof Number);
  }

  @Override
  public int indexOf(Object o) {
    // The set only proves absence; a present value still needs the scan to find its position.
    if (ensureSet() && !set.contains(o)) {
      return -1;
    } else {
      return super.indexOf(o);
    }
  }

  @Override
  public int lastIndexOf(Object o) {
    if (ensureSet() && !set.contains(o)) {
      return -1;
    } else {
      return super.lastIndexOf(o);
    }
  }

  @Override
  public boolean contains(Object o) {
    return (ensureSet()) ? set.contains(o) : super.contains(o);
  }

  @Override
  public T remove(int idx) {
    return removeFromSet(super.remove(idx), false, null);
  }

  @Override
  public void clear() {
    set = null;
    super.clear();
  }

  @Override
  public boolean remove(Object o) {
    int idx = indexOf(o);
    if (idx == -1) {
      return false;
    }
    remove(idx);
    return true;
  }

  @Override
  public boolean removeAll(Collection<?> val) {
    return (ensureSet()) ? (set.removeAll(val) && super.removeAll(val)) : super.removeAll(val);
  }

  @Override
  public boolean retainAll(Collection<?> val) {
    return (ensureSet()) ? set.retainAll(val) && super.retainAll(val) : super.retainAll(val);
  }

  @Override
  public void add(int idx, T v) {
    if (addToSet(v)) {
      super.add(idx, v);
    }
  }

  @Override
  public boolean add(T e) {
    return addToSet(e) && super.add(e);
  }

  @Override
  public boolean addAll(Collection<? extends T> vals) {
    return addAll(size(), vals);
  }

  @Override
  public boolean addAll(int idx, Collection<? extends T> vals) {
    if (vals.isEmpty()) {
      return false; // no change
    }
    int init = idx;
    // Checks the limit and may build the set from the existing elements first; for 15 elements
    // plus 10 new ones, 25 exceeds 20, so every new value is screened by the set.
    boolean optim = ensureSet(vals.size());
    for (T val : vals) {
      if (optim) {
        if (set.add(val) || isBasicValue(val)) { // no duplicates
          // idx advances with each insertion so accepted values keep their order, and repeats
          // within vals itself are rejected too.
          super.add(idx++, val);
        }
      } else if (isBasicValue(val) || indexOf(val) == -1) { // no duplicates
        super.add(idx++, val);
      }
    }
    return idx > init; // true if the list was modified
  }

  @Override
  public T set(int idx, T val) {
    if (isBasicValue(val)) { // duplicates are allowed for basic values: simply replace
      return removeFromSet(super.set(idx, val), true, val);
    }
    // For a non-basic value, any other occurrence is removed after the replacement: [a, b, c] with
    // set(0, c) becomes [c, b, c], then [c, b], returning a.
    int fidx = indexOf(val);
    T old = super.set(idx, val);
    if (fidx != -1 && fidx != idx) {
      super.remove(fidx); // we do not want duplicates - but we need Object identity !
    }
    return removeFromSet(old, true, val);
  }

  public static final <T> List<T> toValueSet(List<T> val) {
    if (val.size() > OPTIM_THRESHOLD) {
      Set<T> valSet = new LinkedHashSet<T>(val); // keeps the order
      // Returns the input itself when nothing was removed, so callers can detect duplicates by
      // identity; the short path compares with equals in quadratic time.
      return (valSet.size() < val.size()) ? new ArrayList<T>(valSet) : val;
    } else {
      ArrayList<T> out = new ArrayList<T>(val.size());
      for (T v : val) {
        if (!out.contains(v)) {
          out.add(v);
        }
      }
      if (out.size() == val.size()) {
        return val;
      } else {
        out.trimToSize();
        return out;
      }
    }

  }
}
