/*
 * Reads and writes preferences stored as admin properties. Per-user values sit on the person admin
 * object named by the context user. Public values sit on the "Report Model" type and are memoized
 * in the static PUBLIC_PROPERTIES cache, which every save clears. The constructor takes the
 * request's Context, derives isAdminRole from the context role and builds an I18nServerContext for
 * messages. Only admin-role callers may save public values, and the JSON helpers hide admin-only
 * values from other roles. Comma-separated values split into arrays, and blank values give an
 * empty array.
 */
package com.lanvebex.catrgn.services.util.preferences;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.BooleanPublicProperty;
import com.lanvebex.catrgn.connector.interfaces.DualListPublicProperty;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * {@link PreferenceManager} implementation based on admin properties
 *
 */
public class PreferenceUtil implements PreferenceManager {

	/**
	 * Splits on commas and trims the whitespace around them: "a , b,c" gives ["a","b","c"];
	 * String.split drops trailing empty parts, so "a," gives ["a"].
	 */
	public static final String PROPERTY_SPLITTER = "\\s*,\\s*";

	// pattern to indicate that there is no word
	private static Pattern NO_WORD_PATTERN = Pattern.compile("^\\s*$");

	private Context context;
	private I18nServerContext i18nCtx;
	private RequestNfo requestNfo;

	/**
	 * Set only by checkContextRole; it gates savePublicProperty and the admin-only values in the
	 * JSON output.
	 */
	public boolean isAdminRole;

	public PreferenceUtil(RequestNfo requestNfo) {
		setContext(requestNfo);
	}

	/**
	 * Expects a role of the form "ctx::X.Y.Z" with exactly three dot-separated parts and takes X;
	 * "ctx::VPLMAdmin.Org.Space" is admin, while "ctx::VPLMAdmin.Org" or a null role is not.
	 */
	private void checkContextRole() {
		String role = context == null ? "" : context.getRole();
		String agoraRole = "";
		if (role != null && role.startsWith("ctx::")) {
			String[] roles = role.substring("ctx::".length()).split(("[\\.]"));
			if (roles.length == 3) {
				agoraRole = roles[0];
			}
		}
		isAdminRole = "VPLMAdmin".equals(agoraRole);
	}

	private void setContext(RequestNfo requestNfo) {
		this.requestNfo = requestNfo;
		context = requestNfo.getProperty(Context.class);
		checkContextRole();
		// Needs the request to carry a Context, since its locale is read here.
		i18nCtx = new I18nServerContext(context, context.getLocale().getLanguage());
	}

	@Override
	public String readAdminProperty(String type, String name, String propertyName) {
		// On a FrameworkException the stack trace is printed and "" is returned, the same result
		// as a blank property.
		try {
			return PropertyUtil.getAdminProperty(context, type, name, propertyName);
		} catch (FrameworkException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String[] readAdminPropertyAsArray(String type, String name, String propertyName) {
		String value = readAdminProperty(type, name, propertyName);
		if (NO_WORD_PATTERN.matcher(value).matches()) {
			return new String[] {};
		} else {
			return value.split(PROPERTY_SPLITTER);
		}
	}

	@Override
	public void saveAdminProperty(String type, String name, String propertyName, String value)
			throws PreferenceException {
		try {
			// Both branches run in one transaction that is committed on success and aborted before
			// the exception is wrapped.
			ContextUtil.startTransaction(context, true);
			// An empty value removes the property instead of storing an empty string.
			if (value.isEmpty()) {
				PropertyUtil.removeAdminProperty(context, type, name, propertyName);
			} else {
				PropertyUtil.setAdminProperty(context, type, name, propertyName, value);
			}
			ContextUtil.commitTransaction(context);
		} catch (FrameworkException e) {
			ContextUtil.abortTransaction(context);
			throw new PreferenceException(e.toString(), e);
		}
	}

	@Override
	public String[] getUserPreferencePropertyAsArray(String propertyName) {
		return readAdminPropertyAsArray("person", context.getUser(), propertyName);
	}

	@Override
	public String getUserPreferenceProperty(String propertyName) {
		return readAdminProperty("person", context.getUser(), propertyName);
	}

	@Override
	public void setUserPreferenceProperty(String propertyName, String value) throws PreferenceException {
		saveAdminProperty("person", context.getUser(), propertyName, value);
	}

	/**
	 * Each cache entry starts as an empty map; readPublicProperty fills it one property name at a
	 * time.
	 */
	static Cache<Map<String, String>> PUBLIC_PROPERTIES = new Cache<Map<String, String>>() {
		@Override
		protected Map<String, String> compute(String key, RequestNfo requestInfo) throws CacheException {
			return new HashMap<>();
		}
	};

	static {
		ConnectorConfigurationItf.REGISTERED_CACHES.add(PUBLIC_PROPERTIES);
	}

	@Override
	public String readPublicProperty(String propertyName) {
		try {
			Map<String, String> map = PUBLIC_PROPERTIES.get(requestNfo);
			// Only the first read of a name per cached map runs the MQL print; later reads,
			// including of an empty result, come from the map.
			if (!map.containsKey(propertyName)) {
				map.put(propertyName, MQLCommand.exec(context, "print type $1 select $2 dump", "Report Model",
						"property[" + propertyName + "].value"));
			}
			return map.get(propertyName);
		} catch (MatrixException | Cache.CacheException e) {
			Logger.error("Failed to readPublicProperty", e);
			return "";
		}
	}

	@Override
	public String[] readPublicPropertyAsArray(String propertyName) {
		String value = readPublicProperty(propertyName);
		if (NO_WORD_PATTERN.matcher(value).matches()) {
			return new String[] {};
		} else {
			return value.split(PROPERTY_SPLITTER);
		}
	}

	/**
	 * Reads the value from the PublicProperty itself, bypassing PUBLIC_PROPERTIES and MQL.
	 */
	public String[] readPublicPropertyAsArray(PublicProperty property) {
		String value = property.getValue();
		if (NO_WORD_PATTERN.matcher(value).matches()) {
			return new String[] {};
		} else {
			return value.split(PROPERTY_SPLITTER);
		}
	}

	@Override
	public void savePublicProperty(String propertyName, String value) throws PreferenceException {
		// Cleared before the role check, so even a rejected save drops the cached values.
		PUBLIC_PROPERTIES.clear(requestNfo);
		try {
			// Thrown before any transaction starts and not caught by the MatrixException handler,
			// so it reaches the caller directly.
			if (!isAdminRole)
				throw new PreferenceException("No access for the operation");

			ContextUtil.startTransaction(context, true);
			try {
				// The property change runs under the pushed context; the finally restores the
				// caller's context even if the MQL fails.
				ContextUtil.pushContext(context);
				// Null or empty removes the property; any other value creates or overwrites it.
				if (value == null || value.isEmpty()) {
					MQLCommand.exec(context, "modify type $1 remove property $2", "Report Model", propertyName);
				} else {
					MQLCommand.exec(context, "modify type $1 property $2 value $3", "Report Model", propertyName,
							value);
				}
			} finally {
				ContextUtil.popContext(context);
			}
			ContextUtil.commitTransaction(context);
		} catch (MatrixException e) {
			ContextUtil.abortTransaction(context);
			throw new PreferenceException(e.toString(), e);
		}
	}

	/**
	 * Builds one JSON object keyed by property name; if two properties share a name, the later one
	 * wins.
	 */
	public String getPropertiesAsJSON(List<PublicProperty> properties) {
		Map<String, Object> map = new HashMap<>();
		for (PublicProperty property : properties) {
			map.put(property.getName(), getPropertyContentsMap(property));
		}
		return JsonUtil.getJson(map);
	}

	public String getPropertyAsJSON(PublicProperty property) {
		Map<String, Object> map = new HashMap<>();
		map.put(property.getName(), getPropertyContentsMap(property));
		return JsonUtil.getJson(map);
	}

	/**
	 * Produces {"Error":{"type":"Error","value":<localized message>}} in the context's language.
	 */
	public String getInvalidRoleAsJSON() {
		Map<String, String> infoMap = new HashMap<>();
		infoMap.put("type", "Error");
		infoMap.put("value", I18nUtil.STR_NON_APPROPRIATE_CONTEXT.get(i18nCtx));
		Map<String, Object> map = Collections.singletonMap("Error", infoMap);
		return JsonUtil.getJson(map);
	}

	/**
	 * Returns Map for public property with current context role info
	 */
	private Object getPropertyContentsMap(PublicProperty property) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", property.getName());
		map.put("label", property.getLabel());
		map.put("description", property.getDescription());
		map.put("sample", property.getSample());
		// A non-admin caller viewing an admin-only property gets the error message in place of its
		// value. Otherwise "type" is "DualList" or "Boolean", and other property kinds get no
		// "type" key.
		if (!isAdminRole && property.isAdmin()) {
			map.put("type", "Error");
			map.put("value", I18nUtil.STR_NON_APPROPRIATE_CONTEXT.get(i18nCtx));
		} else {
			map.put("value", property.getValue());

			if (property instanceof DualListPublicProperty) {
				DualListPublicProperty dplp = (DualListPublicProperty) property;
				map.put("type", "DualList");
				map.put("referenceValues", dplp.getReferenceValues());
				map.put("referenceValuesLabel", dplp.getReferenceValuesLabel());
				map.put("selectedValues", dplp.getSelectedValues());
				map.put("selectedValuesLabel", dplp.getSelectedValuesLabel());
			} else if (property instanceof BooleanPublicProperty) {
				map.put("type", "Boolean");
			}
		}
		return map;
	}

}
