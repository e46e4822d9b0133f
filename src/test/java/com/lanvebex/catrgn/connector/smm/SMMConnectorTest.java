/*
 * Runs the SMM connector end to end against an HTTP server started by WebContainer, which serves
 * the data file named by the smm.data system property under /smm. The connector's root URI
 * property is pointed at that server, and a configuration is built for a new request. A Scope
 * object is then read for its title and its tree children, cast to Function, and followed through
 * its allocation to a Block. Last, an id the server lacks must raise an InvocationException that
 * carries the HTTP 404 status.
 */
package com.lanvebex.catrgn.connector.smm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.engine.connector.configuration.ConnectorConfiguration;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.service.WebContainer;

import java.util.List;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

/** The SMM connector reads its types and objects from the SMM server stand-in, served in the program's container with its data file. */
class SMMConnectorTest {

    /**
     * Wraps one id as input data of the given type and unwraps the result, which getProxyObject
     * returns as a list; the casts take its first element, so an empty list fails here.
     */
    static UniObject input(String id, Type type, ConnectorConfiguration config) throws Exception {
        return (UniObject) ((List<?>) InputData.newData(List.of(id), type).getProxyObject(config)).get(0);
    }

    @Test
    void readsObjectsAndNavigatesFromTheServer() throws Exception {
        // The data file is named before the container is created; unlike the root URI, this
        // property is not cleared in finally.
        System.setProperty("smm.data", "stubs/smm-data.json");
        try (WebContainer container = new WebContainer()) {
            // The root URI depends on container.base, so it can only be set inside the try; the
            // finally clears it so later tests in the same JVM don't use it.
            System.setProperty(SMMConnector.RGN_SMM_CONNECTOR_ROOTURI, container.base + "/smm");
            RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(new Context("creator"), null);
            // The input type selects the SMM connector, whose types come from the server's ontology.
            ConnectorConfiguration config = new ConnectorConfiguration(nfo, null, null);
            Type scope = config.getTypeNamed("SMM.SycType.Scope");
            assertTrue(config.getTypeConnector(scope.getName()) instanceof SMMConnector);

            UniObject drone = input("/R/drone", scope, config);
            Method title = config.getMethodNamed(scope, "dc:title");
            assertEquals(List.of("Drone"), drone.invoke(title));
            // getTreeChildren returns a list, and the assertions below take the first child to be
            // flight control, so they depend on the order the server returns.
            List<?> children = (List<?>) drone.invoke(config.getMethodNamed(scope, "getTreeChildren"));
            assertEquals(2, children.size());
            assertEquals(List.of("Flight control"), ((UniObject) children.get(0)).invoke(title));

            // the function child is allocated to its block
            Type function = config.getTypeNamed("SMM.SycType.Function");
            // The cast method is named as_ plus the target type's connector name, and is looked up
            // on Scope because the child was read through that type.
            UniObject flight = (UniObject) ((UniObject) children.get(0)).invoke(config.getMethodNamed(scope, "as_" + function.getName()));
            UniObject allocation = (UniObject) ((List<?>) flight.invoke(config.getMethodNamed(function, "syc:allocatedTo"))).get(0);
            // syc:allocatedTo yields a list whose first element is the allocation; syctype:Block
            // is looked up on that object's own type, whatever type the connector gave it.
            UniObject block = (UniObject) allocation.invoke(config.getMethodNamed(allocation.getType(), "syctype:Block"));
            assertEquals(List.of("Flight controller"), block.invoke(title));

            // Building the proxy for an id the server lacks raises nothing; the failure appears
            // only when invoke fetches the object.
            UniObject unknown = input("/R/unknown", scope, config);
            Exception e = assertThrows(UniObject.InvocationException.class, () -> unknown.invoke(title));
            assertTrue(e.getMessage().startsWith("SMMConnector: failed to connect 404"), e.getMessage());
        } finally {
            System.clearProperty(SMMConnector.RGN_SMM_CONNECTOR_ROOTURI);
        }
    }
}
