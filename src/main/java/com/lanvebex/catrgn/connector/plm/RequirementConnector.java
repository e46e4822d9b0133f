/*
 * Adds report methods to requirement and comment types and computes their values for each object.
 * fillMethodsOfType registers a rich-text method on both types and a widget-URL method on
 * requirements only, tagging each with a kind code that doInvoke later switches on.
 * getRichContents reads stored content data when the environment flag is set or the content type
 * matches, and otherwise reads an HTML stream. If that is empty or fails it falls back to the
 * Content Text attribute, and as a last resort to empty raw text. getWidgetURL builds a JSON
 * payload and URL-encodes it onto a looked-up service address. Every attribute read on an instance
 * shares uniqueStringMap.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.RegistryClientFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.richText.html.TextHTML;
import com.lanvebex.enovia.webapps.richeditor.util.IRichEditUtil;
import com.lanvebex.enovia.webapps.richeditor.util.RichEditFactory;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Connector for Requirement objects.
 */
public final class RequirementConnector extends AbstractPLMConnector {
	/**
	 * Kind codes stored on each registered method and matched in doInvoke, so the two values must
	 * stay distinct.
	 */
	private static final int RICH_CONTENTS = 1;
	private static final int WIDGET_URL = 2;

	/**
	 * Read once at class load, and only the exact value "1" turns it on; then every object takes
	 * the stored-data path whatever its content type.
	 */
	private static final boolean RGN_RICH_CONTENT_DATA = "1".equals(System.getenv("RGN_RICH_CONTENT_DATA")); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Passed to every attribute read on this connector instance, so it is state shared across
	 * objects and calls.
	 */
	private Map<String, String> uniqueStringMap = new HashMap<>();

	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure typeStructures) throws IRGNConnector.ConnectorException {
		// Does nothing
	}

	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws IRGNConnector.ConnectorException {
		// Any other type name matches no case and gets no methods.
		switch (type.getName()) {
		case "PLM.Requirement":
			addMethodsForTypeRequirement(type);
			break;
		case "PLM.Comment":
			addMethodsForTypeComment(type);
			break;
		}
	}

	private void addMethodsForTypeRequirement(Type type) throws IRGNConnector.ConnectorException {
		addRichTextMethod(type);
		addWidgetURLMethod(type);
	}

	private void addMethodsForTypeComment(Type type) throws IRGNConnector.ConnectorException {
		addRichTextMethod(type);
	}

	private void addRichTextMethod(Type type) throws IRGNConnector.ConnectorException {
		DataModelFactory.newMethod(type, "RichText", new I18nString("Method.ElementRichText"), new I18nString("Method.ElementRichText.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, RICH_CONTENTS, 0, Util.STANDARD_RICHTEXT, this);
	}

	private void addWidgetURLMethod(Type type) throws IRGNConnector.ConnectorException {
		DataModelFactory.newMethod(type, "widgetURL", new I18nString("Method.WidgetURL"), new I18nString("Method.WidgetURL.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, WIDGET_URL, 0, Util.STANDARD_STRING, this);
	}

	@Override
	public Object doInvoke(EnoviaObject eObject, Method method, Object... args) throws IRGNConnector.ConnectorException {
		switch (method.getKind()) {
		case RICH_CONTENTS:
			return getRichContents(eObject, method, args);
		case WIDGET_URL:
			return getWidgetURL(eObject, method, args);
		default:
			throw new IRGNConnector.ConnectorException("Unknown Method Kind: " + method.toString()); //$NON-NLS-1$
		}
	}

	public RichText getRichContents(EnoviaObject eObject, Method method, Object... args) {
		try {
			String contentType = eObject.getAttributeValue(context, "Content Type", uniqueStringMap);
			// The comparison ignores case, so a content type of "RTF.GZ.B64" also takes this path;
			// Content Data is turned into bytes as US-ASCII.
			if (RGN_RICH_CONTENT_DATA || "rtf.gz.b64".equalsIgnoreCase(contentType)) {
				return PLMConnectorServices.getRichText(contentType,
						eObject.getAttributeValue(context, "Content Data", uniqueStringMap).getBytes(StandardCharsets.US_ASCII),
						eObject.getAttributeValue(context, "Content Text", uniqueStringMap));
			}
			// Try-with-resources closes both streams even on the early returns below.
			try (InputStream inputStream = RichEditFactory.getRichEditUtil().getContentStream(context, eObject.getId(), IRichEditUtil.Format.HTML_EMBEDDED_RCO);
					ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
				StreamUtil.writeAllFromStream(inputStream, bos);
				byte[] contentData = bos.toByteArray();
				// An empty stream is not treated as an error; the plain-text attribute is returned
				// instead.
				if (contentData.length == 0) {
					return getContentText(eObject);
				}
				return new TextHTML(contentData, StandardCharsets.UTF_8);
			} catch (Exception e) {
				// Any failure on the stream path falls back to the Content Data attribute, parsed
				// as an HTML string.
				Logger.error("Failed to get rich content stream for {}", new Object[] { eObject, e }); //$NON-NLS-1$
				String contentData = eObject.getAttributeValue(context, "Content Data", uniqueStringMap);
				if (contentData.isEmpty()) {
					return getContentText(eObject);
				}
				return new TextHTML(contentData);
			}
		} catch (Exception e) {
			// Reached when the content-type read or either fallback above throws.
			Logger.error("Failed to getRichContents for {}", new Object[] { eObject, e }); //$NON-NLS-1$
			try {
				return getContentText(eObject);
			} catch (Exception cte) {
				Logger.error("Failed to getContentText fallback for {}", new Object[] { eObject, e }); //$NON-NLS-1$
				// Last resort, so this method returns a value instead of throwing.
				return new TextRAW("");
			}
		}
	}

	public String getWidgetURL(EnoviaObject eObject, Method method, Object... args) {
		try {
			// A failed lookup throws ReportServiceException, which the catch below handles.
			String baseURL = RegistryClientFactory.newInstance().newRegistryClient(reqInfo).getServiceUrl("3DDashboard");
			// The role is prefixed with "ctx::" to form the context id.
			JsonObject jItem = Json.createObjectBuilder().add("envId", context.getTenant()).add("serviceId", "3DSpace").add("contextId", "ctx::" + context.getRole())
					.add("objectId", eObject.getPhysicalID()).add("objectType", eObject.getType().getSimpleName()).build();
			JsonArray jItems = Json.createArrayBuilder().add(jItem).build();
			JsonObject jData = Json.createObjectBuilder().add("items", jItems).build(); //$NON-NLS-1$
			JsonObject input = Json.createObjectBuilder().add("source", "ENORERE_AP").add("widgetId", "ENORERE_AP").add("data", jData).build(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The whole JSON payload becomes a single encoded value after the fixed application
			// path.
			return baseURL + "/#app:ENORERE_AP/content:X3DContentId=" + URLEncoder.encode(input.toString(), StandardCharsets.UTF_8.toString()); //$NON-NLS-1$
		} catch (ReportServiceException | UnsupportedEncodingException e) {
			Logger.error(e.getMessage(), new Object[] { e });
			// Callers get null on these two failures; other runtime exceptions still propagate.
			return null;
		}
	}

	/**
	 * Propagates whatever the attribute read throws; getRichContents catches it at each call site.
	 */
	protected TextRAW getContentText(EnoviaObject eObject) throws Exception {
		return new TextRAW(eObject.getAttributeValue(context, "Content Text", uniqueStringMap));
	}

	@Override
	public void afterReportGeneration() throws IRGNConnector.ConnectorException {
		// Does nothing
	}

	@Override
	public String getLabel() {
		return "Requirement Connector";
	}

	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
		return Collections.emptyList();
	}
}
