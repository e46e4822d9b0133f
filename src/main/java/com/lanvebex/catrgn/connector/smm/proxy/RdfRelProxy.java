/*
 * Represents one RDF statement seen from an origin resource: the predicate, its direction, and the
 * value with its value type. Calls are dispatched through the connector under the relationship
 * call key. getValue converts the raw value to a requested report type, and getResource turns a
 * resource-typed value into an RdfProxy when its rdf:type matches.
 */
package com.lanvebex.catrgn.connector.smm.proxy;

import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.smm.SMMConnector;
import com.lanvebex.catrgn.connector.smm.SMMRuntimeContext;
import com.lanvebex.catrgn.connector.smm.SMMTypeHelper;
import com.lanvebex.catrgn.connector.smm.rdf.RdfObject;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.richText.html.TextHTML;

import java.io.IOException;

public class RdfRelProxy extends AbstractProxy {

    public final RdfProxy origin;
    final Type type;
    public final String predicate;
    public final boolean reverse;
    public final String value;
    public final String valueType;
    
    public RdfRelProxy(SMMRuntimeContext context, RdfProxy origin, Type type, String predicate, boolean reverse, String value, String valueType) {
        super(context);
        this.origin = origin;
        this.type = type;
        this.predicate = predicate;
        this.reverse = reverse;
        this.value = value;
        this.valueType = valueType;
    }

    @Override
    public String getId() {
        // With origin "r1", predicate "p" and reverse set, the id is "r1@~p". The value is not
        // part of the id, so statements sharing origin, predicate and direction get the same id.
        return origin.resourceId + "@" + (reverse ? "~" : "") + predicate;
    }
    
    public Type getType() {
        return type;
    }

    public Object invoke(Method method, Object... args) throws UniObject.InvocationException {
        return context.connector.invoke(SMMConnector.RDFREL_PROXY_CALL, context, method, this, args);
    }

    /**
     * Converts only when the value's primitive type equals the requested type, with one exception:
     * a string value requested as rich text is wrapped as raw text. For example, an integer-typed
     * "42" requested as integer gives 42, but requested as string gives null. Errors from parseInt
     * or parseDouble propagate to the caller.
     */
    public static Object getValue(Type type, String value, String valueType) {
        Type vType = SMMTypeHelper.getPrimitiveType(valueType);
        if (vType == Util.STANDARD_STRING && type == Util.STANDARD_RICHTEXT) {
            return new TextRAW(value);
        }
        if (vType != type) {
            return null;
        }
        if (vType == Util.STANDARD_BOOLEAN) {
            return Boolean.parseBoolean(value);
        } if (vType == Util.STANDARD_INTEGER) {
            return Integer.parseInt(value);
        } if (vType == Util.STANDARD_REAL ) {
            return Double.parseDouble(value);
        } if (vType == Util.STANDARD_STRING) {
            return value;
        } if (vType == Util.STANDARD_RICHTEXT) {
            try {
                return new TextHTML(value);
            } catch (IOException e) {
                Logger.debug("Failed to parse HTML", e);
                // Unparsable HTML becomes raw text holding the exception message, not the original
                // value.
                return new TextRAW(e.getMessage());
            }
        } else {
            return null;
        }
    }
    
    public Object getValue(Type type) {
        return getValue(type, value, valueType);
    }
    
    /**
     * Adapter errors are logged and mapped to null here, while RdfProxy.asType throws instead.
     */
    public RdfProxy getResource(Type type, String uri) {
        try {
            if (!"http://www.w3.org/2000/01/rdf-schema#Resource".equals(valueType)) {
                return null;
            }
            // Same single rdf:type check as RdfProxy.asType, but applied to the value used as a
            // resource id.
            RdfObject typeStatement = context.rdfAdapter.getSomeObject(value, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
            return typeStatement == null || !context.typeHelper.inheritsFromRdfType(typeStatement.object, uri)
                    ? null
                    : new RdfProxy(context, type, value);
        } catch (IOException e) {
            Logger.debug("Failed to get statements of {1}", value, e);
            return null;
        }
    }

}
