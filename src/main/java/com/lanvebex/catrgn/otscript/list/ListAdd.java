package com.lanvebex.catrgn.otscript.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** {@link List} methods with specific behavior on add / replace / remove and returned values. */
public abstract class ListAdd {

  /**
   * Shared stateless instances; simple() and unique() only recast them to the caller's element
   * type.
   */
  public static final ListAddFunc<Object> SIMPLE = new ListAddSimple<Object>(), 
      UNIQUE = new ListAddUnique<Object>(),
      VOID = new ListAddVoid<Object>(); // dummy, changes nothing

  @SuppressWarnings("unchecked")
  public static <T> ListAddFunc<T> simple() {
    return (ListAddFunc<T>) SIMPLE;
  }

  @SuppressWarnings("unchecked")
  public static <T> ListAddFunc<T> unique() {
    return (ListAddFunc<T>) UNIQUE;
  }

  /** Ensure that the list contains no duplicate. Insert the value in the list when it is not already present. Return
   * true if the value is kept in the list, false (unchanged list) if it was already present. */
  public static final <T> boolean listAddUnique(List<T> list /*  not &lt;? extends T&gt; list */, T val) {
    return OtsList.of(list).add(val);
  }

  /** Ensure that the list contains no duplicate. Replace the current value by the new value, if and only if the new
   * value is not already present in the list (at another index). Return true if the new value is added to the list,
   * false (unchanged list) if it was already present. */
  public static final <T> boolean listSetUnique(List<T> list, int index, T val) {
    // True when the slot now holds a different object than before; compares references, not
    // equals.
    return OtsList.of(list).set(index,  val)!=val;
  }

  /** Ensure that the list contains no duplicate. Add values not already in the list. Return true if the list was
   * changed. */
  public static final <T> boolean listAddAllUnique(List<T> list  /**  <? extends T> */,
      Collection<T> additions) {
    return OtsList.of(list).addAll(additions);
  }

  /** Adds the additions to the initial list (re-used when it is an ArrayList, copied otherwise), unless the addition
   * list is empty, or the initial is empty/null, then return one of the input. */
  public static final <T> List<T> mutableListAddAll(ListAddFunc<T> adder, List<T> init, List<T> additions) {
    // An empty or null init returns the additions list itself, not a copy, so the caller may get
    // back its own argument.
    if (init == null || init.isEmpty()) {
      return additions;
    }
    if (additions.isEmpty()) {
      return init;
    }
    // An ArrayList init is modified in place; any other list is copied into a new list from the
    // adder, sized for both parts.
    List<T> out = (init instanceof ArrayList<?>) ? init /* re-use */ : adder.makeList(init.size() + additions.size());
    if (init != out) {
      out.addAll(init);
    }
    adder.addAll(out, additions);
    return out;
  }

  /**
   * An empty init gives the shared immutable empty list; an ArrayList init is changed in place.
   */
  public static final <T> List<T> mutableListRemoveAll(ListAddFunc<T> remover, List<T> init, List<T> deletions) {
    if (init.isEmpty()) {
      return Collections.<T> emptyList();
    } 
    if (deletions.isEmpty()) {
      return init;
    }
    List<T> out = (init instanceof ArrayList<?>) ? init : remover.makeList(init); 
    out.removeAll(deletions);
    // Results of size 0 or 1 come back as immutable lists, so callers must not add to them.
    return OtsVal.emptyOrSingleIfPossible(out);
  }

  // facade, for various list modification functions that differ in corner cases
  public static abstract class ListAddFunc<T> {
    public abstract boolean add(List<T> l, T val);
    public abstract boolean addAll(List<T> l, Collection<T> coll);
    public abstract boolean set(List<T> l, int idx, T val);
    public abstract List<T> makeList(Collection<T> coll);
    public abstract List<T> makeList(int size);
    public abstract List<T> makeList();
    /**
     * Null values and null collections are skipped and report no change.
     */
    public boolean addIfNotNull(List<T> l, T val) {
      return (val != null) && add(l, val);
    }
    public boolean addAllIfNotNull(List<T> l, Collection<T> coll) {
      return (coll != null) && addAll(l, coll);
    }
  }

  private static final class ListAddSimple<T> extends ListAddFunc<T> {

    @Override public boolean add(List<T> l, T val) {
      return l.add(val);
    }
    @Override public boolean addAll(List<T> l, Collection<T> coll) {
      return l.addAll(coll);
    }
    @Override public boolean set(List<T> l, int idx, T val) {
      return l.set(idx, val) != val;
    }
    @Override public List<T> makeList(Collection<T> coll) {
      return new ArrayList<T>(coll);
    }
    @Override public List<T> makeList(int size) {
      return new ArrayList<T>(size);
    }
    @Override public List<T> makeList() {
      return new ArrayList<T>();
    }
  }

  // ensuring that each value appears once and only once in the list
  private static final class ListAddUnique<T> extends ListAddFunc<T> {
    @Override public boolean add(List<T> l, T val) {
      return listAddUnique(l, val);
    }
    @Override public boolean addAll(List<T> l, Collection<T> coll) {
      return listAddAllUnique(l, coll);
    }
    @Override public boolean set(List<T> list, int idx, T val) {
      return listSetUnique(list, idx, val);
    }
    @Override public List<T> makeList(Collection<T> coll) {
      return OtsList.<T>create(coll);
    }
    @Override public List<T> makeList(int size) {
      return OtsList.<T>create(size);
    }
    @Override public List<T> makeList() {
      return OtsList.<T>create();
    }
  }

  /**
   * Ignores every change and creates immutable empty lists, so writing to a list it made throws.
   */
  private static final class ListAddVoid<T> extends ListAddFunc<T> {
    @Override public boolean add(List<T> l, T val) {
      return false;
    }
    @Override public boolean addAll(List<T> l, Collection<T> coll) {
      return false;
    }
    @Override public boolean set(List<T> l, int idx, T val) {
      return false;
    }
    @Override public List<T> makeList(Collection<T> coll) {
      return Collections.<T>emptyList();
    }
    @Override public List<T> makeList(int size) {
      return Collections.<T>emptyList();
    }
    @Override public List<T> makeList() {
      return Collections.<T>emptyList();
    }
  }

}
