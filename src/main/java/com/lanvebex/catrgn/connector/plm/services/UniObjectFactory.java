/*
 * Builds connector objects. Each creation path picks RelationshipObject or EnoviaObject by whether
 * PLMConnectorServices treats the type as a relationship. Public variants differ only in whether
 * config and context are passed in or read from RequestNfo properties, and whether the type is
 * given or resolved by name. All of them funnel into makeObject or makeVPLMObject. PLMID-based
 * variants first fetch physical id and name with a Tcl print-select, then store the PLMID as an
 * instance or reference id. Typed relationship variants cast the result and so require a
 * relationship type.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.io.IOException;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class UniObjectFactory {

    /**
     * Non-EnoviaObject inputs, including null, give an empty array rather than null.
     */
    public static String[] getConfigurationFilterIds(UniObject uniObject) {
        return uniObject instanceof EnoviaObject ? ((EnoviaObject) uniObject).getConfigurationFilterIds() : new String[0];
    }

    /**
     * The only branch point between the two classes; both use the argIds constructors.
     */
    public static EnoviaObject makeObject(Context context, Type type, String physicalId, String name, ConnectorConfigurationItf config, IRGNConnector connector, String[] argIds) {

        if (PLMConnectorServices.isRelationship(type)) {
            return new RelationshipObject(type, physicalId, name, config, connector, argIds);
        } else {
            return new EnoviaObject(type, physicalId, name, config, connector, argIds);
        }

    }

    @Deprecated
    private static EnoviaObject makeVPLMObject(Context context, Type type, String physicalId, String plmId, String name, ConnectorConfigurationItf config, IRGNConnector connector,
            String[] argIds) {

        EnoviaObject obj;

        // On connections the PLMID is stored as the instance id, on entities as the reference id.
        // A null PLMID leaves it unset.
        if (PLMConnectorServices.isRelationship(type)) {
            obj = new RelationshipObject(type, physicalId, name, config, connector, argIds);
            if (plmId != null) {
                obj.setInstPlmID(plmId);
            }
        } else {
            obj = new EnoviaObject(type, physicalId, name, config, connector, argIds);
            if (plmId != null) {
                obj.setRefPlmID(plmId);
            }
        }

        return obj;
    }

    public static EnoviaObject makeEnoviaObject(Context context, Type type, String physicalId, String name, ConnectorConfigurationItf config, IRGNConnector connector, String[] argIds) {
        EnoviaObject result = makeObject(context, type, physicalId, name, config, connector, argIds);
        assert (result instanceof EnoviaObject);
        return result;
    }

    public static RelationshipObject makeRelationshipObject(RequestNfo nfo, Type type, String physicalId, String name, IRGNConnector connector, String[] argIds) {
        ConnectorConfigurationItf config = nfo.getProperty(ConnectorConfigurationItf.class);
        EnoviaObject result = makeObject(nfo.getProperty(Context.class), type, physicalId, name, config, connector, argIds);
        // If the type is not a relationship type, makeObject returns a plain EnoviaObject. The
        // assert fires only when assertions are enabled; otherwise the cast throws
        // ClassCastException.
        assert (result instanceof RelationshipObject);
        return (RelationshipObject) result;
    }

    public static RelationshipObject makeRelationshipObject(RequestNfo nfo, String typeName, String physicalId, String name, IRGNConnector connector, String[] argIds) throws IRGNConnector.ConnectorException {
        ConnectorConfigurationItf config = nfo.getProperty(ConnectorConfigurationItf.class);
        // The prefix is normalised so that "Foo" and "rel_Foo" both resolve to the configured type
        // "rel_Foo".
        String typeId = typeName.startsWith("rel_") ? typeName : "rel_" + typeName;
        Type type = config.getTypeNamed(typeId, connector);
        EnoviaObject result = makeObject(nfo.getProperty(Context.class), type, physicalId, name, config, connector, argIds);
        assert (result instanceof RelationshipObject);
        return (RelationshipObject) result;
    }

    public static RelationshipObject makeRelationshipObject(Context context, Type type, String physicalId, String name, ConnectorConfigurationItf config, IRGNConnector connector, String[] argIds) {
        EnoviaObject result = makeObject(context, type, physicalId, name, config, connector, argIds);
        assert (result instanceof RelationshipObject);
        return (RelationshipObject) result;
    }

    public static EnoviaObject makeEnoviaObject(RequestNfo nfo, String typeName, String physicalId, String name, IRGNConnector connector, String[] argIds) throws IRGNConnector.ConnectorException {
        ConnectorConfigurationItf config = nfo.getProperty(ConnectorConfigurationItf.class);
        // Unlike the relationship variant, the name is looked up as given, with no prefix added.
        Type type = config.getTypeNamed(typeName, connector);
        return makeObject(nfo.getProperty(Context.class), type, physicalId, name, config, connector, argIds);
    }

    public static EnoviaObject makeEnoviaObject(RequestNfo nfo, Type type, String physicalId, String name, IRGNConnector connector, String[] argIds) throws IRGNConnector.ConnectorException {
    	return makeObject(nfo.getProperty(Context.class), type, physicalId, name, nfo.getProperty(ConnectorConfigurationItf.class), connector, argIds);
    }

    /**
     * Creation of a port entity object from a PLM reference id.
     */
    @Deprecated
    public static PortEntityObject makePortEntityObjectFromReferencePLMID(RequestNfo nfo, Type type, String plmReferenceId, IRGNConnector connector, String[] argIds) throws IRGNConnector.ConnectorException {

        try {
            Context context = nfo.getProperty(Context.class);
            // The PLM reference id itself is passed as the object's id, and the name is resolved
            // from it.
            return new PortEntityObject(type, plmReferenceId, PLMConnectorServices.getNameFromPLMID(context, plmReferenceId), nfo.getProperty(ConnectorConfigurationItf.class), connector, argIds);
        } catch (MatrixException e) {
            throw new IRGNConnector.ConnectorException(e.toString(), e);
        }
    }

    @Deprecated
    public static EnoviaObject makeEnoviaObjectFromReferencePLMID(RequestNfo nfo, Type type, String plmId, IRGNConnector connector, String[] argIds) throws IRGNConnector.ConnectorException {
        return makeEnoviaObjectFromReferencePLMID(nfo.getProperty(Context.class), type, plmId, connector, nfo.getProperty(ConnectorConfigurationItf.class), argIds);
    }

    @Deprecated
    static EnoviaObject makeEnoviaObjectFromReferencePLMID(Context context, Type type, String plmId, IRGNConnector connector, ConnectorConfigurationItf config, String[] argIds)
            throws IRGNConnector.ConnectorException {

        try {
            // With isInstance false the values come from a business object. Tcl element 0 is the
            // physical id and element 1 is the name.
            TclArray tcl = getPhysicalIdAndName(context, plmId, false);
            return makeVPLMObject(context, type, tcl.getString(0), plmId, tcl.getString(1), config, connector, argIds);
        } catch (MatrixException e) {
            throw new IRGNConnector.ConnectorException(e.toString(), e);
        } catch (IOException e) {
            throw new IRGNConnector.ConnectorException(e.getMessage(), e);
        }
    }

    @Deprecated
    public static EnoviaObject makeEnoviaObjectFromInstancePLMID(RequestNfo nfo, Type type, String plmId, IRGNConnector referenceRgnObject, String[] argIds) throws IRGNConnector.ConnectorException {

        try {
            Context context = nfo.getProperty(Context.class);
            // With isInstance true the values come from a connection, and the PLMID becomes the
            // instance id through makeVPLMObject.
            TclArray tcl = getPhysicalIdAndName(context, plmId, true);
            return makeVPLMObject(context, type, tcl.getString(0), plmId, tcl.getString(1), nfo.getProperty(ConnectorConfigurationItf.class), referenceRgnObject, argIds);
        } catch (MatrixException e) {
            throw new IRGNConnector.ConnectorException(e.toString(), e);
        } catch (IOException e) {
            throw new IRGNConnector.ConnectorException(e.getMessage(), e);
        }
    }

    public static PathObject makePathObject(RequestNfo nfo, String name, Type type, String fromId, String toId, String fromName, String toName, List<String> fromIds, List<String> toIds,
            IRGNConnector connector, String[] argIds) throws IRGNConnector.ConnectorException {
        return new PathObject(nfo.getProperty(ConnectorConfigurationItf.class), name, type, fromId, toId, fromName, toName, fromIds, toIds, connector, argIds);

    }

    /**
     * Retrieve physicalId and name of a ref/inst from its PLMID.
     */
    private static TclArray getPhysicalIdAndName(Context context, String plmId, boolean isInstance) throws MatrixException, IOException {

        // Only the print command uses the converted physical id; the class-type checks below
        // receive the raw PLMID.
        String tqlPlmId = PLMConnectorServices.getPhysicalID(plmId);

        if (isInstance) {
            // For class types the name comes from the name select, and for others from the
            // PLM_ExternalID attribute. In both cases element 1 of the result holds the display
            // name.
            if (PLMConnectorServices.isRelationClassType(context, plmId)) {
                return PLMConnectorServices.tclPrintSelect(context, "connection", tqlPlmId, "physicalid", "name");
            } else {
                return PLMConnectorServices.tclPrintSelect(context, "connection", tqlPlmId, "physicalid", "attribute[PLMInstance.PLM_ExternalID]");
            }
        } else {
            if (PLMConnectorServices.isClassType(context, plmId)) {
                return PLMConnectorServices.tclPrintSelect(context, "bus", tqlPlmId, "physicalid", "name");
            } else {
                return PLMConnectorServices.tclPrintSelect(context, "bus", tqlPlmId, "physicalid", "attribute[PLMEntity.PLM_ExternalID]");
            }
        }
    }
}
