/*
 * An ordered path of Nodes, stored as a list that runs from a first node to a last node. The list
 * constructor accepts only a true chain: each inner node must link to the next and have exactly
 * one predecessor and one successor. join joins two paths end to end at a shared node. merge,
 * mergeStarting and mergeEnding fold parallel branches into one list. Each is allowed only once
 * the shared endpoint's branches are all covered, which isFirstNodeFullyMerged and
 * isLastNodeFullyMerged check. The comparator orders segments with the largest first.
 */
package com.lanvebex.catrgn.connector.plm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Ordered chain of Nodes, from a first node to a last node.
 */
final class Segment {

	private List< Node > _NodeList = null ;  // only internal usage so arraylist
	/**
	 * These flags cache a true result. Once set they are not worked out again, except where join
	 * assigns them directly.
	 */
	private boolean _bFirstNodeFullyMerged = false ;
	private boolean _bLastNodeFullyMerged = false ;

	public Segment ( ) {
		_NodeList = new ArrayList< Node > ( ); 
	}
	
	/**
	 * The new list holds the same Node objects. The merged flags are not copied and start out
	 * false.
	 */
	public Segment ( final Segment seg ) {
		_NodeList = new ArrayList< Node > ( seg._NodeList ); 
	}

	public Segment ( final List< Node > nodelist ) {

		if ( nodelist == null || nodelist.size ( ) < 2 ) {
			return ;
		} 
		boolean baddseg = true ;

		final int isize  = nodelist.size ( );

		baddseg &= ( isize >= 2 );

		final Node noderef = nodelist.get ( 0 ) ;
		final Node next = nodelist.get ( isize-1 ) ;

		// every intermediate node must follow the previous one and have a single predecessor and successor
		Node prev = noderef ;
		for ( int ii = 1 ; ii <  isize -1 ; ii++ ) {
			final Node curr = nodelist.get ( ii ) ;
			baddseg &= prev.getNext ( ).contains ( curr ) &&
					   curr.prevCount() ==  1  &&
					   curr.nextCount() ==  1 ;
			if ( baddseg == false ) {
				break ;
			}
			prev = curr ;
		}

		baddseg = baddseg && prev.getNext ( ).contains ( next ) ;

		// A list that is not a chain gives an empty segment rather than an exception.
		if ( baddseg ) {
			_NodeList = new ArrayList< Node > ( nodelist ); 
		} else {
			_NodeList = new ArrayList< Node > ( ); 
		}
	}

	public boolean isEmpty ( ) {
		return ( _NodeList.isEmpty ( ) ) ;
	}
	
	public int size ( ) {
		return ( _NodeList.size ( ) ) ;
		}
	
	/**
	 * A segment is valid only with both a first and a last node, so at least two nodes.
	 */
	public boolean isValid ( ) {
		return ( _NodeList.size ( ) > 1 ) ;
		}

	public int shortHashCode() {
		try {
			// The hash uses only the two endpoints, so segments with the same ends but different
			// middles hash alike.
			return Arrays.asList ( _NodeList.get ( 0 ), _NodeList.get ( _NodeList.size ( ) - 1 ) ).hashCode(); 
		} catch ( Exception x ) {
			return ( super.hashCode() ) ;
		}
	}
	

	@Override
	public String toString ( ) {
		try {
			String s = "" ;
			for ( Node node : _NodeList ) {
				if ( ! s.isEmpty ( ) ) {
					s += " => " ;
				}
				s += node.toString ( ) ;
			}	
			s = "{" + s + "}"  ;
			return ( s ) ;
		} catch ( Exception x ) {
			return ( super.toString() ) ;
		} finally {
		}
	}

	public Node firstNode() {
		return ( _NodeList.isEmpty ( ) ? null : _NodeList.get ( 0 ) ) ;
	}

	public Node lastNode() {
		// Unlike firstNode, this returns null for a one-node segment.
		return (  isValid ( ) ? _NodeList.get ( _NodeList.size ( ) - 1 ) : null ) ;
	}
	
	public final List<Node> intermediateNodes() {
		// The result is empty for a two-node segment and null for an invalid one.
		return ( ! isValid() ? null :  Collections.unmodifiableList( _NodeList.subList( 1, _NodeList.size ( ) - 1 ) ) ) ;
	}
	
	public final List< Node > internalNodeList() {
		return ( Collections.unmodifiableList( _NodeList ) ) ;
	}


	public boolean isFirstNodeFullyMerged() {
		if ( ! _bFirstNodeFullyMerged && isValid ( ) ) {
			// The flag is true when every successor of the first node is in this list. For
			// example, first node A with successors B and C and list A,B,D gives false.
			_bFirstNodeFullyMerged = _NodeList.containsAll( firstNode().getNext ( ) ) ;
		}
		return ( _bFirstNodeFullyMerged ) ;
	 }
	
	public boolean isLastNodeFullyMerged() {
		if ( ! _bLastNodeFullyMerged  && isValid ( ) ) {
			// The flag is true when every predecessor of the last node is in this list.
			_bLastNodeFullyMerged = _NodeList.containsAll( lastNode().getPrev ( ) ) ;
		}
		return ( _bLastNodeFullyMerged ) ;
	 }
	

	public boolean isStartingSegment() {
		return  ( ! firstNode().hasPrev ( )  ) ;
	}

	public boolean isEndingSegment() {
		return  ( ! lastNode().hasNext ( )  ) ;
	}
	

	// joins another segment sharing this segment's last or first node

	public boolean join ( final Segment other  ) {
		boolean ok = false ;

		try {
			if ( other != null  ) {
				// Endpoints are compared by reference, not by equals. For this A,B,C and other
				// C,D,E, the shared C is removed once and the result is A,B,C,D,E.
				if ( lastNode() == other.firstNode() ) {
					if ( isLastNodeFullyMerged ( )   && other.isFirstNodeFullyMerged    ( ) ) {
						_NodeList.remove( size ( )- 1  ) ;
						ok = _NodeList.addAll(other. _NodeList ) ;		
						// After appending, the last node is the other segment's last node, so the
						// flag is taken from it.
						_bLastNodeFullyMerged = other.isLastNodeFullyMerged ( ) ;
					}
				} else if ( firstNode() == other.lastNode() ) {
					if ( isFirstNodeFullyMerged ( )   && other.isLastNodeFullyMerged    ( ) ) {
						// For this C,D and other A,B,C, the result is A,B,C,D.
						_NodeList.remove( 0 ) ;
						ok = _NodeList.addAll( 0, other. _NodeList ) ;		
						_bFirstNodeFullyMerged = other.isFirstNodeFullyMerged ( ) ;
					}
				}
			}
		} catch ( Exception x ) {
		} finally {
		}
		return ( ok );
	}


	// merges the intermediate nodes of a segment with the same first and last nodes

	public boolean merge ( final Segment other  , boolean bNotFirst ) {

		boolean ok = false ;
		if ( other == null || ! other.isValid ( ) ) {
			return  ( ok )  ;
		}

		try {
			if ( isEmpty ( ) ) {
				ok = _NodeList.addAll(other. _NodeList ) ;		
			}
			else if  ( isValid() && ( other.firstNode() == firstNode() && other.lastNode() == lastNode()  ) ) {
			
				// A two-node other adds no inner nodes, so nothing changes and the call still
				// reports success.
				if ( other.size() == 2 )  { // duplicate case
					return ( true ) ; 
				}

				// insert after the first node, or before the last node when bNotFirst
				int index = 1 ;
				if ( bNotFirst ) {
					index = size() -1  ;
				}

				ok =  _NodeList.addAll( index,  other. intermediateNodes() ) ;
			}
		}
		catch ( Exception x ) {
		}  finally {
		}

		return ( ok ) ;
	}


	/**
	 * Both paths must start at a node with no predecessors and end at the same node.
	 */
	public boolean mergeStarting ( final Segment seg )  {

		boolean ok = false ;
		if ( seg == null ||
				 !seg.isValid ( )  ||
				!seg.isStartingSegment ( )  ) {
			return  ( ok )  ;
			}

		try {
			if ( isEmpty ( ) ) {
				ok = _NodeList.addAll ( seg. _NodeList ) ;
				}
			
			else if  (     isValid			( ) && 
			                isStartingSegment ( )  &&
					      seg.lastNode    ( ) == lastNode ( ) && 
						  seg.isFirstNodeFullyMerged ( )
					 ) 
			{
		   int ifirst = 1 ;
		   int ilast = size()-1 ;

				final int ibefore = size() ;

				// insert the other branch (its first node then its intermediates) before the shared last node
				_NodeList.addAll( ilast  , seg. intermediateNodes() ) ;
				// For this S1,B,T and seg S2,C,T, inserting at 2 gives S1,B,C,T and then
				// S1,B,S2,C,T.
				_NodeList.add ( ilast, seg.firstNode ( ) ) ;

				// Success means the list grew by exactly the nodes of seg other than the shared
				// one, 2 in the example.
				ok = size ( ) - ibefore == seg.size ( )-1 ;
			}
		} catch ( Exception x ) {
		} finally  {
		}
		return  ( ok ) ;
	}

	/**
	 * Both paths must share their first node and end at a node with no successors. For this A,B,T1
	 * and seg A,C,T2, the result is A,B,T1,C,T2.
	 */
	public boolean mergeEnding ( final Segment seg )  {

		boolean ok = false ;
		if ( seg == null || ! seg.isValid  ( ) || ! seg.isEndingSegment ( ) ) {
			return  ( ok )  ;
			}

		try {   
			if   ( isEmpty ( ) ) {
				ok = _NodeList.addAll ( seg. _NodeList ) ;
			} else if      ( isValid( ) &&
					         isEndingSegment ( )         &&
				             seg.firstNode()  == firstNode ( ) &&
							 seg.isLastNodeFullyMerged ( )
					)	
			{
		
				final int ibefore = size ( ) ;
			   
				_NodeList.addAll ( seg.intermediateNodes ( ) ) ;
				_NodeList.add    ( seg.lastNode ( )          ) ;

				ok = size ( ) - ibefore == seg.size ( )-1 ;
			}
		} catch ( Exception x ) {} finally  {}

		return  ( ok ) ;
	}
	
	/**
	 * Compare Segment size (reverse order)
	 */
	public static final Comparator< Segment > SegmentSizeDescendingComparator = new Comparator< Segment > ( ) {
		@Override
		public int compare ( final Segment seg0, final Segment seg1 ) {

			final int iA = seg0.size ( ) ;
			final int iB = seg1.size ( ) ;

			// Larger segments sort first. For sizes 2 and 5, the size-5 segment comes before the
			// size-2 one.
			return ( iA == iB ? 0 : iA < iB ? 1 : -1 ) ;
		}
	};
	

}
