/*
 * Flattens a DocBook node tree into one linear list of items: start and end markers for structural
 * elements, merged text runs, media objects and section titles. Each item gets a Trace that
 * records where it sits in the tree. The recursive process methods share the reading state (state,
 * lastTrace and the buffers), so pending text or title content is flushed by completePreviousState
 * before any other item is appended. diffAndAnnot builds a model of the current and the previous
 * document over one shared Cache and diffs the two item lists by physical equality. It then
 * inserts Annotation and mark nodes into the previous document around each added or deleted range.
 */
package com.lanvebex.catrgn.report.adapter.diff;

import com.lanvebex.catrgn.pervasive.diff.Cache;
import com.lanvebex.catrgn.pervasive.diff.Diff;
import com.lanvebex.catrgn.pervasive.diff.DiffResult;
import com.lanvebex.catrgn.pervasive.diff.Equalities;
import com.lanvebex.catrgn.pervasive.diff.Sequences;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Caption;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Itemizedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Listitem;
import com.lanvebex.catrgn.report.adapter.model.docbook.Orderedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.ElementNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.MediaNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.Node;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.TextNode;
import com.lanvebex.catrgn.richText.TextRAW;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DiffModel {

	/* Representation of the Document as a sequence of List of Paragraph, Listitem, Cell, Row,
	Text, Media, Section Title */

	static class Item {
	}

	/**
	 * Has no equals or hashCode, so it compares by identity; the constants below are the only
	 * instances created, and printItem tests them with ==.
	 */
	static class StructItem extends Item {
		final String type;

		public StructItem(String type) {
			this.type = type;
		};
	}
	
	public static final StructItem PARA_START = new StructItem("ParaBegin");
	public static final StructItem PARA_END = new StructItem("ParaEnd");
	public static final StructItem LIST_START = new StructItem("ListStart");
	public static final StructItem LIST_END = new StructItem("ListEnd");
	public static final StructItem LISTITEM_START = new StructItem("ListitemStart");
	public static final StructItem LISTITEM_END = new StructItem("ListitemEnd");
	public static final StructItem TABLE_START = new StructItem("TableStart");
	public static final StructItem TABLE_END = new StructItem("TableEnd");
	public static final StructItem ROW_START = new StructItem("RowStart");
	public static final StructItem ROW_END = new StructItem("RowEnd");
	public static final StructItem CELL_START = new StructItem("CellStart");
	public static final StructItem CELL_END = new StructItem("CellEnd");
	
	/**
	 * Concatenated text of consecutive text nodes
	 *
	 */
	static class TextItem extends Item {
		/**
		 * Equality is by text content alone, and the class is mixed into the hash so it is kept
		 * apart from a SectionItem holding the same string.
		 */
		final String text;

		public TextItem(String text) {
			this.text = text;
		}

		@Override
		public int hashCode() {
			return Objects.hash(TextItem.class, text);
		}

		@Override
		public boolean equals(Object o) {
			return o == this || o instanceof TextItem && text.equals(((TextItem) o).text);
		}
	}
	
	/**
	 * Equality and hash delegate to the wrapped MediaObject, so two media items match only when
	 * their objects are equal.
	 */
	static class MediaItem extends Item {
		final MediaObject media;

		public MediaItem(MediaObject media) {
			this.media = media;
		}

		@Override
		public int hashCode() {
			return MediaItem.class.hashCode() + media.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			return o == this || o instanceof MediaItem && media.equals(((MediaItem) o).media);
		}
	}
	
	static class SectionItem extends Item {
		final String title;

		public SectionItem(String title) {
			this.title = title;
		}

		@Override
		public int hashCode() {
			return Objects.hash(SectionItem.class, title);
		}

		@Override
		public boolean equals(Object o) {
			return o == this || o instanceof SectionItem && title.equals(((SectionItem) o).title);
		}
	}
	
	/**
	 * Locates an item as a span of the tree: before is the insert position relative to start,
	 * placing content ahead of the item, and after is the position relative to end, placing
	 * content behind it.
	 */
	static class Trace {
		
		Node start;
		Node end;
		Node.Position before;
		Node.Position after;
		
		public Trace(Node.Position before, Node start, Node.Position after, Node end) {
			this.start = start;
			this.before = before;
			this.end = end;
			this.after = after;
		}
		
		public Trace(Node.Position before, Node.Position after, Node node) {
			this(before, node, after, node);
		}
		
		public Trace(Node.Position pos, Node node) {
			this(pos, pos, node);
		}

		/**
		 * Extends the span while consecutive text nodes are merged into one item.
		 */
		public void moveEnd(Node.Position after, Node end) {
			this.end = end;
			this.after = after;
		}
	}

	//
	//  L'historique du contenu des formats (italique, gras ...) est perdu !
	//
	
	public final List<Item> items = new ArrayList<>(); // Document items 
	/**
	 * Parallel to items: traces.get(i) locates items.get(i), and addItem appends to both so the
	 * two lists stay the same length.
	 */
	public final List<Trace> traces = new ArrayList<>(); // Position of each item in the document
	final Cache<Item> cache; // items cache shared by compared models

	// Variables for document reading
	static final int NONE = 0;
	/**
	 * TEXT or SECTION_TITLE means textBuf or titleBuf holds content not yet emitted; NONE means
	 * nothing is pending.
	 */
	static final int TEXT = 1;
	static final int SECTION_TITLE = 2;
	int state = NONE;
	/**
	 * Trace of the pending item, replaced on each completePreviousState even when nothing is
	 * pending.
	 */
	Trace lastTrace = null;
	StringBuilder textBuf = null;
	StringBuilder titleBuf = null;
	static final int TEXT_INIT_BUFSIZE = 2000;
	static final int TITLE_INIT_BUFSIZE = 200;
	
	/**
	 * Stores the form returned by the cache, not the argument itself, so equal items can be shared
	 * between the two models.
	 */
	void addItem(Item item, Trace trace) {
		items.add(cache.cache(item));
		traces.add(trace);
	}
	
	/**
	 * For example, text nodes "ab" and "c" read in a row produce a single TextItem "abc" here,
	 * with a trace spanning both nodes. When state is NONE, the old lastTrace is simply dropped.
	 */
	void completePreviousState(Trace newTrace) {
		/* flush the pending text or title item and start the new trace */
		switch (state) {
		case SECTION_TITLE:
			addItem(new SectionItem(titleBuf.toString()), lastTrace);
			break;
		case TEXT:
			addItem(new TextItem(textBuf.toString()), lastTrace);
			break;
		}
		state = NONE;
		lastTrace = newTrace;
	}
			
	/**
	 * Reached only from inside a structural element. Text nodes extend the current run, a media
	 * node closes it and adds its own item, and an element node recurses with isSubNode true. An
	 * untagged nested element therefore continues the same text run instead of breaking it.
	 */
	void processContent(Node node) {
		if (node instanceof TextNode) {
			if (state != TEXT) {
				completePreviousState(new Trace(Node.Position.PREVIOUS_SIBLING, node));
				textBuf = new StringBuilder(TEXT_INIT_BUFSIZE);				
				state = TEXT;
			}
			textBuf.append(node.textNode().getText());
			lastTrace.moveEnd(Node.Position.NEXT_SIBLING, node);			
		} else if (node instanceof MediaNode) {
			completePreviousState(new Trace(Node.Position.PREVIOUS_SIBLING, node));
			addItem(new MediaItem(node.mediaNode().getMediaObject()), new Trace(Node.Position.PREVIOUS_SIBLING, Node.Position.NEXT_SIBLING, node));
		} else if (node instanceof ElementNode) {
			processElementNode((ElementNode) node, true);
		}
	}
	
	/**
	 * Gathers all descendant text of a title into titleBuf, recursing into non-text children; the
	 * caller flushes the result.
	 */
	void processSectionTitle(Node node) {
		for (Node sub : node.children()) {
			if (sub instanceof TextNode) {
				if (state != SECTION_TITLE) {
					completePreviousState(new Trace(Node.Position.PREVIOUS_SIBLING, sub));
					titleBuf = new StringBuilder(TITLE_INIT_BUFSIZE);				
					state = SECTION_TITLE;
				}
				titleBuf.append(((TextNode) sub).getText());
				lastTrace.moveEnd(Node.Position.NEXT_SIBLING, sub);			
			} else {
				processSectionTitle(sub);
			}
		}
	}
	
	// Start and end items of structural elements
	static StructItem[] structTags(Element element) {
		if (element instanceof Para) {
			return new StructItem[] { PARA_START, PARA_END };
		} else if (element instanceof Entry) {
			return new StructItem[] { CELL_START, CELL_END };
		} else if (element instanceof Row) {
			return new StructItem[] { ROW_START, ROW_END };
		} else if (element instanceof Listitem) {
			return new StructItem[] { LISTITEM_START, LISTITEM_END };
		} else if (element instanceof Itemizedlist | element instanceof Orderedlist ) {
			return new StructItem[] { LIST_START, LIST_END };
		} else if (element instanceof Table) {
			return new StructItem[] { TABLE_START, TABLE_END };
		}
		return null;
	}
			
	/**
	 * Processes one element according to its kind: section, skipped element, structural element or
	 * plain container.
	 */
	void processElementNode(ElementNode node, boolean isSubNode) {
		Element element = node.getElement();

		if (element instanceof Section) {
			// Start section -> flush pending content
			completePreviousState(new Trace(Node.Position.FIRST_CHILD, node));
			// Process children nodes
			boolean firstChild = true;
			for (Node sub : node.children()) {
				// firstChild is cleared only once a Title has been handled, so the first Title
				// child, wherever it appears, becomes the section title; later Titles reach the
				// skip branch.
				if (!firstChild || sub.elementNode() == null || !(sub.elementNode().getElement() instanceof Title)) {
					processNode(sub, false);
				} else {
					processSectionTitle(sub);
					// Flushes the title at once so its trace ends at the title node, and the next
					// pending trace is positioned after it.
					completePreviousState(new Trace(Node.Position.NEXT_SIBLING, sub));
					firstChild = false;
				}
			}
		} else if (element instanceof Title | element instanceof Caption) {
			// Skip Title or Caption
		} else	{
			// Text under a Title or Caption other than a section title never becomes an item.
			StructItem[] tag = structTags(element);
			if (tag != null) {
				// Start struct tag : flush pending content and add the start item
				completePreviousState(new Trace(Node.Position.PREVIOUS_SIBLING, node));
				// The start item spans from before the element to its first child, and the end
				// item from its last child to after it. Annotations can therefore land outside or
				// inside the element.
				addItem(tag[0], new Trace(Node.Position.PREVIOUS_SIBLING, node, Node.Position.FIRST_CHILD, node));
				// Process content nodes
				processChildContent(node);
				// End struct tag : flush pending content and add the end item
				completePreviousState(new Trace(Node.Position.LAST_CHILD, node));
				addItem(tag[1], new Trace(Node.Position.LAST_CHILD, node, Node.Position.NEXT_SIBLING, node));
			} else {
				// Inside content, an untagged element keeps merging its children. At block level,
				// its children are walked with processNode, which ignores any child that is not an
				// element.
				if (isSubNode) {
					processChildContent(node);
				} else {
					processChildNodes(node);
				}
			}
		}
	}

	void processChildNodes(ElementNode node) {
		for (Node sub : node.children()) {
			processNode(sub, false);
		}
	}
	
	void processChildContent(ElementNode node) {
		for (Node sub : node.children()) {
			processContent(sub);
		}
	}

	/**
	 * For a DocumentNode, only its first child is processed.
	 */
	public void processRoot(Node root) {
		// TODO: doit-on insérer des items au début et à la fin de la séquence ????
		Node child = (root instanceof DocumentNode) ? root.firstChild() : root;
		processNode(child, false);
	}
	
	public void processNode(Node node, boolean isSubNode) {
		if (node instanceof ElementNode) {
			processElementNode((ElementNode) node, isSubNode);
		}
	}
	
	/**
	 * Builds the item list at once; the cache should be the same one used by the model this is
	 * diffed against.
	 */
	public DiffModel(Node root, Cache<Item> cache) {
		this.cache = cache;
		processRoot(root);
	}

	// Appends a readable form of the item to a deletion description
	static void printItem(StringBuilder buffer, Item item, boolean addSep)
	{
		if (item instanceof TextItem) {
			buffer.append(((TextItem) item).text);
		} else if (item instanceof SectionItem) {
			buffer.append("Section " + ((SectionItem) item).title);
			if (addSep) {
				buffer.append('\n');
			}
		} else if (item == PARA_END) {
			if (addSep) {
				buffer.append(' ');
			}
			buffer.append("<PARA>");
			if (addSep) {
				buffer.append('\n');
			}
		} else if (item == LISTITEM_START) {
			if (addSep) {
				buffer.append('\t');
			}
			buffer.append("<LI>");
			if (addSep) {
				buffer.append(' ');
			}
		} else if (item == CELL_START) {
			if (addSep) {
				buffer.append('\t');
			}
			buffer.append("<CELL>");
			if (addSep) {
				buffer.append(' ');
			}
		} else if (item == ROW_END) {
			if (addSep) {
				buffer.append('\t');
			}
			buffer.append("<ROW>");
			if (addSep) {
				buffer.append('\n');
			}
		} else if (item instanceof MediaItem)  {
			if (addSep) {
				buffer.append(' ');
			}
			String tag = "<MEDIA>";
			MediaObject mo = ((MediaItem)item).media;
			if (mo instanceof ImageObject) {
				tag = "<IMAGE>";
			} else if (mo instanceof OleObject) {
				tag = "<OLE>";				
			}
			buffer.append(tag);
			if (addSep) {
				buffer.append(' ');
			}
		}
	}

	/**
	 * Checked after each printed item, so a description can exceed this by the length of the last
	 * item.
	 */
	final static int MAX_DESCRIPTION_LENGTH = 200;
	
	public static void diffAndAnnot(DocumentNode doc, DocumentNode prevDoc) {
		diffAndAnnot(new DiffNls(), doc, prevDoc);
	}

	public static void diffAndAnnot(DiffNls nls, DocumentNode doc, DocumentNode prevDoc) {

		Cache<Item> cache = new Cache<>();
		DiffModel model = new DiffModel(doc, cache);
		DiffModel prevModel = new DiffModel(prevDoc, cache);
		// x ranges index the current model and y ranges index the previous one, whose document
		// receives the annotations.
		DiffResult<Item> listdiff = Diff.diff(Sequences.sequence(model.items), Sequences.sequence(prevModel.items), Equalities.physicalEquality());
		int count = 0;

		// count is shared by both kinds of annotation and numbers them from 1, pairing each
		// Annotation with its marks.
		for (DiffResult.DiffEntry entry : listdiff) {
			switch (entry.operation) {
			case Addition:
				// The range yFrom..yTo-1 is bracketed: an Annotation goes at begin.before of
				// begin.start, an AnnotMarkBegin goes as next sibling of the node that insert
				// returns, and an AnnotMarkEnd goes at end.after of end.end.
				Trace begin = prevModel.traces.get(entry.yFrom);
				Trace end = prevModel.traces.get(entry.yTo - 1);
				begin.start.insert(begin.before, prevDoc.create(new Annotation(++count, new TextRAW(nls.annotTitleAdded))))
				           .insert(Node.Position.NEXT_SIBLING, prevDoc.create(new AnnotMarkBegin(count)));
				end.end.insert(end.after, prevDoc.create(new AnnotMarkEnd(count)));
				break;
			case Deletion:
				StringBuilder desc = new StringBuilder();
				desc.append(nls.annotTitleDeleted);
				desc.append('\n');
				// Separators are added only when more than one item was deleted.
				boolean multiline = entry.xTo - entry.xFrom > 1;
				for (int i=entry.xFrom; i < entry.xTo; i++) {
					printItem(desc, model.items.get(i), multiline);
					if (desc.length() > MAX_DESCRIPTION_LENGTH)
						break;
				}
				Node start;
				Node.Position pos;
				// The note goes just before the previous item at yFrom. When yFrom equals the item
				// count, as for a deletion at the end of a 5-item model with yFrom 5, it goes as
				// the last child of the document's last child.
				if (entry.yFrom < prevModel.traces.size()) {
					Trace del = prevModel.traces.get(entry.yFrom);
					start = del.start;
					pos = del.before;
				} else {
					start = prevDoc.lastChild();
					pos = Node.Position.LAST_CHILD;
				}
				start.insert(pos, prevDoc.create(new Annotation(++count, new TextRAW(desc.toString()))))
				     .insert(Node.Position.NEXT_SIBLING, prevDoc.create(new AnnotMark(count)));
				break;
			// Ranges the two documents share get no annotation.
			default:
			}
		}

	}
}
