/*
 * Registers two methods, mqlPrint and query, that let a report run an MQL print or temp query and
 * get back the raw text output. Both go through doMqlSelect. It checks the four arguments, writes
 * the admin kind straight into the command, and passes the identification values, selects and
 * optional separator as numbered $n parameters. The command runs on the Context stored in the
 * request info. Bad input and command failures are returned as message strings instead of thrown,
 * and a failed command also aborts the transaction.
 */
package com.lanvebex.catrgn.connector.plm.commonconnector;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.CommonConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public final class MqlUtil {

    public static void registerMethods(
        final ConnectorContext context,
        final Type bo,
        final CommonConnector connector) throws IRGNConnector.ConnectorException {

        // The parameter descriptors are built per registration call. The trailing 0, 1 or 2 is
        // passed to DataModelFactory as given.
        final MethodParameter argAdminKind = DataModelFactory.newMethodParameter(
            "adminKind",
            new HardcodedString("adminKind"),
            Util.STANDARD_STRING,
            0);

        final MethodParameter argtnrOrId = DataModelFactory.newMethodParameter(
            "identification",
            new HardcodedString("tnrOrId"),
            Util.STANDARD_STRING,
            2);

        final MethodParameter argSelects = DataModelFactory.newMethodParameter(
            "selects",
            new HardcodedString("selects"),
            Util.STANDARD_STRING,
            2);

        final MethodParameter argSeparator = DataModelFactory.newMethodParameter(
            "separator",
            new HardcodedString("separator"),
            Util.STANDARD_STRING,
            1);

        final MethodParameter argTnr = DataModelFactory.newMethodParameter(
            "tnrPatterns",
            new HardcodedString("tnrPatterns"),
            Util.STANDARD_STRING,
            2);

        // Both methods share the adminKind, selects and separator parameters. query takes
        // tnrPatterns where mqlPrint takes the identification.
        connector.registerMethod(
            bo,
            "mqlPrint",
            new I18nString("Method.Print"),
            new I18nString("Method.Print.Help"),
            I18nUtil.STR_NAVIGATION_CATEGORY,
            1,
            Util.STANDARD_STRING,
            MqlUtil::mqlPrint,
            argAdminKind, argtnrOrId, argSelects, argSeparator);
        connector.registerMethod(
            bo,
            "query",
            new I18nString("Method.Query"),
            new I18nString("Method.Query.Help"),
            I18nUtil.STR_NAVIGATION_CATEGORY,
            1,
            Util.STANDARD_STRING,
            MqlUtil::mqlQuery,
            argAdminKind, argTnr, argSelects, argSeparator);
    }

    /** Method generating and running an MQL print command. Expected arguments are :
     * <ul>
     * <li>adminKind : The admin kind to print
     * <li>tnr or id : The TNR (three values) or ID (one value) of the node to print.
     * <li>selects : The list of selectables to print.
     * <li>separator : The dump separator, may be empty.
     * </ul>
     *
     * @param ctx the current context
     * @param object the current context {@link UniObject}.
     * @param connector the connector
     * @param method the invoked method, used for error reporting.
     * @param arguments the method arguments.
     * @return {@link String} corresponding to the print command result, or an error message.
     */
    static String mqlPrint(
        final ConnectorContext ctx,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object[] arguments) {
        // The database Context is read from the request info, not taken from the connector context
        // itself.
        return doMqlSelect(ctx.getRequestNfo().getProperty(Context.class), "print", (EnoviaObject) object, method, arguments);
    }

    static String mqlQuery(
        final ConnectorContext ctx,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object[] arguments) {
        return doMqlSelect(ctx.getRequestNfo().getProperty(Context.class), "temp query", (EnoviaObject) object, method, arguments);
    }

    private static String doMqlSelect(
        final Context context,
        final String verb,
        final EnoviaObject object,
        final Method method,
        final Object[] arguments) {
        // Exactly four arguments are required. Any other count is logged and returned as text to
        // the report, not thrown.
        if (arguments.length != 4) {
            Logger.error("Method {} arguments are not correct, expected: [arg1: adminKind, arg2: tnr or id, arg3: selects, arg4: separator]",
                method.getName());
            return "Bad arguments, expected: [arg1: adminKind, arg2: tnr or id, arg3: selects, arg4: separator]";
        }
        // First argument is the adminKind, written directly in the command.
        final List<String> parameters = new ArrayList<>();
        final String adminKind = (String) arguments[0];
        // adminKind is the only value written directly into the command text, so it must pass
        // isAdminKeyword. All other values go through $n parameters.
        if (!isAdminKeyword(adminKind)) {
            Logger.error("adminKind argument is not correct");
            return "adminKind argument is not correct";
        }

        // We split over several parameters the TNRs.
        final List<String> tnrOrIdS = (List<String>) arguments[1];
        final int tnrOrIdSSize = tnrOrIdS.size();
        // One value is taken as an id and three as type, name and revision. Any other size,
        // including zero, falls through to the error return at the end. For example, verb "print",
        // adminKind "bus", [T, N, R], selects [id, name] and separator "|" give "print bus $1 $2
        // $3 select  $4 $5 dump $6" with parameters [T, N, R, id, name, |].
        if ((tnrOrIdSSize == 1) || (tnrOrIdSSize == 3)) {

            final StringBuilder command = new StringBuilder();
            command.append(verb);
            command.append(' ');
            command.append(adminKind);
            // The counter i carries across the identification, select and separator loops, so $n
            // numbers match each value's position in parameters.
            int i = 0;
            for (int idx = 0; idx < tnrOrIdSSize; idx++) {
                command.append(" $");
                command.append(++i);
                parameters.add(tnrOrIdS.get(idx));
            }

            // Selects are next parameters
            command.append(" select ");
            final List<String> selects = (List<String>) arguments[2];
            for (int idx = 0; idx < selects.size(); idx++) {
                command.append(" $");
                command.append(++i);
                parameters.add(selects.get(idx));
            }

            // Finaly add the separator
            final String separator = (String) arguments[3];
            command.append(" dump ");
            // A null or empty separator leaves a bare "dump " with no parameter.
            if (separator != null && !separator.isEmpty()) {
                command.append("$");
                command.append(++i);
                parameters.add(separator);
            }

            try {
                return com.matrixone.apps.domain.util.MqlUtil.mqlCommand(context, command.toString(), parameters);
            } catch (final FrameworkException e) {
                // The transaction on the context is aborted before the error text is returned to
                // the caller.
                ContextUtil.abortTransaction(context);
                Logger.error(e.toString(), e);
                return e.toString();
            }
        }

        Logger.error("TNR or ID argument is not correct");
        return "TNR or ID argument is not correct";
    }

    private static boolean isAdminKeyword(
        final String adminKind) {
        // A null or empty value is rejected. Every char must be a letter or digit, so "bus" passes
        // while "bus x" and "bus;x" fail.
        return adminKind != null && !adminKind.isEmpty() && adminKind.chars().allMatch(Character::isLetterOrDigit);
    }

    private MqlUtil() {
        // Nothing
    }
}
