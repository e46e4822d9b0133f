/*
 * A node of a directed graph, known by an integer id, that keeps lazily created lists of the nodes
 * after it and before it. Equality and hashing use only the id, so list lookups such as contains
 * match nodes by id alone. toString looks up a display name through PLMConnectorServices using the
 * stored context and PLM id, then caches the result.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

final class Node
	{
		
		private int _id = 0; // a thing like 10322, unique in the current tree managment
		
		private String _sid = null ; // cached display string like "(10333:name)"
		
		private String _plmid = null ; // immutable => toString ...
		
		private Context _context = null ;  // for cross plm connector services
		
		private List< Node > _next = null ; // for tree of nodes following this one 

		private List< Node > _prev = null ;  // the nodes preceding this one 

		public Node ( int iID ,final String PLMID, final Context ctx ) {
			_id = iID;
			_plmid = PLMID ;
			_context = ctx ;
		}

		@Override
		public boolean equals ( final Object o ) {
			try {
				boolean bequ = false ;
				if ( o instanceof Node ) {
					  final Node node = (Node ) o;
					if ( node != null ) {
						bequ = ( node._id == _id )  ;
					} 
				} 
				return ( bequ );
			} catch ( Exception x ) {
				return ( super.equals ( o ) );
			} finally {
			}
		}
		
		@Override
		public int hashCode ( ) {
			return ( _id ) ;
		}

		@Override
		public String toString ( ) {
			try {
				// The label is built only once; when the name lookup throws, "anon" is stored and
				// never looked up again. For example, id 10333 with name "x" gives "(10333:x)".
				if ( _sid == null ) {
					String sname =  null ;
					try { 
						sname = PLMConnectorServices.getNameFromInstPLMID(_context,_plmid);
					} catch ( Exception x2 ) {
						sname = "anon" ;
					}
					_sid = String.format ("(%d:%s)", _id , sname );
				} 
				return ( _sid ) ;
			} catch ( Exception x ) {
				return ( super.toString ( ) );
			} finally {
			}
		}
		
		public int get_id() {
			return _id;
		}

		/**
		 * @return the PLM id
		 */
		public String get_plmid() {
			return _plmid ;
		}

		/**
		 * The list is created on the first add. Nothing stops duplicates, so adding the same node
		 * twice stores it twice and counts it twice in nextCount.
		 */
		public void addNext ( final Node next ) {
			if ( _next == null ) {
				_next = new ArrayList< Node > ( );
			}
			_next.add( next ) ;
		}
		
		/**
		 * The list is created on the first add, the same way as addNext, with no duplicate check.
		 */
		public void addPrev ( final Node p ) {
			if ( _prev == null ) {
				_prev = new ArrayList< Node > ( );
			}
			_prev.add( p ) ;
		}
		
		public boolean hasNext ( ) {
			return ( _next != null && ! _next.isEmpty ( ) );
		}
		
		public boolean hasPrev ( ) {
			return ( _prev != null && ! _prev.isEmpty ( ) ) ;
		}
		
		public boolean isNext ( final Node next )
		{
			return ( _next != null && _next.contains ( next ) ) ; 
		}


		/**
		 * Returns null until addPrev has been called at least once.
		 */
		public final List<Node> getPrev() {
			return _prev;
		}

		/**
		 * Returns null until addNext has been called at least once.
		 */
		public final List<Node> getNext() {
			return _next;
		}
		
		
		/**
		 * Gives null instead of throwing when the index is out of range or there are no
		 * successors. For example, i = 2 with two successors returns null.
		 */
		public Node getNext(int i) {
			return ( _next != null && i >= 0 && i < _next.size ( )
					? _next.get ( i )
					: null );
		}
		
		/**
		 * Counts 0 when the successor list was never created.
		 */
		public int nextCount() {
			return ( _next != null ? _next.size ( ) : 0  ) ;
		}

		public int prevCount() {
			return ( _prev != null ? _prev.size ( ) : 0  ) ;
		}
}
