package com.lanvebex.catrgn.pervasive.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSException;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/** utility methods involving JDK's {@code org.w3c.dom} classes */
public abstract class DomUtil {
	/**
	 * Lazily walks elements: findNext is called from the last returned element, and only once per
	 * hasNext/next pair.
	 */
	public static abstract class AbstractIterator<T,E extends T> implements Iterator<E>{
		
		/** next element */
		private E next;
		
		/** last value returned by {@code next()} (eg for {@code remove()}) */
		private E cur=null;
		
		/** position from which the next element is searched; null once searched */
		private T from;
		
		protected AbstractIterator(T rootOrParent) {
			from=rootOrParent;
		}

		protected abstract E findNext(T from);
		
		@Override public boolean hasNext() {
			if (from!=null) {
				// from is cleared so repeated hasNext calls don't advance past an unconsumed
				// element.
				next=findNext(from);
				from=null;
			}
			return next!=null;
		}

		@Override public E next() {
			if (hasNext()) {
				// Next search starts from the returned element; remove() runs that search before
				// detaching it.
				from=next;
				cur=next;
				return next;
			}
			throw new NoSuchElementException();
		}
		
		/** remove a given item, intendend to be {@code cur} */
		protected abstract void removeCur(E item);

		@Override public void remove() {
			// remove before any next throws, matching the Iterator contract.
			if (cur==null)
				throw new IllegalStateException();
			// find the following element while cur is still attached
			hasNext();
			removeCur(cur);
		}
	}
	
	/** element iterator over DOM nodes.
	 * removal is supported, detaching the current element from its parent.
	 */
	public static abstract class AbstractDomIterator extends AbstractIterator<Node,Element>{
		
		public AbstractDomIterator(Node from) {
			super(from);
		}

		@Override protected void removeCur(Element item) {
			// Throws NullPointerException if the element was already detached.
			item.getParentNode().removeChild(item);
		}
	}
	
	public static Element firstChildElement(final Node owner) {
		if (owner!=null) {
			Node child=owner.getFirstChild();
			while (child!=null) {
				if (child instanceof Element)
					return (Element) child;
				child=child.getNextSibling();
			}
		}
		return null;	
	}
	
	public static Element firstChildElement(final Node owner, Predicate<Element> cond) {
		Element e=firstChildElement(owner);
		if (e==null)
			return null;
		// Reuses the first child as the start of the sibling scan, so cond is checked once per
		// child in order.
		return cond.test(e) ? e : nextSiblingElement(e, cond);
	}
	public static Element nextSiblingElement(final Node from) {
		for(Node n=from.getNextSibling(); n!=null; n=n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}
	
	public static Element nextSiblingElement(final Node from, Predicate<Element> cond) {
		Element e=nextSiblingElement(from);
		while(e!=null) {
			if (cond.test(e))
				return e;
			e=nextSiblingElement(e);
		}
		return null;
	}
	
	@SafeVarargs public static Iterable<Element> elementsInPath(final Node root, final Predicate<Element> ... path){
		// An empty path gives endDepth -1, so the first findNext returns null and nothing is
		// iterated.
		return () -> new AbstractDomIterator(root) {
			/** -1 at root, otherwise index in {@code path} of the current element */
			int depth = -1;
			/** index of the last predicate of {@code path} */
			final int endDepth = path.length-1;
			@Override protected Element findNext(Node from) {
				while(true) {
					Element ne=null;
					// Descend while the next predicate matches a first child; depth counts how
					// many path predicates have matched.
					while(depth<endDepth && (ne=firstChildElement(from, path[depth+1]))!=null) {
						++depth; 
						if (depth==endDepth)
							return ne;
						from=ne;
					}
					// No matching sibling at this level: climb to the parent and retry its
					// siblings against the shallower predicate.
					while(depth>=0 && (ne=nextSiblingElement(from, path[depth]))==null) {
						from=from.getParentNode();
						--depth;
					}
					// depth back at -1 means the root is reached and the walk ends.
					if (ne==null)// cannot go up anymore
						return null;
					if (depth==endDepth)
						return ne;
					from=ne;
				}
			}
		};
	}
	
	/** @return all direct child elements of a given node meeting predicate */
	public static Iterable<Element> elements(final Node owner, final Predicate<Element> cond) {
		return new Iterable<Element>() {
			@Override public Iterator<Element> iterator() {
				return new AbstractDomIterator(owner) {
					@Override protected Element findNext(Node from) {
						// The first call starts at owner itself and takes its first matching
						// child; later calls scan siblings of the last one.
						return from==owner ?
								firstChildElement(owner, cond) :
								nextSiblingElement(from, cond);
					}
				};
			}};
	}
	
	/** @return all descendant elements of a given node matching a given predicate, in document order. */
	public static Iterable<Element> elementsRecursive(final Node owner, final Predicate<Element> cond) {
		return new Iterable<Element>() {
			@Override public Iterator<Element> iterator() {
				return new AbstractDomIterator(owner) {
					/** nesting depth of the current element below {@code owner}, -1 at {@code owner} */
					int depth = -1;
					
					private final Element basicFindNext(Node from) {
						Element ne = firstChildElement(from);
						if (ne!=null) {
							++depth; 
							return ne;
						}
						// When no child exists, climb until a sibling is found; depth -1 stops at
						// owner so siblings of owner are never visited.
						while(depth>=0 && (ne=nextSiblingElement(from))==null) {
							from=from.getParentNode();
							--depth;
						}
						return ne;
					}
					
					@Override protected Element findNext(Node from) {
						Element ne=null;
						// Elements failing cond are still descended into, so matching descendants
						// of non-matching nodes are found.
						for(ne=basicFindNext(from); ne!=null && !cond.test(ne);
								ne=basicFindNext(ne));
						return ne;
					}
				};	
			}};
	}
	/** wildcard filter. */
	public static final Predicate<Element> FILTER_ANY = e->true;
	
	/** create a predicate array, one tag-name predicate for each of the names. */
	@SuppressWarnings("unchecked") 
	public static Predicate<Element>[] tagPath(String... names) {
		Predicate<Element>[] re = new Predicate[names.length];
		for (int i=0; i<names.length; ++i)
			re[i] = DomUtil.hasTagName(names[i]);
		return re;
	}
	
	public static Predicate<Element> hasTagName(final String name){
		return (e)->e.getNodeName().equals(name);
	}

	/** @return a {@link Predicate Predicate<Element>} accepting elements with any ancestor element meeting {@code ancestorCandidate} */
	public static Predicate<Element> hasAncestorMatch(final Predicate<Element> ancestorCandidate){
		return (e)->{
			boolean re=false;
			Node n = e.getParentNode();
			while(!re && n!=null) {
				re=n instanceof Element && ancestorCandidate.test((Element)n);
				n=n.getParentNode();
			}
			return re;
		};
	}

	/** @return a {@link Predicate Predicate<Element>} allowing any of the given nodeNames */
	public static Predicate<Element> hasAnyTagName(final Collection<String> nodeNames) {
			return (e)->nodeNames.contains(e.getNodeName());			
	}

	public static String attributeValue(Element element, String name)
	{Attr attr=element.getAttributeNode(name); return attr!=null ? attr.getValue():null;}
	
	public static Predicate<Element> hasAttribute(final String key, final String value)
	{	return (e)->value.equals(attributeValue(e , key));}

	/** @return document of {@code node}, which itself is document or has document as owner */
	public static Document getDocument(Node node) {return node instanceof Document ? (Document) node : node.getOwnerDocument();}
	
	/** set attributes on a {@code element} from alternating keys and values */
	public static void setAttributes(final Element element, final String... keyValues) {
		// Starting at index 1 with step 2 drops a trailing key that has no value, e.g.
		// ("a","1","b") sets only a=1.
		for(int i=1; i<keyValues.length; i+=2)
			element.setAttribute(keyValues[i-1], keyValues[i]);
	}

	/** create an element appended as last child of given {@code node} [document or document child] */
	public static Element createElement(final Node node, final String name, final String... attributes) {
		final Element re = getDocument(node).createElement(name);
		node.appendChild(re);
		setAttributes(re, attributes);
		return re;
	}
	
	/** create a namespaced element appended as last child of given {@code node} [document or document child] */
	public static Element createElementNS(final Node node, final String namespaceURI, final String qualifiedName, final String... attributes) {
		final Element re = getDocument(node).createElementNS(namespaceURI, qualifiedName);
		node.appendChild(re);
		setAttributes(re, attributes);
		return re;
	}

	/** create element in {@code parent}, inserted just before the {@code refChild}.
	 * used to specify which schema children come first.
	 */
	public static Element createElementBefore(Node parent, String name, Node refChild, String... attributes) {
		final Element child = createElement(parent, name, attributes);
		// createElement appended the child first; insertBefore moves it, and a null refChild keeps
		// it at the end.
		parent.insertBefore(child, refChild);
		return child;
	}

	/** create element in {@code parent}, inserted just before the first child meeting {@code cond}, or at the end if none does.
	 * used to specify which schema children come first.
	 */
	public static Element createElementBefore(Node parent, String name, Predicate<Element> cond, String... attributes) {
		final Element ref = firstChildElement(parent, cond);
		return ref==null ? createElement(parent, name, attributes) :
			createElementBefore(parent, name, ref, attributes);
	}

	public static Element getOrCreateElement(Node parent, String tagName) {
		final Element re = firstChildElement(parent, hasTagName(tagName));
		return re!=null ? re : createElement(parent, tagName);
	}

	public static Element getElement(Node parent, String tagName) {
		return firstChildElement(parent, hasTagName(tagName));
	}

	/** if child already exists it is returned, else a new child is created before the first child meeting {@code cond} */
	public static Element getOrCreateElementBefore(Node parent, String tagName, Predicate<Element> cond) {
		final Element re = firstChildElement(parent, hasTagName(tagName));
		return re!=null ? re : createElementBefore(parent, tagName, cond);
	}
	
	/** recursively copy attribute values and child elements of {@code from} into {@code to} */
	public static void copy(Element from, Element to) {
		final NamedNodeMap avRoot = from.getAttributes();
		for (int i=0; i<avRoot.getLength(); ++i) {
			final Attr attr=(Attr) avRoot.item(i);
			// Attributes are copied by node name without namespace, and only element children are
			// copied; text nodes are dropped.
			to.setAttribute(attr.getNodeName(), attr.getValue());
		}
		for(final Element child : elements(from, FILTER_ANY)) {
			final Element dup = createElement(to, child.getNodeName());
			copy(child, dup);
		}
	}
	
	public static void writeXml(final DOMImplementationLS serializeImpl, final Document doc, final OutputStream out) throws IOException {
		try {
			final LSSerializer serializer = serializeImpl.createLSSerializer();
			final LSOutput destination = serializeImpl.createLSOutput();
			destination.setByteStream(out);

			// A false return from write means serialization failed without an exception, so it is
			// turned into an IOException.
			if (! serializer.write(doc, destination))
				throw new IOException("Failed to serialize XML");	
		}catch(final LSException e) {
			throw new IOException(e);
		}						
	}

}
