/*
 * Gathers unchecked generic casts in one place; element types are never checked, so a list holding
 * the wrong type only fails where an element is read as the target type.
 */
package com.lanvebex.catrgn.otscript.list;

import java.util.Collection;
import java.util.List;

/** Encapsulate casts from untyped structures to typed objects. */
public abstract class OtsCast {

  public static final <T> List<T> list(List<?> list) {
    return (List<T>) list;
  }

  public static final <T> Collection<T> collection(Collection<?> coll) {
    return (Collection<T>) coll;
  }

  public static final List<Integer> intList(List<?> list) {
    return (List<Integer>) list;
  }

  public static final List<String> stringList(List<?> list) {
    return (List<String>) list;
  }

  public static final List<Boolean> boolList(List<?> list) {
    return (List<Boolean>) list;
  }

  /**
   * Casting an object that is not a List fails here with ClassCastException.
   */
  public static final <T> List<T> objectAsList(Object obj) {
    return (List<T>) obj;
  }
}
