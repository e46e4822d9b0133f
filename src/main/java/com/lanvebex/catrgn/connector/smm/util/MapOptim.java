package com.lanvebex.catrgn.connector.smm.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Provide efficient implementation for map with at most one element. */
public class MapOptim <K, V> extends MapWrapper<K,V> {

  MapOptim(Map<K,V> map) {
    super(map);
  }

  public static <K,V> Map<K,V> create() {
    // The empty map is immutable; put replaces it rather than writing into it.
    return new MapOptim<K,V>(Collections.emptyMap());
  }

  public V put(K k, V v) {
    int size= size();
    switch (size) {
      case 0:
        // A singleton map avoids allocating a HashMap for the common single-entry case.
        map= Collections.singletonMap(k,v);
        break;
      case 1:
        Entry<K, V> e= map.entrySet().iterator().next();
        boolean sameKey= Objects.equals(e.getKey(), k);
        if (sameKey) {
          V old= e.getValue();
          // singleton map entries are immutable: replace the map instead of the entry value
          map= Collections.singletonMap(k,v);
          return old;
        } else {
          // Copy into a mutable HashMap once a second distinct key arrives; from then on the
          // default case writes in place.
          map= new HashMap<>(map);
          return map.put(k,v);
        }
      default:
        return map.put(k,v);
    }
    // Reached only from case 0, where no previous value existed.
    return null;
  }
}
