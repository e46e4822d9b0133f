/*
 * Registers five image methods on a business-object type, one per file format. Each takes the same
 * optional file name parameter and returns standard images. Every method hands a fixed format
 * string to basicGetImages. That function asks the connector context for the object's files,
 * filtered by name, format and the object's configuration filter ids. It turns each file into an
 * ImageObject through RgnFile and returns the list. A file that cannot be converted is logged and
 * skipped, so one bad file does not fail the whole call. A lookup failure becomes an
 * InvocationException.
 */
package com.lanvebex.catrgn.connector.plm.commonconnector;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.CommonConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

import java.util.List;
import java.util.stream.Collectors;

public final class ImageHolder {

    /**
     * Built once and shared by every registration below, so all five methods expose the same
     * fileName parameter.
     */
    private static final NlsString FILE_NAME_I18N = new I18nString("Method.fileName");
    private static final MethodParameter FILE_NAME_METHOD_PARAMETER = DataModelFactory.newMethodParameter("fileName", FILE_NAME_I18N, Util.STANDARD_STRING);

    public static void registerMethods(
        final ConnectorContext context,
        final Type bo,
        final CommonConnector connector) throws IRGNConnector.ConnectorException {

        // Each of the five registrations differs only in name, labels and handler. Category, the
        // count 2, return type and parameter are identical.
        connector.registerMethod(
            bo,
            "getGenericImages",
            new I18nString("Method.GenericImages"),
            new I18nString("Method.GenericImages.Help"),
            I18nUtil.STR_ATTRIBUTE_CATEGORY,
            2,
            Util.STANDARD_IMAGE,
            ImageHolder::getGenericImages,
            FILE_NAME_METHOD_PARAMETER);
        connector.registerMethod(
            bo,
            "getThumbnailImages",
            new I18nString("Method.ThumbnailImages"),
            new I18nString("Method.ThumbnailImages.Help"),
            I18nUtil.STR_ATTRIBUTE_CATEGORY,
            2,
            Util.STANDARD_IMAGE,
            ImageHolder::getThumbnailImages,
            FILE_NAME_METHOD_PARAMETER);
        connector.registerMethod(
            bo,
            "getSmallImages",
            new I18nString("Method.SmallImages"),
            new I18nString("Method.SmallImages.Help"),
            I18nUtil.STR_ATTRIBUTE_CATEGORY,
            2,
            Util.STANDARD_IMAGE,
            ImageHolder::getSmallImages,
            FILE_NAME_METHOD_PARAMETER);
        connector.registerMethod(
            bo,
            "getMediumImages",
            new I18nString("Method.MediumImages"),
            new I18nString("Method.MediumImages.Help"),
            I18nUtil.STR_ATTRIBUTE_CATEGORY,
            2,
            Util.STANDARD_IMAGE,
            ImageHolder::getMediumImages,
            FILE_NAME_METHOD_PARAMETER);
        connector.registerMethod(
            bo,
            "getLargeImages",
            new I18nString("Method.LargeImages"),
            new I18nString("Method.LargeImages.Help"),
            I18nUtil.STR_ATTRIBUTE_CATEGORY,
            2,
            Util.STANDARD_IMAGE,
            ImageHolder::getLargeImages,
            FILE_NAME_METHOD_PARAMETER);

    }

    /**
     * The "generic" format string is passed unchanged to the file lookup. The other handlers
     * differ only in their format name.
     */
    static Object getGenericImages(
        final ConnectorContext context,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object ... args) throws UniObject.InvocationException {
        return basicGetImages(context, object, "generic", connector, args);
    }

    static Object getThumbnailImages(
        final ConnectorContext context,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object ... args) throws UniObject.InvocationException {
        return basicGetImages(context, object, "mxThumbnail Image", connector, args);
    }

    static Object getSmallImages(
        final ConnectorContext context,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object ... args) throws UniObject.InvocationException {
        return basicGetImages(context, object, "mxSmall Image", connector, args);
    }

    static Object getMediumImages(
        final ConnectorContext context,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object ... args) throws UniObject.InvocationException {
        return basicGetImages(context, object, "mxMedium Image", connector, args);
    }

    static Object getLargeImages(
        final ConnectorContext context,
        final UniObject object,
        final IRGNConnector connector,
        final Method method,
        final Object ... args) throws UniObject.InvocationException {
        return basicGetImages(context, object, "mxLarge Image", connector, args);
    }

    private static List<ImageObject> basicGetImages(
        final ConnectorContext context,
        final UniObject object,
        final String format,
        final IRGNConnector connector,
        final Object ... args) throws UniObject.InvocationException {
        // The name is used only when exactly one argument arrives; zero or two arguments give
        // null, which is passed on to getFiles.
        final String fileName = args.length == 1 ? (String) args[0] : null;
        try {
            // The object's configuration filter ids are passed with the lookup, so files are
            // selected under the same configuration as the object.
            return context.getFiles(object.getId(), fileName, format, UniObjectFactory.getConfigurationFilterIds(object))
                .stream()
                .map(file -> {
                    try {
                        // A null last argument is passed for every file here.
                        return RgnFile.imageContents(context, file, connector, null);
                    } catch (final UniObject.InvocationException e) {
                        Logger.error(e.getMessage(), e);
                        // Returning null marks a failed conversion, and the filter below removes
                        // it. With three files where the second fails, the list holds two images.
                        return null;
                    }
                })
                .filter(image -> image != null)
                .collect(Collectors.toList());
        } catch (final IRGNConnector.ConnectorException e) {
            // Connector failures during the lookup surface as InvocationException, keeping the
            // message and the cause.
            throw new UniObject.InvocationException(e.getMessage(), e);
        }
    }

    private ImageHolder() {
        // Nothing
    }

}
