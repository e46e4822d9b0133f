package com.lanvebex.catrgn.report.adapter.diff;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.adapter.GeneratorFactory;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.msword.GeneratorDocX;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two versions of a document are diffed and the later one is annotated with what changed. */
class DiffModelTest {

	/**
	 * Not static: each test gets its own directory.
	 */
	@TempDir
	Path dir;

	static DocumentNode load(String body) throws IOException {
		return DocumentModel.loadXml(new ByteArrayInputStream(("<article><section><title>S</title>" + body + "</section></article>")
			.getBytes(StandardCharsets.UTF_8)));
	}

	/** "beta" changed to "gamma" between two paragraphs that stay, annotated by the diff. */
	static DocumentNode changed() throws IOException {
		final DocumentNode after = load("<para>alpha</para><para>gamma</para><para>same</para>");
		// The first argument is the earlier version; the second is annotated in place.
		DiffModel.diffAndAnnot(load("<para>alpha</para><para>beta</para><para>same</para>"), after);
		return after;
	}

	@Test
	void changedParagraphIsAnnotatedAsAddedAndDeleted() throws IOException {
		final DocumentNode after = changed();
		final Path out = dir.resolve("diff.xml");
		final SimpleDocBookInterface gen = GeneratorFactory.makeGenerator(out.toString(), dir.resolve("t.xml").toString(), new HashMap<>());
		after.accept(gen);
		gen.close();
		final String xml = Files.readString(out);
		// the new text is marked as added, the old one described as deleted, unchanged text is left alone
		assertTrue(xml.contains("<annotation id='1'>Added</annotation><annotMarkBegin id='1' />gamma<annotMarkEnd id='1' />"), xml);
		// A deletion is one point mark, and its annotation holds the old text after a line break.
		assertTrue(xml.contains("<annotation id='2'>Deleted\nbeta</annotation><annotMark id='2' />"), xml);
		assertTrue(xml.contains("<para>alpha</para>") && xml.contains("<para>same</para>"), xml);
	}

	@Test
	void changesAreWordComments() throws IOException {
		final DocumentNode after = changed();
		final Path template = dir.resolve("t.docx");
		// The Word generator needs the real template from GeneratorDocX's package.
		try (InputStream in = GeneratorDocX.class.getResourceAsStream("template.docx")) {
			Files.copy(in, template);
		}
		final Path out = dir.resolve("diff.docx");
		final SimpleDocBookInterface gen = GeneratorFactory.makeGenerator(out.toString(), template.toString(), new HashMap<>());
		after.accept(gen);
		gen.close();
		try (ZipFile zip = new ZipFile(out.toFile())) {
			// Both comment references follow the end of the range, and the reference to the
			// deletion comes second.
			final String body = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
			final String comments = new String(zip.getInputStream(zip.getEntry("word/comments.xml")).readAllBytes(), StandardCharsets.UTF_8);
			// the new text is the range of comment 1, the deleted text's comment 2 is referred to where it was
			assertTrue(body.matches("(?s).*<w:commentRangeStart w:id=\"1\"/><w:r><w:t[^>]*>gamma</w:t></w:r><w:commentRangeEnd w:id=\"1\"/>"
				+ "<w:r><w:commentReference w:id=\"1\"/></w:r><w:r><w:commentReference w:id=\"2\"/></w:r>.*"), body);
			assertTrue(comments.matches("(?s).*<w:comment [^>]*w:id=\"1\".*>Added<.*<w:comment [^>]*w:id=\"2\".*>Deleted<.*>beta<.*"), comments);
		}
	}
}
