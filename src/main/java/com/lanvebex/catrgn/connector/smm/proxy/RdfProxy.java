/*
 * Represents one RDF resource as a typed report object and answers queries by reading statements
 * through the context's RDF adapter. Method calls are routed to the connector under the RDF proxy
 * call key. The query methods turn matching statements into converted values, further resource
 * proxies, relationship proxies, variants or preview proxies. Each IOException from the adapter is
 * wrapped in an InvocationException.
 */
package com.lanvebex.catrgn.connector.smm.proxy;

import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.smm.SMMConnector;
import com.lanvebex.catrgn.connector.smm.SMMRuntimeContext;
import com.lanvebex.catrgn.connector.smm.rdf.RdfObject;
import com.lanvebex.catrgn.connector.smm.util.ListUtil;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class RdfProxy extends AbstractResourceProxy {

    public final Type type;

    public RdfProxy(SMMRuntimeContext context, Type type, String resourceId) {
        super(context, resourceId);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * Dispatches through the connector with RDF_PROXY_CALL. RdfPreviewProxy delegates back here,
     * so previews use the same call table.
     */
    public Object invoke(Method method, Object... args) throws UniObject.InvocationException {
        return context.connector.invoke(SMMConnector.RDF_PROXY_CALL, context, method, this, args);
    }

    /**
     * Returns one object for the predicate as chosen by the adapter; the result may be null, as
     * asType allows for.
     */
    public RdfObject getSomeObject(String predicate) throws UniObject.InvocationException {
        try {
            return context.rdfAdapter.getSomeObject(resourceId, predicate);
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }

    /** Returns the object values for the predicate that convert to the given type. */
    public List<Object> getObjects(Type tType, String md_predicate) throws UniObject.InvocationException {
        // Folds the matching statements into a new list, keeping only values that
        // RdfRelProxy.getValue converts to tType. With an integer target, string-typed statements
        // are dropped; with a rich text target, string statements become raw text.
        try {
            return ListUtil.fold(
                    context.rdfAdapter.getObjects(resourceId, md_predicate), new ArrayList<>(),
                    (list, st) -> {
                        Object obj = RdfRelProxy.getValue(tType, st.object, st.objectType);
                        if (obj != null) {
                            list.add(obj);
                        }
                        return list;
                    });
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }

    /**
     * Creates one preview proxy per object of the preview predicate, all with the given type. No
     * preview content is loaded until a proxy's ensurePreviewLoaded runs.
     */
    public List<RdfPreviewProxy> getPreviews(Type plType) throws UniObject.InvocationException {
        try {
            return ListUtil.list(
                    ListUtil.map(
                            context.rdfAdapter.getObjects(resourceId, "http://www.3ds.com/vocabularies/syc/preview"),
                            st -> new RdfPreviewProxy(context, plType, st.object)));
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }

    /**
     * @param md_predicates Predicates set
     * @return Returns list of all object resources ID matching one of the predicate from the input set
     */
    public List<String> getObjects(Collection<String> md_predicates) throws UniObject.InvocationException {
        try {
            // Copying the predicates into a HashSet collapses duplicates before the adapter query.
            return ListUtil.list(ListUtil.map(
                context.rdfAdapter.getObjects(resourceId, new HashSet<>(md_predicates)), st -> st.object));
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }

    /**
     * @param md_predicates Predicates set
     * @return Returns variants of all objects matching one of the predicate from the input set
     */
    public List<RdfVariant> getVariantObjects(Type vType, Collection<String> md_predicates) throws UniObject.InvocationException {
        try {
            // Each matching statement is passed whole to RdfVariant, together with the requested
            // type.
            return ListUtil.list(ListUtil.map(
                    context.rdfAdapter.getObjects(resourceId, new HashSet<>(md_predicates)),
                    obj -> new RdfVariant(context, vType, obj)));
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }

    public List<RdfRelProxy> getRelationship(Type rtype, String predicate, boolean inv) throws UniObject.InvocationException {
        try {
            // With inv set, the statements come from getSubjects, otherwise from getObjects. In
            // both directions the proxy reads the statement's object and objectType fields.
            return ListUtil.list(ListUtil.map(inv
                    ? context.rdfAdapter.getSubjects(resourceId, predicate)
                    : context.rdfAdapter.getObjects(resourceId, predicate),
                    st -> new RdfRelProxy(this.context, this, rtype, predicate, inv, st.object, st.objectType)));
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }
    
    // Gets the linked resources and returns their typed representation
    public List<RdfProxy> getLinkedResources(Type type, Collection<String> predicates, boolean inv) throws UniObject.InvocationException {
        try {
            Iterable<RdfObject> route = inv
                ? context.rdfAdapter.getSubjects(resourceId, new HashSet<>(predicates))
                : context.rdfAdapter.getObjects(resourceId, new HashSet<>(predicates));
            List<RdfProxy> list = new ArrayList<>();
            for (RdfObject target : route) {
                // Only statements whose object type is rdfs:Resource become proxies; any other
                // object type is skipped.
                if ("http://www.w3.org/2000/01/rdf-schema#Resource".equals(target.objectType)) {
                    list.add(new RdfProxy(this.context, type, target.object));
                }
            }
            return list;
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }

    /** RDF resources don't expose their type directly,
     * but we can check explicitly for the resource to have a given value for rdf:type directly.
     * The returned object... is itself,
     * But in a description of this resource type compatible with the called method. */
    public RdfProxy asType(Type type, String uri) throws UniObject.InvocationException {
        try {
            // Reads a single rdf:type statement, so for a resource with several types the outcome
            // depends on which one the adapter returns. The type helper decides whether that type
            // inherits from uri; on a match a new proxy of the same resource is built, carrying
            // the requested type.
            RdfObject typeStatement = context.rdfAdapter.getSomeObject(resourceId, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
            return typeStatement == null || !context.typeHelper.inheritsFromRdfType(typeStatement.object, uri)
                    ? null
                    : new RdfProxy(context, type, resourceId);
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }

}
