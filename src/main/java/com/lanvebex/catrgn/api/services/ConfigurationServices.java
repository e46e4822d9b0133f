/*
 * Builds a ConfigurationFilterInformation for a configuration object. One select reads the
 * object's type, name and revision, plus three candidate title attributes. The configured-entities
 * factory then supplies its filter expression, which is formatted through
 * ConfigExpressionXMLServices. A null or empty id, and every caught failure, gives a null result
 * instead of an exception.
 */
package com.lanvebex.catrgn.api.services;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.interfaces.ConfigurationFilterInformation;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.plm.config.entity.itf.ConfiguredEntitiesFactory;
import com.lanvebex.vplm.config.services.ConfigExpressionXMLServices;

import java.io.IOException;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ConfigurationServices {

	/**
	 * Load the configuration filter information
	 * @param context
	 * @param configurationId
	 * @return the filter information, null if the configurationId is null or empty or cannot be loaded
	 */
	public static ConfigurationFilterInformation loadFilterInformation(final Context context, final String configurationId) {
		if (StringUtil.nullOrEmpty(configurationId)) {
			return null ;
		}
		try{
			final BusinessObjectWithSelect confs = MatrixUtils.boSelect(context, configurationId,
						"type",
						"name",
						"revision",
						"attribute[PLMEntity.V_Name]",
						"attribute[PLMEntity.PLM_ExternalID]",
						"attribute[Marketing Name]");
			final String choiceType = confs.getSelectData("type");
			final String choiceName = confs.getSelectData("name");
			String choiceRevision = confs.getSelectData("revision");
			// Passes the attributes in priority order, Marketing Name, V_Name, then
			// PLM_ExternalID, to pick the title.
			String choiceTitle = MatrixUtils.getFirstSelectDataValued(confs,
					"attribute[Marketing Name]",
					"attribute[PLMEntity.V_Name]",
					"attribute[PLMEntity.PLM_ExternalID]");
			// Creates a product configuration for the same id and formats its filter expression.
			final String filterExpression = ConfigExpressionXMLServices.formatExpression(context, ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(context)
					.CreateProductConfiguration(context, configurationId).getFilterExpression(context));
			return new ConfigurationFilterInformation(choiceType, choiceName, choiceRevision, choiceTitle, filterExpression);
		} catch (IOException | MatrixException ex) {
			// Select or I/O failures are logged with the id and then fall through to the null
			// return.
			Logger.error(String.format("Cannot get Configuration information %s", configurationId), ex);
		} catch (Exception ex) {
			// Any other exception is logged under a message naming the expression instead of the
			// information.
			Logger.error(String.format("Cannot get Configuration expression %s", configurationId), ex);
		}
		return null;
	}

}
