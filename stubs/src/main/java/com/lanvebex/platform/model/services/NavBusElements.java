// Part of the stand-in for the PLM platform's navigation services: the navigable object and
// connection, each a view of one element of the kernel stand-in's store.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class NavBusElements {
	private NavBusElements() {
	}

	public static INavBusObject object(Oxid oxid) {
		return new NavObject(oxid);
	}

	public static INavBusObject object(KernelStore.Obj o) {
		return new NavObject(new Oxid(o.physicalId(), o.type(), BaseKind.businessobject));
	}

	public static INavBusConnection connection(Context context, Oxid oxid) {
		return new NavConnection(context, oxid);
	}

	public static INavBusConnection connection(Context context, KernelStore.Rel r) {
		return new NavConnection(context, new Oxid(r.physicalId(), r.type(), BaseKind.connection));
	}

	public static Oxid oxid(Object nav) {
		return ((IOxIdentifiable) nav).getOxid();
	}

	private abstract static class Element implements IOxIdentifiable {
		final Oxid oxid;

		Element(Oxid oxid) {
			this.oxid = oxid;
		}

		@Override
		public Oxid getOxid() {
			return oxid;
		}

		@Override
		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass() && oxid.equals(((Element) o).oxid);
		}

		@Override
		public int hashCode() {
			return oxid.hashCode();
		}
	}

	private static final class NavObject extends Element implements INavBusObject {
		NavObject(Oxid oxid) {
			super(oxid);
		}
	}

	private static final class NavConnection extends Element implements INavBusConnection {
		private final Context context;

		NavConnection(Context context, Oxid oxid) {
			super(oxid);
			this.context = context;
		}

		@Override
		public INavBusObject getFrom() throws MatrixException {
			return object(KernelStore.object(context, KernelStore.relationship(context, oxid.getPhysicalid()).fromId()));
		}

		@Override
		public INavBusObject getTo() throws MatrixException {
			return object(KernelStore.object(context, KernelStore.relationship(context, oxid.getPhysicalid()).toId()));
		}
	}
}
