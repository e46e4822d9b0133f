package com.lanvebex.catrgn.services.util.misc;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.ObjectWithSelect;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Util class for Matrix.
 */
@SuppressWarnings("javadoc")
public class MatrixUtils {
	/**
	 * The whole string must be exactly 32 characters of digits and upper-case letters. Lower-case
	 * input does not match.
	 */
	public static final Pattern PHYSICALID_REX = Pattern.compile("[0-9A-Z]{32}");

	/**
	 * This method converts a name into a physical ID.
	 * If the argument is already a physicalId -- this is to say it doesn't contains a dot -- then the argument is echoed back its caller.
	 * The argument is also echoed back if the context or the argument is null.
	 * @param context context
	 * @param nameOrId id (which can be a physical Id).
	 * @return physical id, or the same argument if it wasn't converted
	 * @throws MatrixException if an error occurs.
	 */
	public static String getPhysicalId(Context context, String nameOrId) throws MatrixException {
		// Only strings with a dot are resolved, so any id without a dot is returned unchanged,
		// even if it is not a real physical id.
		if (context == null || nameOrId == null || !nameOrId.contains(".")) {
			return nameOrId;
		}
		BusinessObject bo = new BusinessObject(nameOrId);
		return bo.getPhysicalId(context);
	}

	/**
	 * Gets the object/selects.
	 * @param ctx context
	 * @param objectId object id or string <code>Type.name.revision</code>
	 * @param selects selectables
	 * @return object wrapper
	 * @throws MatrixException if an error occurs.
	 */
	public static BusinessObjectWithSelect boSelect(Context ctx, String objectId, String... selects) throws MatrixException {
		BusinessObject bo = new BusinessObject(objectId);
		// The selects are passed in the given order, and the returned wrapper is read by those
		// select keys.
		StringList slSelects = StringList.asList(selects);
		return bo.select(ctx, slSelects);
	}

	/**
	 * Gets the object/selects.
	 * @param ctx context
	 * @param type type
	 * @param name name
	 * @param revision revision
	 * @param selects selectables
	 * @return object wrapper
	 * @throws MatrixException if an error occurs.
	 */
	public static BusinessObjectWithSelect boSelectFromTNR(Context ctx, String type, String name, String revision, String... selects) throws MatrixException {
		try (
			QueryIterator it = QueryParams.getParams()
			.setTypePattern(type)
			.setNamePattern(name)
			.setRevisionPattern(revision)
			.setWhereExpression("type=='" + type + "'")
			.setSelectStatements(selects)
			.exec(ctx);) {
			// Only the first result is returned. The try block closes the iterator when the method
			// returns.
			return it.next();
		}
	}

	/**
	 * Returns the first non empty value.
	 * @param object Matrix object.
	 * @param keys keys.
	 * @return first non empty value.
	 */
	public static String getFirstSelectDataValued(ObjectWithSelect object, String ... keys) {
		return getFirstSelectDataValued(object, Arrays.asList(keys));
	}

	/**
	 * Returns the first non empty value.
	 * @param object Matrix object.
	 * @param keys keys.
	 * @return first non empty value.
	 */
	public static String getFirstSelectDataValued(ObjectWithSelect object, Collection<String> keys) {
		// Keys are checked in the order given. Null and empty values are both skipped, and null is
		// returned when none of them has a value.
		for (String key : keys) {
			String value = object.getSelectData(key);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Matches with physical ID Regex.
	 * @param physicalId supposed physical id.
	 * @return true if it would seem to match an actual physical id.
	 */
	public static boolean isPhysicalId(String physicalId) {
		// A null argument throws, because Pattern.matcher does not accept null.
		return PHYSICALID_REX.matcher(physicalId).matches();
	}

}
