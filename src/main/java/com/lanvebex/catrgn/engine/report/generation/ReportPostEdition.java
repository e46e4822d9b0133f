/*
 * Fills a caller-supplied map with a generated report's editable texts, keyed by id. JSON stored
 * for the report data id through ReportDataServices is preferred. When that is null or empty,
 * editableTexts.xml is checked out from the generated document and SAX-parsed, and each editable
 * element's text is stored under its id attribute. Entries are added to the map, and existing keys
 * are overwritten, never cleared. Checkout, parse and I/O failures are rethrown as
 * ReportServiceException.
 */
package com.lanvebex.catrgn.engine.report.generation;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.XMLReaderUtil;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.DocumentDAOImpl;
import com.lanvebex.catrgn.reportNav.services.interfaces.GenerationDataInformation;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.util.MatrixException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ReportPostEdition {

	/**
	 * Expected XML shape: a root editableList holding editable elements, each with an id attribute
	 * and text content.
	 */
	private static final String TAG_EDITABLE_LIST = "editableList";
	private static final String TAG_EDITABLE = "editable";
	private static final String ATT_EDITABLE_ID = "id";

	private Context context;

	public ReportPostEdition(Context context) {
		this.context = context;
	}

	public void loadReportEditableTexts(GenerationDataInformation dataInfo, Map<String, String> editableTexts) throws ReportServiceException {
		JsonObject jsonObject = ReportDataServices.getEditableTexts(context, dataInfo.getReportDataId());
		if(jsonObject != null && !jsonObject.isEmpty()) {
			loadReportEditableTexts(jsonObject, editableTexts);
		} else {
			loadReportEditableTextsFromFile(dataInfo, editableTexts);
		}

	}

	/**
	 * Every value must be a JSON string; any other JSON type makes the cast throw
	 * ClassCastException.
	 */
	public void loadReportEditableTexts(JsonObject jsonObject, Map<String, String> editableTexts) {
		for (Map.Entry<String, JsonValue> entry : jsonObject.entrySet()) {
			editableTexts.put(entry.getKey(), ((JsonString)entry.getValue()).getString());
		}
	}

	private void loadReportEditableTextsFromFile(GenerationDataInformation dataInfo, Map<String, String> editableTexts) throws ReportServiceException {
		try {
			String generatedDocId = dataInfo.getGeneratedDocumentId();
			// With no document id or no editableTexts.xml on the document, the method returns
			// without touching the map and without an error.
			if (generatedDocId != null && !generatedDocId.isEmpty()) {
				if (new DocumentDAOImpl(context).getDocumentDetails(generatedDocId).findFile("editableTexts.xml") != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					// The whole file is checked out into memory before parsing starts.
					FcsSupport.fcsCheckout(generatedDocId, context, false, "generic", "editableTexts.xml", out);

					DefaultHandler handler = new DefaultHandler() {

						// lastId is non-null only between the start and end of an editable
						// element, so text outside those elements is ignored.
						String lastId = null;
						StringBuffer editableText = null;

						@Override
						public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
							switch(qName) {
							case TAG_EDITABLE_LIST:
								break;
							case TAG_EDITABLE:
								// Text inside an unexpected element nested in an editable is still
								// appended, because lastId stays set.
								lastId = atts.getValue(ATT_EDITABLE_ID);
								// A new buffer for each element keeps one element's text from
								// carrying into the next.
								editableText = new StringBuffer();
								break;
							default:
								Logger.warn("unexpected XML element: {}", new Object[] { qName });
							}
						}

						@Override
						public void endElement(String uri, String localName, String qName) throws SAXException {
							// For example, <editable id="t1">Hi</editable> puts "t1" mapped to
							// "Hi"; characters may arrive in several chunks, and the buffer joins
							// them before this put.
							if (TAG_EDITABLE.equals(qName)) {
								editableTexts.put(lastId, editableText.toString());
								lastId = null;
							}
						}

						@Override
						public void characters(char ch[], int start, int length) throws SAXException {
							if (lastId != null) {
								editableText.append(ch, start, length);
							}
						}
					};

					XMLReader reader = XMLReaderUtil.createXMLReader();
					reader.setContentHandler(handler);
					// As a DefaultHandler, it ignores warnings and recoverable errors, while fatal
					// errors still throw SAXException.
					reader.setErrorHandler(handler);

					byte[] outputBytes = out.toByteArray();
					reader.parse(new InputSource(new ByteArrayInputStream(outputBytes)));
				}
			}

		} catch (MatrixException | SAXException | IOException e) {
			// Checkout, SAX and I/O failures are all reported as one exception type, with the
			// cause attached.
			throw new ReportServiceException("Failed to load editable texts from file", e);
		}
	}
}
