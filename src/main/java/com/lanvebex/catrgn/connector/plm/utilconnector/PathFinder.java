/*
 * Registers queryPaths on a service type and implements it. The call takes a type name and an
 * optional list of option strings, and checks the arguments. It then turns the options into an
 * ordered key/value map and asks the connector context for paths of that type, filtered by the
 * configuration filter ids of the proxy. Connector failures surface to the caller as
 * InvocationException, keeping the original as cause.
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
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PathFinder {
	private static final String ABSTRACT_PATH_TYPE_QNAME = "PLM.PlmConnectorPath";

	private static final NlsString QUERY_PATH_METH_I18N = new I18nString(
			"Method.QueryPath");
	private static final NlsString QUERY_PATH_METH_HELP_I18N = new I18nString(
			"Method.QueryPath.Help");
	private static final NlsString OPTIONS_I18N = new I18nString(
			"Method.Parameter.Options");

	/**
	 * TYPE and OPTIONS are static parameter definitions shared by every registration. OPTIONS is
	 * built with 2 where TYPE uses 0.
	 */
	private static final MethodParameter TYPE = DataModelFactory
			.newMethodParameter(null, "type", I18nUtil.STR_TYPE,
					Util.STANDARD_STRING, 0);
	private static final MethodParameter OPTIONS = DataModelFactory
			.newMethodParameter(null, "options", OPTIONS_I18N,
					Util.STANDARD_STRING, 2);

	/**
	 * Registers the queryPaths method on the given service type
	 */
	public static void registerMethods(ConnectorContext ctx, Type serviceType,
			PLMUtilConnector connector) throws IRGNConnector.ConnectorException {

		Type pathType = ctx.getConfig().getTypeNamed(
				ABSTRACT_PATH_TYPE_QNAME);
		connector.registerMethod(
				serviceType,
				"queryPaths", // the method name
				QUERY_PATH_METH_I18N, // nls name
				QUERY_PATH_METH_HELP_I18N, // nls description
				I18nUtil.STR_NAVIGATION_CATEGORY, // the metohd category
				2, // Explicit call
				// to trigger the method evaluation
				// return type
				pathType,
				PathFinder::queryPaths, // the method reference called on
										// evaluation
				// all the method parameters
				new MethodParameter[] { TYPE, OPTIONS });

	}

	static Object queryPaths(
			com.lanvebex.catrgn.connector.plm.context.ConnectorContext ctx,
			UniObject proxy,
			com.lanvebex.catrgn.connector.interfaces.IRGNConnector connector,
			Method methodToInvoke, Object... params) throws UniObject.InvocationException {

		// One or two arguments are accepted: the type, then optionally the options list.
		if (params.length == 0 || params.length > 2) {
			throw new UniObject.InvocationException(
					"PathFinder queryPaths must type parameter and can have options one");
		}

		// String.valueOf turns a null type into the text "null" rather than failing here.
		String path = String.valueOf(params[0]);

		// This is an unchecked cast; a second argument that is not a List fails with
		// ClassCastException.
		@SuppressWarnings("unchecked")
		List<String> options = params.length == 2 ? (List<String>) params[1]
				: null;

		// Only the asterisk is rejected; no other wildcard character is checked.
		if (path.contains("*")) {
			throw new UniObject.InvocationException(
					"PathFinder queryPaths type parameter must not contain any wildcards");
		}
		try {

			return ctx.getPaths(path, basicParseOptions(options),
					UniObjectFactory.getConfigurationFilterIds(proxy));
		} catch (IRGNConnector.ConnectorException e) {
			throw new UniObject.InvocationException(e.getMessage(), e);
		}
	}

	// used to pass connector options as maps
	private static Map<String, String> basicParseOptions(List<String> options) {
		// Null or empty options give the immutable empty map.
		Map<String, String> result = Collections.emptyMap();
		if (options != null && !options.isEmpty()) {
			int nLeftOver = options.size();
			// options come as key/value pairs
			result = new LinkedHashMap<>();
			// Reads the list as key/value pairs, advancing the index a second time inside the loop
			// for each pair. A trailing unpaired item becomes a key with an empty value. For
			// example, ["depth","3","all"] gives {depth=3, all=""}, and ["a","1","b","2"] gives
			// {a=1, b=2}. A repeated key keeps its last value at its first position.
			for (int i = 0; i < nLeftOver; i++) {
				// simple option with no value
				if (i == nLeftOver - 1) {
					result.put(options.get(i), "");
				} else {
					result.put(options.get(i), options.get(++i));
				}
			}
		}
		return result;
	}

	/**
	 * Private default constructor for utility class
	 */
	private PathFinder() {
		// nothing to do here
	}
}
