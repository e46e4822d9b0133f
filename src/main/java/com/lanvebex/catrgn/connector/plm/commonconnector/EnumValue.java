/*
 * Registers two methods on an enum type with the connector, each bound to a static function. Each
 * function casts the invoked object to EnumObject. One returns the enum's name and the other its
 * display text in the request's language. The class only holds static members and cannot be
 * instantiated.
 */
package com.lanvebex.catrgn.connector.plm.commonconnector;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.CommonConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.EnumObject;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

public final class EnumValue {

    public static void registerMethods(
        final ConnectorContext context,
        final Type enumType,
        final CommonConnector connector) throws IRGNConnector.ConnectorException {

        // Takes no parameters and returns a standard string. It is listed under the attribute
        // category, while the display variant below uses the attribute display category.
        connector.registerMethod(
            enumType,
            "AttributeEnumValue",
            new I18nString("Method.AttributeEnumValue"),
            new I18nString("Method.AttributeEnumValue.Help"),
            I18nUtil.STR_ATTRIBUTE_CATEGORY,
            0,
            Util.STANDARD_STRING,
            EnumValue::attributeEnumValue,
            new MethodParameter[0]);

        connector.registerMethod(
            enumType,
            "AttributeEnumValueDisplay",
            new I18nString("Method.AttributeEnumValueDisplay"),
            new I18nString("Method.AttributeEnumValueDisplay.Help"),
            I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY,
            0,
            Util.STANDARD_STRING,
            EnumValue::attributeEnumValueDisplay,
            new MethodParameter[0]);
    }

    static String attributeEnumValue(
        final ConnectorContext context,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object ... args) {
        // Assumes the connector invokes this only on EnumObject instances; any other UniObject
        // fails with a ClassCastException.
        return ((EnumObject) object).getName();
    }

    static String attributeEnumValueDisplay(
        final ConnectorContext context,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object ... args) {

        // The language comes from the connector context, so the same object can give different
        // text per request.
        return ((EnumObject) object).getDisplay(context.getLanguage());
    }

    private EnumValue() {
        // Nothing
    }
}
