// Stand-in for the PLM platform's FLServicesProvider: functional/logical navigation over the
// kernel stand-in's store. The platform's FL model (ports, exposition, connectivity) is not
// served here; its plain reading over stored connections is used instead:
// - the connection points of an element are the connections touching it (for a connection, its
//   ends), each a container holding the element at the other end;
// - an FL core connection is a stored connection: its from side is the exposed instance/exposing
//   port, its to side the exposed port, and its two ends are the connected objects.
package com.lanvebex.platform.model.fl.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.fl.FLNavBusContainer;
import com.lanvebex.platform.model.fl.IFLPLMCoreConnection;
import com.lanvebex.platform.model.fl.itf.IFLNavigationServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.KernelStore;
import com.lanvebex.platform.model.services.NavBusElements;

import matrix.db.Context;
import matrix.util.MatrixException;

public class FLServicesProvider {

	private static final class CoreConnection implements IFLPLMCoreConnection {
		private final Context context;
		private final KernelStore.Rel rel;

		CoreConnection(Context context, KernelStore.Rel rel) {
			this.context = context;
			this.rel = rel;
		}

		private INavBus end(String id) throws MatrixException {
			return NavBusElements.object(KernelStore.object(context, id));
		}

		@Override
		public INavBus getExposedFLPort() throws MatrixException {
			return end(rel.toId());
		}

		@Override
		public INavBus getExposedFLInstance() throws MatrixException {
			return end(rel.fromId());
		}

		@Override
		public INavBus getExposingFLPort() throws MatrixException {
			return end(rel.fromId());
		}

		@Override
		public List<INavBus> getConnectedFLObjectsForPorts() {
			List<INavBus> result = new ArrayList<>();
			result.add(NavBusElements.connection(context, rel));
			return result;
		}
	}

	/** The object an element's connection points hang on: itself, or a connection's to side. */
	private static String anchor(Context context, INavBus bus) throws MatrixException {
		Oxid oxid = NavBusElements.oxid(bus);
		return oxid.getKind() == BaseKind.connection ? KernelStore.relationship(context, oxid.getPhysicalid()).toId()
				: oxid.getPhysicalid();
	}

	private static List<KernelStore.Rel> touching(Context context, INavBus bus) throws MatrixException {
		List<KernelStore.Rel> rels = new ArrayList<>(KernelStore.relationships(context, anchor(context, bus)));
		rels.removeIf(r -> r.physicalId().equals(NavBusElements.oxid(bus).getPhysicalid()));
		return rels;
	}

	private static List<List<Oxid>> ends(Context context, List<IFLPLMCoreConnection> connections) throws MatrixException {
		List<List<Oxid>> result = new ArrayList<>();
		for (IFLPLMCoreConnection c : connections) {
			KernelStore.Rel r = ((CoreConnection) c).rel;
			List<Oxid> from = new ArrayList<>();
			from.add(NavBusElements.oxid(NavBusElements.object(KernelStore.object(context, r.fromId()))));
			List<Oxid> to = new ArrayList<>();
			to.add(NavBusElements.oxid(NavBusElements.object(KernelStore.object(context, r.toId()))));
			result.add(from);
			result.add(to);
		}
		return result;
	}

		private static KernelStore.Obj obj(Context context, String id) throws CommonWebException {
		try {
			return KernelStore.object(context, id);
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage(), e);
		}
	}

	private static KernelStore.Rel rel(Context context, String id) throws CommonWebException {
		try {
			return KernelStore.relationship(context, id);
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage(), e);
		}
	}

	private static String anchorW(Context context, INavBus bus) throws CommonWebException {
		try {
			return anchor(context, bus);
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage(), e);
		}
	}

	private static List<KernelStore.Rel> touchingW(Context context, INavBus bus) throws CommonWebException {
		try {
			return touching(context, bus);
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage(), e);
		}
	}

	private static List<List<Oxid>> endsW(Context context, List<IFLPLMCoreConnection> connections) throws CommonWebException {
		try {
			return ends(context, connections);
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage(), e);
		}
	}

private static final IFLNavigationServices SERVICES = new IFLNavigationServices() {
		@Override
		@SuppressWarnings("unchecked")
		public <K extends INavBus, V> Map<K, List<V>> getConnectionPoints_bulk(Context context, List<? extends INavBus> buses)
				throws CommonWebException {
			Map<K, List<V>> result = new LinkedHashMap<>();
			for (INavBus bus : buses) {
				String self = anchorW(context, bus);
				List<V> containers = new ArrayList<>();
				for (KernelStore.Rel r : touchingW(context, bus)) {
					List<INavBus> reached = new ArrayList<>();
					String other = self.equals(r.fromId()) ? r.toId() : r.fromId();
					reached.add(NavBusElements.object(obj(context, other)));
					containers.add((V) new FLNavBusContainer(reached));
				}
				result.put((K) bus, containers);
			}
			return result;
		}

		@Override
		public Map<INavBusObject, List<IFLPLMCoreConnection>> getFLPLMCoreConnections_bulk(Context context,
				List<INavBusObject> objects) throws CommonWebException {
			Map<INavBusObject, List<IFLPLMCoreConnection>> result = new LinkedHashMap<>();
			for (INavBusObject o : objects) {
				List<IFLPLMCoreConnection> list = new ArrayList<>();
				for (KernelStore.Rel r : touchingW(context, o)) {
					list.add(new CoreConnection(context, r));
				}
				result.put(o, list);
			}
			return result;
		}

		@Override
		public Map<INavBusObject, List<List<Oxid>>> getConnectedObjectsForFunctionalConnections(Context context,
				List<IFLPLMCoreConnection> connections) throws CommonWebException {
			Map<INavBusObject, List<List<Oxid>>> result = new LinkedHashMap<>();
			if (connections != null) {
				for (IFLPLMCoreConnection c : connections) {
					result.put(NavBusElements.object(NavBusElements.oxid(NavBusElements.connection(context, ((CoreConnection) c).rel))),
							endsW(context, List.of(c)));
				}
			}
			return result;
		}

		@Override
		public Map<INavBusObject, List<List<Oxid>>> getConnectedObjectsForLogicalConnections(Context context,
				List<IFLPLMCoreConnection> connections) throws CommonWebException {
			return getConnectedObjectsForFunctionalConnections(context, connections);
		}

		@Override
		public List<List<IFLPLMCoreConnection>> getExposedFLPorts_bulk(Context context, List<INavBusObject> objects)
				throws CommonWebException {
			List<List<IFLPLMCoreConnection>> result = new ArrayList<>();
			for (List<IFLPLMCoreConnection> l : getFLPLMCoreConnections_bulk(context, objects).values()) {
				result.add(l);
			}
			return result;
		}

		@Override
		public List<IFLPLMCoreConnection> getExposingFLPort_bulk(Context context, Map<INavBusConnection, ? extends INavBus> ports)
				throws CommonWebException {
			List<IFLPLMCoreConnection> result = new ArrayList<>();
			for (INavBusConnection c : ports.keySet()) {
				result.add(new CoreConnection(context, rel(context, NavBusElements.oxid(c).getPhysicalid())));
			}
			return result;
		}

		@Override
		public List<IFLPLMCoreConnection> getConnectedObjectsForFLPort_bulk(Context context, Map<?, ?> ports)
				throws CommonWebException {
			List<IFLPLMCoreConnection> result = new ArrayList<>();
			for (Object port : ports.values()) {
				for (KernelStore.Rel r : touchingW(context, (INavBus) port)) {
					result.add(new CoreConnection(context, r));
				}
			}
			return result;
		}
	};

	public static IFLNavigationServices getFLNavigationServices() throws CommonWebException {
		return SERVICES;
	}
}
