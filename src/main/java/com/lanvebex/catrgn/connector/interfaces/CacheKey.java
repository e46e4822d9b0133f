/*
 * Serves as a key combining an object, a method and extra arguments. Equality and hashing both go
 * through the same three-element list, so keys built from equal parts match, and the hash is
 * computed once and then kept.
 */
package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.report.datamodel.Method;

import java.util.Arrays;
import java.util.List;

/**
 * Key used by method invocation cache.
 */
@Deprecated
public class CacheKey {
  private int hash = 0;
  private UniObject object;
  private List<Object> additionalArgs;
  private Method method;

  public CacheKey(UniObject object, Method method, Object... additionalArgs) {
    this.object = object;
    this.method = method;
    this.additionalArgs = Arrays.asList(additionalArgs);
  }

  @Override
  public int hashCode() {
    // Zero marks the hash as not yet computed, so a list whose real hash is zero is recomputed on
    // every call.
    if (hash == 0) {
      hash = basicFields().hashCode();
    }
    return hash;
  }

  @Override
  public boolean equals(Object o) {
    return o == this || (o instanceof CacheKey && basicFields().equals(((CacheKey) o).basicFields()));
  }

  private final List<Object> basicFields() {
    return Arrays.asList(object, method, additionalArgs);
  }
}
