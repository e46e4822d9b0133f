// Stand-in for the platform configured entities factory. Configuration (variability, effectivity)
// is computed by the platform from models no served package has: a configured entity answers, as
// its configurations, the stored objects of a kind of "Product Configuration" or
// "VPMCfgConfiguration" connected to it (either side, any relationship), and no attached models. A
// product configuration is the stored object of that id (its name and id); its compiled form and
// filter expression are empty (no filtering).
package com.lanvebex.plm.config.entity.itf;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ConfiguredEntitiesFactory implements IConfiguredEntitiesFactory {
	private static final ConfiguredEntitiesFactory INSTANCE = new ConfiguredEntitiesFactory();

	private static final IConfiguredEntity UNCONFIGURED = new IConfiguredEntity() {
		@Override
		public List<IProductConfiguration> getListOfAllConfigurations(Context context) {
			return new ArrayList<>();
		}

		@Override
		public List<String> getAttachedModels(Context context) {
			return new ArrayList<>();
		}
	};

	public static ConfiguredEntitiesFactory getConfiguredEntitiesFactory(Context context) throws ClassNotFoundException,
			NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		return INSTANCE;
	}

	@Override
	public IConfiguredEntity CreateConfiguredEntity(Context context, INavBusObject object) {
		return object instanceof IOxIdentifiable ? CreateConfiguredEntity(context, ((IOxIdentifiable) object).getOxid().getPhysicalid())
				: UNCONFIGURED;
	}

	@Override
	public IConfiguredEntity CreateConfiguredEntity(Context context, String physicalId) {
		return new IConfiguredEntity() {
			@Override
			public List<IProductConfiguration> getListOfAllConfigurations(Context c) throws MatrixException {
				List<IProductConfiguration> out = new ArrayList<>();
				List<String> seen = new ArrayList<>();
				for (KernelStore.Rel r : KernelStore.relationships(c, physicalId)) {
					String other = physicalId.equals(r.fromId()) ? r.toId() : r.fromId();
					KernelStore.Obj o = KernelStore.findObject(c, other);
					if (o != null && !seen.contains(o.id()) && (matrix.db.KernelStore.STORE.kindOf(o.type(), "Product Configuration")
							|| matrix.db.KernelStore.STORE.kindOf(o.type(), "VPMCfgConfiguration"))) {
						seen.add(o.id());
						out.add(CreateProductConfiguration(c, o.id()));
					}
				}
				return out;
			}

			@Override
			public List<String> getAttachedModels(Context c) {
				return new ArrayList<>();
			}
		};
	}

	@Override
	public IProductConfiguration CreateProductConfiguration(Context context, String id) throws MatrixException {
		KernelStore.Obj o = KernelStore.object(context, id);
		return new IProductConfiguration() {
			@Override
			public String getName(Context c) {
				return o.name();
			}

			@Override
			public String getPhysicalId(Context c) {
				return o.physicalId();
			}

			@Override
			public String getCompiledForm(Context c) {
				return "";
			}

			@Override
			public String getFilterExpression(Context c) {
				return "";
			}
		};
	}
}
