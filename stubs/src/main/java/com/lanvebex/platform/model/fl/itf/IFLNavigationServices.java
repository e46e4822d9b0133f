// Stand-in for the PLM platform's IFLNavigationServices: functional/logical navigation.
package com.lanvebex.platform.model.fl.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.fl.IFLPLMCoreConnection;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;


public interface IFLNavigationServices {
	<K extends INavBus, V> Map<K, List<V>> getConnectionPoints_bulk(Context context, List<? extends INavBus> buses)
			throws CommonWebException;

	Map<INavBusObject, List<IFLPLMCoreConnection>> getFLPLMCoreConnections_bulk(Context context, List<INavBusObject> objects)
			throws CommonWebException;

	Map<INavBusObject, List<List<Oxid>>> getConnectedObjectsForFunctionalConnections(Context context,
			List<IFLPLMCoreConnection> connections) throws CommonWebException;

	Map<INavBusObject, List<List<Oxid>>> getConnectedObjectsForLogicalConnections(Context context,
			List<IFLPLMCoreConnection> connections) throws CommonWebException;

	List<List<IFLPLMCoreConnection>> getExposedFLPorts_bulk(Context context, List<INavBusObject> objects)
			throws CommonWebException;

	List<IFLPLMCoreConnection> getExposingFLPort_bulk(Context context, Map<INavBusConnection, ? extends INavBus> ports)
			throws CommonWebException;

	List<IFLPLMCoreConnection> getConnectedObjectsForFLPort_bulk(Context context, Map<?, ?> ports) throws CommonWebException;
}
