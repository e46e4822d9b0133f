/*
 * Pushes start, append and end events through the filter chain that wraps the DocBook model
 * generator, then flattens the resulting tree into tag names to check its shape. One test checks a
 * list opened inside an emphasis. Two check how row spans in a table row are shortened. The last
 * builds a tree directly with the generator and replaces an editable userinput's content and a
 * template property through updateEditableTexts.
 */
package com.lanvebex.catrgn.report.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
import com.lanvebex.catrgn.report.adapter.model.docbook.Itemizedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Listitem;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.Node;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl.DocBookModelGeneratorImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The filters in front of every generator, and the model tree they rest on. */
class FilterRulesTest {

	/** The filter chain of GeneratorFactory, writing into a fresh model. */
	static SimpleDocBookInterface chain(DocumentNode doc) {
		// Events reach the rowspan filter first, then the nesting filter, and only then the model
		// generator that builds the tree in doc.
		return new DocBookRowspanFilter(new DocBookNestingFilter(new DocBookModelGeneratorImpl(doc)));
	}

	/**
	 * Each node is named by its element's tag name, by its text in single quotes, or by its type
	 * name. The expected lists show descendants in document order.
	 */
	static List<String> tags(Node node) {
		final List<String> tags = new ArrayList<>();
		for (Node n : node.allChildren())
			tags.add(n.elementNode() != null ? n.elementNode().getElement().tagName() : n.textNode() != null ? "'" + n.textNode().getText() + "'" : n.type().name());
		return tags;
	}

	@Test
	void blockInsideFormattingClosesAndReopensIt() throws IOException {
		final DocumentNode doc = DocumentModel.createDocument();
		final SimpleDocBookInterface f = chain(doc);
		f.start(new Para());
		f.start(new Emphasis(Enums.Role.strong));
		f.append("a");
		// The list starts while the emphasis is still open, so the nesting filter closes the
		// emphasis before the list. It opens a new emphasis after it, which is why a second
		// "emphasis" precedes 'b'.
		f.start(new Itemizedlist());
		f.start(new Listitem());
		f.end();
		f.end();
		f.append("b");
		f.end();
		f.end();
		f.close();
		assertEquals(List.of("para", "emphasis", "'a'", "itemizedlist", "listitem", "emphasis", "'b'"), tags(doc));
	}

	@Test
	void rowWhereEveryCellSpansIsShortened() throws IOException {
		final DocumentNode doc = DocumentModel.createDocument();
		final SimpleDocBookInterface f = chain(doc);
		// The second constructor argument is the row span here: a spans 3 rows and b spans 2.
		final Entry a = new Entry(1, 3), b = new Entry(1, 2);
		f.start(new Row());
		f.start(a);
		f.append("x");
		f.end();
		f.start(b);
		f.append("y");
		f.end();
		f.end();
		f.close();
		// the smallest span (2) minus one is taken from every cell of the row
		assertEquals(2, a.rowspan);
		// With both cells spanning, 1 is taken from each: 3 becomes 2 and 2 becomes 1.
		assertEquals(1, b.rowspan);
		assertEquals(List.of("row", "entry", "'x'", "entry", "'y'"), tags(doc));
	}

	@Test
	void rowWithSingleRowCellIsWrittenAsIs() throws IOException {
		final DocumentNode doc = DocumentModel.createDocument();
		final SimpleDocBookInterface f = chain(doc);
		final Entry a = new Entry(1, 2);
		f.start(new Row());
		f.start(a);
		f.end();
		// A cell spanning only one row makes the smallest span 1, so 1 - 1 = 0 is taken and a
		// keeps 2.
		f.start(new Entry(1, 1));
		f.end();
		f.end();
		f.close();
		assertEquals(2, a.rowspan);
		assertEquals(List.of("row", "entry", "entry"), tags(doc));
	}

	@Test
	void editableTextIsReplacedAndPropertiesUpdated() throws IOException {
		final DocumentNode doc = DocumentModel.createDocument();
		final DocBookModelGeneratorImpl gen = new DocBookModelGeneratorImpl(doc);
		final Article article = new Article();
		// A HashMap is used because a map from Map.of cannot be modified.
		article.templateProperties = new java.util.HashMap<>(Map.of("title", "old"));
		final Userinput input = new Userinput();
		// This id is the key that updateEditableTexts matches below.
		input.id = "k";
		gen.start(article);
		gen.start(new Para());
		gen.start(input);
		gen.append("one");
		gen.start(new Emphasis());
		gen.append("two");
		gen.end();
		gen.end();
		gen.end();
		gen.end();
		gen.close();
		// "k" replaces everything inside the userinput, including the emphasis, with one text
		// node. The '#' prefix addresses the template property "title".
		doc.updateEditableTexts(Map.of("k", "new text", "#title", "T"));
		assertEquals(List.of("article", "para", "userinput", "'new text'"), tags(doc));
		assertEquals("T", doc.templateProperties().get("title"));
		final Node para = doc.firstChild().firstChild();
		assertNull(para.nextSibling());
		// First and last child being the same node shows the userinput now holds exactly one
		// child.
		assertTrue(para.firstChild().lastChild() == para.firstChild().firstChild());
	}
}
