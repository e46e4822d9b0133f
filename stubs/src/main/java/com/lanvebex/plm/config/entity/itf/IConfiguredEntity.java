// Stand-in for the platform configured entity (a model and its configurations).
package com.lanvebex.plm.config.entity.itf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConfiguredEntity {
	List<IProductConfiguration> getListOfAllConfigurations(Context context) throws MatrixException;

	List<String> getAttachedModels(Context context) throws MatrixException;
}
