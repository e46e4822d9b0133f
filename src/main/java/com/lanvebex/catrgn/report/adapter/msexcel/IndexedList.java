package com.lanvebex.catrgn.report.adapter.msexcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
* Maintains a list, in the order of insertion, of value objects and provides an index by key objects.
* Values are accessible through an {@link Iterator}, by index or directly by key. 
* Values are associated with keys (of generic types K and T). K and T objects must implements equals and hashCode methods. 
* Values must be different.
*/
public class IndexedList<K,T> implements Iterable<T>{
	/**
	 * Each inserted key associative value is stored in a {@link Entry} 
	 *
	 */
	static class Entry{
		Object key;
		Object value;

		public Entry(final Object key, final Object value) {
			super();
			this.key = key;
			this.value = value;
		}
	}
	
	static<K> K key(final Entry entry){
		return entry == null ? null : (K)entry.key;
	}
	
	static<T> T value(final Entry entry) {
		return entry == null ? null : (T)entry.value;
	}
	
	private final ArrayList<Entry> entries = new ArrayList<>();
	private final HashMap<K,Integer> keyPos = new HashMap<K,Integer>();
	private final HashMap<T,Integer> valuePos = new HashMap<T, Integer>();
	
	/**
	 * Both maps point to the same position, so keys and values must each be unique; a duplicate
	 * moves the index to the newest position, and the older entry can no longer be found by key or
	 * value.
	 */
	void index(final int index, final K key, final T value) {
		this.keyPos.put(key, index);
		this.valuePos.put(value, index);
	}

	/**
	 * Insert (key, value) at the end of the list.
	 * @param key a object unique identifying value
	 * @param value a associative value of key
	 * @return key index number
	 */
	public int add(final K key, final T value) {
		final int index = this.entries.size();
		index(index, key, value);
		this.entries.add(new Entry(key, value));
		return index;
	}

	/**
	 * Insert (key, value) at index shifting indexes of other elements 
	 * @param index the index of to insert (key, value)
	 * @param key a object unique identifying value
	 * @param value a associative value of key
	 */
	public void add(final int index, final K key, final T value) {
		// Positions after index shift by one, so every later entry is indexed again; index must
		// lie within 0 and size.
		index(index, key, value);
		this.entries.add(index, new Entry(key, value));
		final int size = this.entries.size();
		for (int pos = index; pos < size; ++pos){
			final Entry entry = this.entries.get(pos);
			index(pos, key(entry), value(entry));
		}
	}

	/**
	 * Replace element at index and associates the key, value.
	 */
	public void set(final int index, final K key, final T value) {
		// The old key and value are removed from the maps, so they are no longer found.
		final Entry previousEntry = this.entries.get(index);
		if (previousEntry != null) {
			this.keyPos.remove(previousEntry.key);
			this.valuePos.remove(previousEntry.value);
		}
		this.entries.set(index, new Entry(key, value));
		index(index, key, value);
	}
	
	@Override
	public Iterator<T> iterator() {
		final Iterator<Entry> it = entries.iterator();
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}
			@Override
			public T next() {
				return value(it.next());
			}
			
			@Override
			public void remove() {
				// Removal goes through the list only; keyPos and valuePos keep their old
				// positions, so later lookups may return the wrong entry or fail.
				it.remove();
			}
		};
	}
	
	/**
	 * Returns the number of element
	 */
	public int size(){
		return entries.size();
	}
	
	/**
	 * Get value at index
	 * @return associative value
	 */
	public T get(final int index) {
		return value(entries.get(index));
	}
	
	/**
	 * Find entry with index
	 * @return the entry or null if not found
	 */
	Entry getEntryOpt(final Integer index) {
		// A null index means not found and gives null.
		return index == null ? null : entries.get(index);
	}
	
	/**
	 * Find key of value
	 * @return key or null if not found
	 */
	public K valueKey(final T value) {
		return key(getEntryOpt(valuePos.get(value)));
	}
	
	/**
	 * Find value index
	 * @return index of value or null if not found  
	 */
	public Integer valueIndex(final T value) {
		return valuePos.get(value);
	}
	
	/**
	 * Find key at index
	 * @return found key or null if not found 
	 */
	public K key(final int index) {
		return key(getEntryOpt(index));
	}
	
	/**
	 * Find key index 
	 * @return index of key or null if not found  
	 */
	public Integer keyIndex(final K key) {
		return keyPos.get(key);
	}
	
	/**
	 * Find associative value of key
	 * @return associative value or null if not found
	 */
	public T find(K key) {
		return value(getEntryOpt(keyIndex(key)));
	}
	
	/**
	 * Returns keys
	 * @return set of unique keys
	 */
	public Set<K> keySet(){
		// The live key set of the map; changes to it affect lookups.
		return keyPos.keySet();
	}
	
	@Override
	public String toString() {
		final Iterator<Entry> i = entries.iterator();
        if (! i.hasNext())
            return "{}";

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (;;) {
            final Entry e = i.next();
            sb.append(e.key).append('=').append(e.value);
            if (! i.hasNext())
                return sb.append('}').toString();
            sb.append(", ");
        }
	}
}
