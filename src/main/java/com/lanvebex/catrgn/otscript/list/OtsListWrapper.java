package com.lanvebex.catrgn.otscript.list;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/** OtsList view of a plain list: every read and change goes to the wrapped list, nothing is copied. */
class OtsListWrapper<T> extends AbstractList<T> implements OtsList<T>, RandomAccess {

  private final List<T> list;

  /**
   * Kept by reference, so changes through this view or through the original list show in both.
   */
  OtsListWrapper(List<T> list) {
    this.list = list;
  }

  @Override
  public T get(int idx) {
    return list.get(idx);
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public T set(int idx, T val) {
    return list.set(idx, val);
  }

  @Override
  public void add(int idx, T val) {
    list.add(idx, val);
  }

  @Override
  public T remove(int idx) {
    return list.remove(idx);
  }

  /**
   * Forwarded so the wrapped list's own search runs instead of AbstractList's iterator scan.
   */
  @Override
  public int indexOf(Object o) {
    return list.indexOf(o);
  }

  @Override
  public boolean contains(Object o) {
    return list.contains(o);
  }
}
