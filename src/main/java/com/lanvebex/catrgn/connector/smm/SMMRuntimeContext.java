/*
 * The constructor derives every field from the connector it is given and from the request. The
 * connector field holds what getOriginalSMMConnector returns, not the argument. The type helper
 * comes from that resolved connector. The connection comes from a static lookup. The configuration
 * is read from the request's properties. Each context builds its own RdfAdapter.
 */
package com.lanvebex.catrgn.connector.smm;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.smm.rdf.RdfAdapter;
import com.lanvebex.catrgn.connector.smm.rdf.model.RdfModel;
import com.lanvebex.catrgn.connector.smm.rest.SMMConnection;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

/** Convenience class holding the various runtime objects; used to pass them all around in methods */
public class SMMRuntimeContext {

    public final SMMConnection connection;
    public final RdfAdapter rdfAdapter;
    public final SMMTypeHelper typeHelper;
    public final SMMConnector connector;
    public final RequestNfo reqNfo;
    public final ConnectorConfigurationItf connectorConfig;
    public final String enoviaRepositoryId;

    public SMMRuntimeContext(SMMConnector connector, RequestNfo reqNfo) throws IRGNConnector.ConnectorException {
        this.connector = connector.getOriginalSMMConnector(reqNfo);
        this.reqNfo = reqNfo;
        // Reads this.connector, so it must stay after the assignment above.
        this.typeHelper = this.connector.getTypeHelper(reqNfo);
        this.connection = SMMConnector.getSMMConnection(reqNfo);
        // Each context gets a newly constructed RdfModel rather than one shared between requests.
        this.rdfAdapter = new RdfAdapter(connection, new RdfModel(), reqNfo);
        this.connectorConfig = reqNfo.getProperty(ConnectorConfigurationItf.class);
        this.enoviaRepositoryId = connector.getRepositoryId(reqNfo);

    }

}
