/*
 * Keeps a set of elements as the keys of a HashMap whose values are all the shared PRESENT marker,
 * so membership, iteration, size and removal are plain key operations. Copying from another set
 * goes through getMap. A source of this class hands over its backing map, which the HashMap copy
 * constructor duplicates without duplicating the elements. Any other set is wrapped in a read-only
 * map view that pairs each element with PRESENT. Collections that are not sets are added one
 * element at a time.
 */
package com.lanvebex.catrgn.otscript.list;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** To operate as a proxy when we want Sets but don't want to copy data, while the incoming Set is used read-only. */
public class HashSetOptim<T> extends AbstractSet<T> implements Set<T> {
  /**
   * Every stored key maps to this one object, so remove can tell a stored key from an absent one
   * by comparing the returned value with it.
   */
  protected static final Object PRESENT = new Object(); // used as place-holder dummy value
  protected HashMap<T, Object> map;
  protected int modCount = 0;

  public HashSetOptim() {
    super();
    this.map = new HashMap<T, Object>();
  }

  public HashSetOptim(int capacity) {
    super();
    this.map = new HashMap<T, Object>(capacity);
  }

  public HashSetOptim(Set<? extends T> set) {
    super();
    this.map = new HashMap<T, Object>(getMap(set)); // (simple) copy of map - but this does not duplicate elements
  }

  public HashSetOptim(Collection<? extends T> vals) {
    // Sizes the map for the default load factor of 0.75 so adding every value needs no rehash; for
    // 30 values, 1 + 30 / 0.75 gives a capacity of 41.
    this((int) (1.0 + (float) vals.size() /* initial capacity */ / .75 /* load factor */));
    addAll(vals);
  }

  protected static class MapEntry<K,V> implements Map.Entry<K,V> {
    protected final K key;
    protected V value;
    
    public MapEntry(K k, V v) {
      this.key = k;
      this.value = v;
    }
    
    @Override public K getKey() {
      return key;
    }
    
    @Override public V getValue() {
      return value;
    }
    
    protected static List<Object> asList(Map.Entry<?,?> entry) {
      return Arrays.asList(entry.getKey(), entry.getValue());
    }

    @Override public boolean equals(Object obj) {
      return (obj instanceof Map.Entry<?,?>) && asList(this).equals(asList((Map.Entry<?,?>) obj));
    }

    @Override public int hashCode() {
      return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    @Override public V setValue(V v) {
      Object old = value;
      value = v;
      return (V) old;
    }
  }
  
  // dirty type-hack, to enable sharing of code
  protected static <T> Map<T, Object> getMap(final Set<? extends T> set) {
    // A set of this class yields its own live map, which callers here only read from: the copy
    // constructor and putAll.
    if (set instanceof HashSetOptim<?>) {
      return ((HashSetOptim<T>)set).map;
    }
    return new AbstractMap<T, Object>(){ // read-only proxy
      @Override public Set<Entry<T,Object>> entrySet() {
        return new AbstractSet<Entry<T,Object>>() {
          @Override public Iterator<Entry<T,Object>> iterator() {
            return new Iterator<Entry<T,Object>>() {
              Iterator<? extends T> it = set.iterator();

              @Override public boolean hasNext() {
                return it.hasNext();
              }

              @Override public Entry<T,Object> next() {
                return new MapEntry<T,Object>(it.next(), PRESENT);
              } 
            };
          }

          @Override public int size() {
            return set.size();
          }
        };
      }
    };
  }

  @Override public Iterator<T> iterator() {
    return map.keySet().iterator();
  }

  @Override public int size() {
    return map.size();
  }

  @Override public boolean isEmpty() {
    return map.isEmpty();
  }

  @Override public boolean contains(Object obj) {
    return map.containsKey(obj);
  }

  @Override public boolean add(T e) {
    // put returns the previous value, which is null only when the element was absent, so true
    // means a new element.
    return map.put(e, PRESENT) == null;
  }

  public boolean addAll(Set<? extends T> vals) {
    int init = map.size();
    map.putAll(getMap(vals));
    // putAll of keys already present only rewrites their values, so growth of the size is what
    // shows that something new was added.
    return map.size() > init;
  }

  @Override public boolean addAll(Collection<? extends T> vals) {
    if (vals instanceof Set<?>) {
      return addAll((Set<? extends T>) vals);
    }
    // no size-based optimization here: we do not know about values redundancy 
    return super.addAll(vals);
  }

  @Override public boolean remove(Object obj) {
    return map.remove(obj) == PRESENT;
  }

  @Override public void clear() {
    map.clear();
  }
}
