/*
 * Registers a getFiles navigation method on a service type and implements it. The method takes one
 * owner object of the configured business type and returns the files that the connector context
 * lists for that owner's id, declared as type PLM.RGNFile. Registration binds
 * FileService::getFiles, so the connector calls it with the evaluation context, the proxy it was
 * invoked on and the user arguments.
 */
package com.lanvebex.catrgn.connector.plm.utilconnector;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.PLMUtilConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collections;

/**
 * Defines the getFiles method of the PLM utility connector
 */
public final class FileService {
	
	// I18N
	private static final NlsString GET_FILES_I18N = new I18nString(
			"Method.getFiles");
	private static final NlsString GET_FILES_HELP_I18N = new I18nString(
			"Method.getFiles.Help");
	private static final NlsString FILE_OWNER_I18N = new I18nString(
			"Method.fileOwner");

	public static void registerMethods(ConnectorContext ctx, Type serviceType,
			PLMUtilConnector connector) throws IRGNConnector.ConnectorException {

		Type rgnFileType = ctx.getConfig().getTypeNamed(
				"PLM.RGNFile");
		MethodParameter fileOwner = DataModelFactory.newMethodParameter(
				"fileOwner", FILE_OWNER_I18N, ctx.getConfig()
						.getTypeNamed("PLM.PlmConnectorBusinessType"),
				0);
		// Call type 2 is the same value that queryPaths is registered with, while the ProxyService
		// lookups use 1.
		connector.registerMethod(
				serviceType,
				"getFiles", // the method name
				GET_FILES_I18N, // nls name
				GET_FILES_HELP_I18N, // nls description
				I18nUtil.STR_NAVIGATION_CATEGORY, // the category of the method
				2, // Type of call to trigger the
					// method evaluation
				// return type
				rgnFileType,
				FileService::getFiles, // the method reference called on evaluation
				// parameters
				fileOwner);
	}

	static Object getFiles(
			com.lanvebex.catrgn.connector.plm.context.ConnectorContext ctx,
			UniObject proxy,
			com.lanvebex.catrgn.connector.interfaces.IRGNConnector connector,
			Method methodToInvoke, Object... params) throws UniObject.InvocationException {

		// Any call that is not exactly one UniObject argument ends in the InvocationException
		// below; this includes a null owner.
		if (params.length == 1 && params[0] instanceof UniObject) {
			UniObject businessTypeUniObj = (UniObject) params[0];
			String businessTypeID = businessTypeUniObj.getId();
			// Only the owner id and the configuration filter ids of the proxy reach ctx.getFiles;
			// the two middle arguments are passed as null.
			try {
				return ctx.getFiles(businessTypeID, null, null,
						UniObjectFactory.getConfigurationFilterIds(proxy));
			} catch (IRGNConnector.ConnectorException e) {
			    // A connector failure is logged and turned into an empty list. Callers therefore
			    // cannot tell it apart from an owner that has no files.
			    Logger.error(e.getMessage(), e);
			    return Collections.emptyList();
			}

		} else {
			throw new UniObject.InvocationException(
					"Bad arguments, correct usage is: NEW(PLMUtil.FileService).getFiles(owner: PLM.PlmConnectorBusinessType)");
		}
	}

	/**
	 * Private default constructor for utility class
	 */
	private FileService() {
		// nothing to do here
	}
}
