// Stand-in for the document converter's document (com.aspose.words.Document), a product that is
// not served. This plain stand-in has no layout engine: field and page layout updates change
// nothing and saving to a path writes the document back as loaded; saving as RTF writes the
// paragraphs' text of a DOCX document (word/document.xml) as plain RTF paragraphs.
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class Document {
	private final byte[] content;

	public Document(InputStream in) throws Exception {
		this.content = in.readAllBytes();
	}

	public Document(String path) throws Exception {
		this.content = Files.readAllBytes(Paths.get(path));
	}

	public void updateFields() throws Exception {
	}

	public void updatePageLayout() throws Exception {
	}

	public void save(String path) throws Exception {
		Files.write(Paths.get(path), content);
	}

	public void save(OutputStream out, SaveOptions options) throws Exception {
		if (options.getSaveFormat() != SaveFormat.RTF)
			throw new IllegalArgumentException("Unsupported save format " + options.getSaveFormat());
		final StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Times New Roman;}}\n");
		for (String para : paragraphs()) {
			for (char c : para.toCharArray()) {
				if (c == '\\' || c == '{' || c == '}')
					rtf.append('\\').append(c);
				else if (c > 127)
					rtf.append("\\u").append((int) (short) c).append('?');
				else
					rtf.append(c);
			}
			rtf.append("\\par\n");
		}
		rtf.append('}');
		out.write(rtf.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/** The text of each w:p of word/document.xml. */
	private List<String> paragraphs() throws Exception {
		final List<String> result = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				if (!"word/document.xml".equals(e.getName()))
					continue;
				final XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(zip);
				StringBuilder para = null;
				boolean inText = false;
				while (r.hasNext()) {
					switch (r.next()) {
					case XMLStreamConstants.START_ELEMENT:
						if ("p".equals(r.getLocalName()))
							para = new StringBuilder();
						else if ("t".equals(r.getLocalName()))
							inText = true;
						else if ("tab".equals(r.getLocalName()) && para != null)
							para.append('\t');
						break;
					case XMLStreamConstants.CHARACTERS:
						if (inText && para != null)
							para.append(r.getText());
						break;
					case XMLStreamConstants.END_ELEMENT:
						if ("t".equals(r.getLocalName()))
							inText = false;
						else if ("p".equals(r.getLocalName()) && para != null) {
							result.add(para.toString());
							para = null;
						}
						break;
					default:
						break;
					}
				}
				return result;
			}
		}
		throw new IOException("Not a DOCX document");
	}
}
