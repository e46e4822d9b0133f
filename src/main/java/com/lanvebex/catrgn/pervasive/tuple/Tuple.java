/*
 * Pair and Triplet are plain holders whose constructors store the given items in public mutable
 * fields that callers read or overwrite directly.
 */
package com.lanvebex.catrgn.pervasive.tuple;

/** 
 * A Tuple Utility.
 * 
 */
@Deprecated
public interface Tuple {
	
	public class Pair<T, U> {
		public T item1;
		public U item2;
		
		public Pair(T item1, U item2) {
			this.item1= item1;
			this.item2= item2;
		}
	}

	public class Triplet<T, U, V> {
		public T item1;
		public U item2;
		public V item3;
		
		public Triplet(T item1, U item2, V item3) {
			this.item1= item1;
			this.item2= item2;
			this.item3= item3;
		}
	}
}
