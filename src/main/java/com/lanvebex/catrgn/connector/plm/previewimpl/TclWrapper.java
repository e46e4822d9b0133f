/*
 * Adapts the catrgn TCL parse tree to the preview library's TCL interfaces: each wrapper delegates
 * to the parsed object. Child elements are wrapped only when reached through iterator, get,
 * getArray or searchGroupNamed. splitObjectDescriptor also regroups a flat expand result into one
 * array per object.
 */
package com.lanvebex.catrgn.connector.plm.previewimpl;

import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclString;
import com.lanvebex.system_cockpit.fl.preview.tcl.TclObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TclWrapper {

	public static TclObject wrap(com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject obj) {
		// Dispatches on isArray to the typed overloads; obj must not be null, since isArray is
		// called on it.
		return obj.isArray() ? (TclObject) wrap((TclArray)obj) : (TclObject) wrap((TclString)obj);
	}
	
	public static com.lanvebex.system_cockpit.fl.preview.tcl.TclString wrap(final TclString tcl) {
		// A null input yields null, so missing arrays or groups reach the preview model as null.
		if (tcl != null) {
			return new com.lanvebex.system_cockpit.fl.preview.tcl.TclString() {
				@Override
				public int size() {
					return tcl.size();
				}
				
				@Override
				public String asString() {
					return tcl.asString();
				}
				
			};
		}
		return null;
	}
	
	public static com.lanvebex.system_cockpit.fl.preview.tcl.TclArray wrap(final TclArray tcl) {
		if (tcl != null) {
			return new com.lanvebex.system_cockpit.fl.preview.tcl.TclArray() {			
				@Override
				public int size() {
					return tcl.size();
				}
				
				@Override
				public String asString() {
					return tcl.asString();
				}
				
				@Override
				public Iterator<TclObject> iterator() {
					return new Iterator<TclObject>() {
						Iterator<com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject> it = tcl.iterator();
						@Override
						public boolean hasNext() {
							return it.hasNext();
						}
						@Override
						public TclObject next() {
							// Each call wraps the next child anew; wrappers are not cached.
							return TclWrapper.wrap(it.next());
						}
						
					};
				}
				
				@Override
				public String getString(int index) {
					return tcl.getString(index);
				}
				
				@Override
				public com.lanvebex.system_cockpit.fl.preview.tcl.TclArray getArray(int index) {
					return TclWrapper.wrap(tcl.getArray(index));
				}
				
				@Override
				public TclObject get(int idx) {					
					// Walks the children from the start, so access is linear in idx; an index past
					// the end returns null.
					int i = 0;
					for (Iterator<com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject> iterator = tcl.iterator(); iterator.hasNext();) {
						com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject obj = iterator.next();
						if (i == idx) {
							return TclWrapper.wrap(obj);
						}
						i++;
					}
					return null;
				}

				@Override
				public com.lanvebex.system_cockpit.fl.preview.tcl.TclArray searchGroupNamed(String name) {
					return TclWrapper.wrap(tcl.searchGroupNamed(name));
				}

				@Override
				public List<com.lanvebex.system_cockpit.fl.preview.tcl.TclArray> splitObjectDescriptor() {
					// Example: the elements {physicalid A} {type T} {physicalid B} {name N} yield
					// two arrays, one holding the first two elements and one holding the last two.
					List<com.lanvebex.system_cockpit.fl.preview.tcl.TclArray> objectDescriptors = new ArrayList<>();
					
					// Group the flat elements into one array per object, each starting at "physicalid"
					List<TclArray> cells = new ArrayList<>();
					TclArray node = null;
					
					for (Iterator<com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject> iterator = tcl.iterator(); iterator.hasNext();) {
						com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject tclObject = iterator.next();
						if (tclObject.isArray()) {
							TclArray tclArray = (TclArray) tclObject;
							// An array whose first string is physicalid opens a new group;
							// non-array elements and arrays before the first such one are dropped.
							if ("physicalid".equals(tclArray.getString(0))) {
								node = new TclArray();
								cells.add(node);
							}
							
							if (node != null) {
								node.add(tclObject);
							}
						}
					}
						
					for (TclArray cell : cells) {
						objectDescriptors.add(TclWrapper.wrap(cell));
					}

					return objectDescriptors;
				}


			};
		}
		
		return null;
	}
}
