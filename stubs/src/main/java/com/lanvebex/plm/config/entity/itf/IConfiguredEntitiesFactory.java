// Stand-in for the platform configured entities factory.
package com.lanvebex.plm.config.entity.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConfiguredEntitiesFactory {
	IConfiguredEntity CreateConfiguredEntity(Context context, INavBusObject object) throws MatrixException;

	IConfiguredEntity CreateConfiguredEntity(Context context, String physicalId) throws MatrixException;

	IProductConfiguration CreateProductConfiguration(Context context, String id) throws MatrixException;
}
