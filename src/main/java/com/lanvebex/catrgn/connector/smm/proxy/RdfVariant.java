/*
 * Wraps one RDF value, a string plus its type URI, as a proxy that report code can call. Method
 * calls go back through the connector as variant calls. Text is derived from the value's type: a
 * resource shows its title, fetched through the context's RdfAdapter; an XML literal becomes HTML;
 * anything else stays raw.
 */
package com.lanvebex.catrgn.connector.smm.proxy;

import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.smm.SMMConnector;
import com.lanvebex.catrgn.connector.smm.SMMRuntimeContext;
import com.lanvebex.catrgn.connector.smm.rdf.RdfConstants;
import com.lanvebex.catrgn.connector.smm.rdf.RdfObject;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.adapter.text.BasicTextGenerator;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.richText.html.TextHTML;

import java.io.IOException;

public class RdfVariant extends AbstractProxy  {
	public final Type type;
	public final String object;
	public final String objectType;

	public RdfVariant(SMMRuntimeContext context, Type type, RdfObject rdfObject) {
		super(context);
		this.type = type;
		this.object = rdfObject.object;
		this.objectType = rdfObject.objectType;
	}

	@Override
	public String getId() {
		return "";
	}

	public Type getType() {
		return type;
	}

	public Object invoke(Method lMethod, Object... args) throws UniObject.InvocationException {
		// Passes this variant as the call target, along with the shared runtime context.
		return context.connector.invoke(SMMConnector.RDF_VARIANT_CALL, context, lMethod, this, args);
	}

	public String getObjectType() {
		return objectType;
	}

	public String getString() {
		return object;
	}

	public RdfProxy getResource(Type type2) {
		// Only an rdfs:Resource value holds a URI that can be navigated, so literals give null. A
		// null objectType throws NullPointerException, as any switch on a null String does.
		switch (objectType) {
		case RdfConstants.C_RDFS_Resource:
			return new RdfProxy(context, type2, object);
		default:
			return null;
		}
	}

	public RichText getRichText() {
		try {
			return getRichText(object, objectType);
		} catch (IOException e) {
			Logger.error("Failed to get rich text of {} {}", object, objectType);
			return new TextRAW(object);
		}
	}

	public String getPlainText() {
		return getPlainText(getRichText());
	}

	protected RichText getRichText(String object, String objectType) throws IOException {
		switch (objectType) {
		case RdfConstants.C_RDFS_Resource:
			return getTitle(object);
		case RdfConstants.C_RDF_XMLLiteral:
			return new TextHTML(object);
		default:
			return new TextRAW(object);
		}
	}

	/**
	 * Tries dc:title first, then displayText. A title that is itself a resource has its own title
	 * looked up, so resource A titled by resource B, which is titled by the literal "x", renders
	 * as "x".
	 */
	protected RichText getTitle(String object) throws IOException {
		RdfObject title = context.rdfAdapter.getSomeObject(object, RdfConstants.P_DC_title);
		if (title == null)
			title = context.rdfAdapter.getSomeObject(object, RdfConstants.P_SYC_DISPLAY_TEXT);
		return title == null ? new TextRAW(object) : getRichText(title.object, title.objectType); // XXX titles can
																									// recurse forever if
																									// the resource tree
																									// is not a tree
	}

	/**
	 * Renders the rich text through a text generator into the builder. On IOException the raw
	 * value string is returned instead.
	 */
	protected String getPlainText(RichText richText) {
		StringBuilder sb = new StringBuilder();
		try (BasicTextGenerator gen = new BasicTextGenerator(sb);) {
			richText.accept(gen.getStackedGenerator());
			return sb.toString();
		} catch (IOException e) {
			return object;
		}
	}
}
