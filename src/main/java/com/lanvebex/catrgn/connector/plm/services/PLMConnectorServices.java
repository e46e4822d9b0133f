/*
 * Static helpers that connect the report data model to the PLM database. They map report terms,
 * whose simple names carry rel_, itf_ or path_ prefixes, to MQL admin names and kind-of checks,
 * and they run MQL print commands whose pipe- or Tcl-formatted output is split into values. Other
 * helpers turn stored content into report media: encoded text into rich text, an object's
 * associated stream into an image object, and an XML Image/Url element into image bytes through a
 * SAX handler. Further methods resolve PLM ids, oxids, effectivity expressions and attached
 * configurations. The only mutable static field is a lazily filled type-name substitution map.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.TypeListCache;
import com.lanvebex.catrgn.utils.aspose.words.AsposeWords;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.data.stream.PLMxStreamException;
import com.lanvebex.vplm.data.stream.PLMxStreamStorage;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplm.modeler.service.PLMIDService;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.effectivity.EffectivityFramework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PLMConnectorServices {

    /**
     * Treats a term as a plain type when its simple name carries none of the rel_, itf_ or path_
     * prefixes that isRelationship, isInterface and isPath test for, so path_ terms count as
     * neither type nor relationship.
     */
    @Deprecated
    public static boolean isType(Type term) {
        return !(term.getSimpleName().startsWith("rel_") || term.getSimpleName().startsWith("itf_")
                || term.getSimpleName().startsWith("path_"));
    }

    public static boolean isRelationship(Type term) {
        return term.getSimpleName().startsWith("rel_");
    }

    public static boolean isPath(Type term) {
        return term.getSimpleName().startsWith("path_");
    }

    public static boolean isInterface(Type term) {
        return term.getSimpleName().startsWith("itf_");
    }

    /**
     * Returns formatted relationship name
     * 
     * @param in
     *            Name to format
     * @return Formatted name as relationship
     */
    public static String getRelationFormattedName(String in) {
        // MQL_RELATIONSHIP is "rel", so "Part" becomes "rel_Part", the same prefix that
        // isRelationship and PREFIX_RE look for.
        return MQL_RELATIONSHIP + "_" + in;
    }

    /**
     * Returns formatted interface name
     * 
     * @param in
     *            Name to format
     * @return Formatted name as interface
     */
    public static String getInterfaceFormattedName(String in) {
        return "itf_" + in;
    }

    /**
     * Returns formatted path type
     * 
     * @param in
     *            Name to format
     * @return Formatted name as path interface
     */
    public static String getPathFormattedName(String in) {
        // Dots become slashes after the prefix, so "a.b.c" yields "path_a/b/c".
        return "path_" + in.replace('.', '/');
    }

    @Deprecated
    public static String getPLMName(Type term) {
        return getPLMName(term.getSimpleName());
    }

    @Deprecated
    public static String getPLMName(String term) {
        // PREFIX_RE matches only rel_ or itf_ followed by at least one character, and both
        // prefixes are four characters long, so "itf_Foo" gives "Foo" while "path_x" and a bare
        // "rel_" come back unchanged.
        return term.matches(PREFIX_RE) ? term.substring(4) : term;
    }

    /**
     * Builds a PLMQL-format id from four selects printed on the bus object or, when isRel is true,
     * on the connection: the M1 type, physicalid, logicalid and majorid, read by position from the
     * pipe-split result.
     */
    public static String getPLMID(Context context, String busid, boolean isRel) throws FrameworkException {
        String[] results;
        if (isRel) {
            results = mqlPrintRelSelects(context, busid, MQL_TYPE, "physicalid", "logicalid", "majorid");
        } else {
            results = mqlPrintBusSelects(context, busid, MQL_TYPE, "physicalid", "logicalid", "majorid");
        }

        String m1Type = results[0];
        // The dictionary maps the M1 type to its PLM type; when it has none, the dictionary's
        // prefix for that type is prepended to the raw M1 type instead.
        String plmType = PLMDictionaryServices.getPLMTypeFromM1Type(context, m1Type);
        if (plmType == null) {
            plmType = PLMDictionaryServices.getUnicornPrefixForType(context, m1Type) + m1Type;
        }
        return PLMIDService.convertToPLMID(plmType, results[1], results[2], results[3]).toPLMQLFormat();
    }

    @Deprecated
    public static String getPLMID(Context context, Oxid oxid) throws FrameworkException {
        // Connections are printed as relationships; every other kind goes through the bus path.
        return getPLMID(context, oxid.getPhysicalid(), oxid.getKind() == BaseKind.connection);
    }

    @Deprecated
    public static String getPhysicalID(String plmId) {
        return PLMIDAnalyser.getPhysicalID(plmId);
    }

    @Deprecated
    public static String getTypeName(String plmId) {
        return PLMIDAnalyser.getTypeName(plmId);
    }

    @Deprecated
    public static boolean isClassType(Context context, String plmId) {
        // Each of these three checks reads the type name embedded in the PLM id and compares its
        // dictionary core type with a fixed code.
        return PLMDictionaryServices.getCoreType(context, getTypeName(plmId)) == 7;
    }

    @Deprecated
    public static boolean isRelationClassType(Context context, String plmId) {
        return PLMDictionaryServices.getCoreType(context, getTypeName(plmId)) == 8;
    }

    @Deprecated
    public static boolean isRefInstanceType(Context context, String plmId) {
        return PLMDictionaryServices.getCoreType(context, getTypeName(plmId)) == 2;
    }

    /**
     * Matching is case-sensitive and accepts only the lower-camel or capitalized spelling, so
     * "STRING" falls to the default, which is defaultType or the standard string type when that is
     * null. dataType must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public static Type getPrimitiveType(String dataType, Type defaultType) {
        Type targetType;
        switch (dataType) {
        case "string":
        case "String":
            targetType = Util.STANDARD_STRING;
            break;
        case "boolean":
        case "Boolean":
            targetType = Util.STANDARD_BOOLEAN;
            break;
        case "integer":
        case "Integer":
            targetType = Util.STANDARD_INTEGER;
            break;
        case "richText":
        case "RichText":
            targetType = Util.STANDARD_RICHTEXT;
            break;
        case "image":
        case "Image":
            targetType = Util.STANDARD_IMAGE;
            break;

        default:
            if (defaultType == null) {
                targetType = Util.STANDARD_STRING;
            } else {
                targetType = defaultType;
            }
        }
        return targetType;
    }

    public static Type getPrimitiveType(String in) {
        // With no default given, unknown names map to the standard string type.
        return getPrimitiveType(in, null);
    }

    @Deprecated
    public static String getNameFromPLMID(Context context, String plmID) throws MatrixException {
        // Class types report their object name, all others the PLM external ID attribute, both
        // printed on the physical id taken from the PLM id.
        String busid = getPhysicalID(plmID);
        if (isClassType(context, plmID)) {
            return MqlPrintBusSelect(context, busid, "name");
        } else {
            return MqlPrintBusSelect(context, busid, "attribute[PLMEntity.PLM_ExternalID]");
        }
    }

    @Deprecated
    public static String getNameFromInstPLMID(Context context, String plmID) throws FrameworkException {
        String busid = getPhysicalID(plmID);
        // MatrixException from the MQL print is rewrapped so callers only deal with
        // FrameworkException.
        try {
            if (isRelationClassType(context, plmID)) {
                return MqlPrintRelSelect(context, busid, "name");
            } else {
                return MqlPrintRelSelect(context, busid, "attribute[PLMInstance.PLM_ExternalID]");
            }
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
    }

    @Deprecated
    public static String getTypeFromPLMID(Context context, String plmID) throws MatrixException {
        String busid = getPhysicalID(plmID);
        return MqlPrintBusSelect(context, busid, "type");
    }

    @Deprecated
    public static String getTypeFromInstPLMID(Context context, String plmID) throws MatrixException {
        String busid = getPhysicalID(plmID);
        // Reads the type of a connection rather than of a business object.
        return MqlPrintRelSelect(context, busid, "type");

    }

    @Deprecated
    public static String M1ID2PLMID(Context context, String m1id) throws Exception {
        // Converts a single M1 id through the core access session and returns the first entry of
        // the converted array.
        PLMCoreAccess session = VPLMModelerServices.getCoreAccess(context);
        String[] plmIDs = session.convertM1IDinPLMID(new String[] { m1id });

        return plmIDs[0];
    }

    public static RichText getRichText(String format, byte[] content, String clearText)
            throws IRGNConnector.ConnectorException {
        // The format is lower-cased and split on dots: the first part picks the rich text kind and
        // any later "b64" or "gz" part adds a decoding filter. For "docx.gz.b64" the parts are
        // [docx, gz, b64] and the filter list is [BASE64, GZIP], because base64 is added before
        // gzip whatever their order in the name.
        List<String> parts = Arrays.asList(format.toLowerCase().split("\\."));

        // Empty content skips format handling entirely and yields the clear text as raw text.
        if (content.length == 0)
            return new TextRAW(clearText);

        RichText.Type rtType;
        InputStream data = new ByteArrayInputStream(content);
        List<StreamUtil.Filter> filters = new ArrayList<>();

        if (parts.contains("b64")) {
            filters.add(StreamUtil.FILTER_BASE64);
        }
        if (parts.contains("gz")) {
            filters.add(StreamUtil.FILTER_GZIP);
        }

        try {
            switch (parts.get(0)) {
            case "xlsx":
                rtType = RichText.Type.XLSX;
                // XLSX, RTF and HTML are handed the still-encoded content together with the filter
                // list.
                return RichText.Factory.create(rtType, content, filters);

            case "rtf":
                rtType = RichText.Type.RTF;
                return RichText.Factory.create(rtType, content, filters);

            case "doc":
            case "docx":
                ByteArrayOutputStream rtf = new ByteArrayOutputStream();

                // Word documents are decoded here with the filters first and converted to RTF; the
                // RTF bytes are then created with an empty filter array because they are no longer
                // encoded.
                AsposeWords.wordsToRTF(StreamUtil.decode(data, filters.toArray(new StreamUtil.Filter[0])), rtf);
                return RichText.Factory.create(RichText.Type.RTF, rtf.toByteArray(), new StreamUtil.Filter[0]);

            case "htm":
            case "html":
                rtType = RichText.Type.HTML;
                return RichText.Factory.create(rtType, content, filters);

            // Any other first part, such as "txt", leaves the switch and falls back to the clear
            // text below.
            default:
            }
        } catch (IOException e) {
            // A read or conversion failure does not propagate; the caller receives the exception
            // message as raw text in place of the content.
            e.printStackTrace();
            return new TextRAW(e.getMessage());
        }

        return new TextRAW(clearText);
    }

    public static ImageObject get2DImage(Context iContext, String physicalId, String iFormat) throws Exception {
        String format = null;
        ImageObject imgObj = null;
        // Format code "6" is used as the stream format directly, without looking at the stream
        // descriptors.
        if ("6".equals(iFormat)) {
            format = iFormat;
        } else {
            // Otherwise the format is found by matching the text of the object's StreamDescriptors
            // attribute.
            String streamDescriptors = MQLServices.mqlPrintBusSelect(iContext, getPhysicalID(physicalId),
                    "attribute[StreamDescriptors]");

            Pattern imgTypePattern = null;

            if (iFormat != null && !iFormat.isEmpty()) {
                // The requested format is placed in SEARCH_FORMAT, which needs at least one
                // character on each side and must match the whole descriptor string, ignoring
                // case; for iFormat "png" and descriptors "a.PNG;" group 1 is "PNG".
                imgTypePattern = Pattern.compile(String.format(SEARCH_FORMAT, iFormat));
            } else {
                // Without a requested format any supported extension is searched, and the greedy
                // leading .+ captures the last supported extension that still has a character
                // after it, so "x.png;y.jpg;" gives "jpg".
                imgTypePattern = Pattern.compile(SUPPORTED_FORMATS);
            }

            Matcher m = imgTypePattern.matcher(streamDescriptors);
            if (m.matches()) {
                format = m.group(1);
            }
        }
        // format stays null when the descriptors do not match; then no stream is read and null is
        // returned.
        if (format != null) {
            // The stream read runs inside a transaction that the finally block commits, so the
            // transaction ends even when reading fails or getImageType rejects the format.
            ContextUtil.startTransaction(iContext, false);
            try {
                byte[] imageData = getImageBytes(VPLMModelerServices.getCoreAccess(iContext)
                        .getAssociatedStream(physicalId, format));
                if (RgnConstants.IS_DEBUG) {
                    keepImageTrace(imageData, "2DPicture", format);
                }

                // The captured format is lower-cased with Locale.ROOT so "PNG" reaches the png
                // case regardless of the default locale.
                imgObj = new ImageObject(new MediaData.MediaBuf(imageData),
                        getImageType(format.toLowerCase(Locale.ROOT)));
            } finally {
                ContextUtil.commitTransaction(iContext);
            }
        }
        return imgObj;
    }

    /**
     * Expects lower-case format text; anything outside the listed cases raises a
     * ConnectorException instead of returning null.
     */
    public static ImageType getImageType(String format) throws IRGNConnector.ConnectorException {
        ImageType imageFormat;
        switch (format) {
        case "jpg":
        case "jpeg":
            imageFormat = ImageType.JPG;
            break;
        case "png":
            imageFormat = ImageType.PNG;
            break;
        case "bmp":
            imageFormat = ImageType.BMP;
            break;
        case "emf":
            imageFormat = ImageType.EMF;
            break;
        case "svg":
            imageFormat = ImageType.SVG;
            break;
        case "gif":
            imageFormat = ImageType.GIF;
            break;
        case "6":
            // format code "6" is handled as a JPEG image
            imageFormat = ImageType.JPG;
            break;
        default:
            throw new IRGNConnector.ConnectorException("Unsupported Image Format: " + format);
        }
        return imageFormat;
    }

    /**
     * For Debugging.
     * 
     * @param iImageData
     *            - Image Data.
     * @param iFileName
     *            - File Name.
     * @param iFileExt
     *            - File Extension.
     */
    public static void keepImageTrace(byte[] iImageData, String iFileName, String iFileExt) {
        try {
            // createTempFile builds a unique name from the prefix and extension, and the path is
            // printed so the file can be found. I/O errors are printed and swallowed, so tracing
            // does not abort the image read.
            File f = File.createTempFile(iFileName, "." + iFileExt);
            System.out.println("IMG: " + f.getAbsolutePath());
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(iImageData);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getEffectivityExpression(Context iContext, String iRelID)
            throws IRGNConnector.ConnectorException {
        EffectivityFramework ebomEff = new EffectivityFramework();
        String effExpr = "";
        try {
            // Only the first entry of the list returned for the relationship is used, and its
            // "displayValue" is the result. An empty list throws IndexOutOfBoundsException, which
            // the generic catch wraps like any other failure.
            String effExpr1 = (String) ((Map) ebomEff.getRelExpression(iContext, iRelID).get(0)).get("displayValue");
            effExpr = effExpr1;
        } catch (FrameworkException e) {
            // Framework errors carry their toString text, other exceptions only their message.
            throw new IRGNConnector.ConnectorException("Cannot get effectivity expression:\n" + e.toString());
        } catch (Exception e) {
            throw new IRGNConnector.ConnectorException("Cannot get effectivity expression:\n" + e.getMessage());
        }

        return effExpr;
    }

    /**
     * This method is used to get attached configuration reference Id(iReferenceId) in VPLM
     * 
     * @param iContext
     *            - user Context
     * @param iReferenceId
     *            - VPLM Id
     * @return List<String>
     * @throws Exception
     */
    public static List<String> getVPLMAttachedConfigurations(Context iContext, String iReferenceId) throws Exception {
        PLMCoreAccess session = VPLMModelerServices.getCoreAccess(iContext);
        // Starts as the immutable empty list and is replaced by an ArrayList on the first hit,
        // since adding to the empty list would throw; when nothing is found the immutable empty
        // list is returned.
        List<String> configurationsRefId = Collections.emptyList();
        PLMxRefInstanceEntity plmInstance = VPLMModelerServices.getPLMInstanceEntity(iContext, iReferenceId);
        if (plmInstance != null) {
            // The owner identifier of the instance is the entity that is opened and navigated
            // below.
            String connectionId = plmInstance.getOwnerPLMIdentifier();

            // The session is opened only to obtain the configuration navigation modeler and is
            // closed again before the modeler is used.
            PLMCoreModelerSession coreSession = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(iContext);
            coreSession.openSession();
            PLMCoreAbstractModeler modeler = (PLMCoreAbstractModeler) coreSession
                    .getModeler("com.lanvebex.vplm.config.nav.implementation.modeler.ConfigurationAbstractNavModeler");
            coreSession.closeSession(true);
            // getConnections is not public, so it is called through reflection
            Method methodGetConnections = PLMCoreAbstractModeler.class.getDeclaredMethod("getConnections",
                    new Class[] { PLMxEntityDef.class, String[].class });
            // The previous accessibility flag is kept so the finally block can restore it whether
            // or not the call succeeds.
            boolean oldAccessibility = methodGetConnections.isAccessible();
            try {
                methodGetConnections.setAccessible(true);
                PLMxEntityDef defInst = VPLMModelerServices.openEntity(session, connectionId);
                // getConnections is invoked on the modeler with the opened entity and an empty
                // string array, and the result is cast to a reference entity whose connections are
                // scanned.
                PLMxReferenceEntity refInst = (PLMxReferenceEntity) methodGetConnections.invoke(modeler, defInst,
                        new String[] {});
                PLMxConnectionEntity[] connections = refInst.getConnections();
                for (PLMxConnectionEntity connection : connections) {
                    PLMxSemanticRelation[] semanticRelations = connection.getRelations();
                    for (PLMxSemanticRelation rel : semanticRelations) {
                        // Only relations with the CFG_SelectedConfiguration role count; of each
                        // such relation's full path just the first id is kept, and empty paths are
                        // skipped.
                        if ("CFG_SelectedConfiguration".equals(rel.getRole())) {

                            String[] relEndRefIds = rel.getEntityPath().getFullPathIDs();
                            if (relEndRefIds.length != 0) {
                                if (configurationsRefId.isEmpty()) {
                                    configurationsRefId = new ArrayList<>();
                                }
                                configurationsRefId.add(relEndRefIds[0]);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                methodGetConnections.setAccessible(oldAccessibility);
            }
        }
        return configurationsRefId;
    }

    /**
     * Retrieves the stream of a VPLM Object
     * 
     * @param sc
     *            : stream storage
     * @return byte[]
     * @throws IRGNConnector.ConnectorException
     */
    private static byte[] getImageBytes(PLMxStreamStorage sc) throws IRGNConnector.ConnectorException {
        byte[] imageBytes = null;
        try {
            // The storage is opened in "r" mode and only the stream at index 0 is read; with an
            // index size of zero the result stays null.
            sc.open("r");
            if (sc.getIndexsize() > 0) {
                imageBytes = sc.readStream(0);
            }
            sc.close();
        } catch (PLMxStreamException e) {
            throw new IRGNConnector.ConnectorException("Getting image bytes, " + e.getMessage());
        }
        return imageBytes;
    }

    /**
     * Get a list of attribute values or business object properties given in the
     * selectables set.
     */
    public static String[] mqlPrintBusSelects(Context ctx, String busid, String... selectables)
            throws FrameworkException {
        // Delegates with mode "bus"; values come back in the order of the selectables.
        return MqlPrintSelect(ctx, "bus", busid, selectables);
    }

    public static String MqlPrintBusSelect(Context ctx, String busid, String selectable) throws MatrixException {
        // Single-select variant: the selectable is passed as a bound argument and the dump output
        // is returned without trimming or splitting.
        return MqlUtil.mqlCommand(ctx, "print bus $1 select $2 dump;", new String[] { busid, selectable });
    }

    /**
     * Get a list of attribute values or relationship properties given in the
     * selectables set.
     */
    public static String[] mqlPrintRelSelects(Context ctx, String relid, String... selectables)
            throws FrameworkException {
        // Same as mqlPrintBusSelects with mode "connection".
        return MqlPrintSelect(ctx, "connection", relid, selectables);
    }

    public static String MqlPrintRelSelect(Context ctx, String relid, String selectable) throws MatrixException {
        String data = MqlUtil.mqlCommand(ctx, "print connection $1 select $2 dump;",
                new String[] { relid, selectable });
        return data;
    }

    /**
     * Works like MqlPrintSelect but appends "tcl" to the dump clause and parses the output as a
     * Tcl array instead of splitting on pipes.
     */
    public static TclArray tclPrintSelect(Context ctx, String mode, String oid, String... selectables)
            throws MatrixException, IOException {
        String data = null;
        // args holds the id, each selectable and the "|" separator, hence two slots more than
        // there are selectables.
        String[] args = new String[selectables.length + 2];
        int argi = 0;

        args[argi++] = oid;

        StringBuilder mqlCmd = new StringBuilder();
        mqlCmd.append("print ");
        mqlCmd.append(mode);
        mqlCmd.append(" $");
        // argi is already 1 after the id is stored, so the id is $1 and each selectable takes the
        // next number; for one selectable the command is "print bus $1 select $2 dump $3 tcl" with
        // args [oid, sel, "|"].
        mqlCmd.append(argi);
        mqlCmd.append(" ");
        mqlCmd.append("select");

        for (String select : selectables) {
            args[argi++] = select;
            mqlCmd.append(" $").append(argi);
        }

        args[argi++] = "|";
        mqlCmd.append(" ").append("dump").append(" $").append(argi);
        mqlCmd.append(" ").append("tcl");

        data = MqlUtil.mqlCommand(ctx, mqlCmd.toString(), args);

        TclParser p = new TclParser(data);
        TclArray array = p.read_array();
        return array;
    }

    public static String[] mqlPrintSelects(Context ctx, String mode, String oid, String... selectables)
            throws FrameworkException {
        return MqlPrintSelect(ctx, mode, oid, selectables);
    }

    /**
     * Builds an MQL print with numbered placeholders so that every value is bound as an argument.
     * For mode "bus" and selectables [type, name], argsCount is 4, the command is "print bus $1
     * select  $2 $3 dump $4" and args are [oid, type, name, "|"].
     */
    private static String[] MqlPrintSelect(Context ctx, String mode, String oid, String... selectables)
            throws FrameworkException {
        String data = null;
        int argsCount = selectables.length + 2;

        String args[] = new String[argsCount];
        args[0] = oid;

        // rewrite MQL command with the right number of arguments
        StringBuilder mqlCmd = new StringBuilder();
        mqlCmd.append("print").append(" ");
        mqlCmd.append(mode);
        mqlCmd.append(" $1 select ");
        // Placeholder $count takes selectables[count-2], stored at args[count-1], because MQL
        // placeholders start at 1 while the array starts at 0.
        for (int count = 2; count < argsCount; count++) {
            mqlCmd.append(" $").append(count);
            args[count - 1] = selectables[count - 2];
        }

        mqlCmd.append(" ").append("dump").append(" $").append(argsCount);
        args[argsCount - 1] = "|";

        data = MqlUtil.mqlCommand(ctx, mqlCmd.toString(), args);
        // Output is trimmed before splitting so surrounding whitespace does not stick to the first
        // or last value; the pipe-split parts line up with the selectables in order.
        data = data.trim();

        return RgnConstants.PIPE_SPLITTER.split(data);
    }

    public static boolean isKindOf(RequestNfo request, String inputType, Type term)
            throws IRGNConnector.ConnectorException {
        // The MQL name comes from stripping the rel_/itf_ prefix and then applying the fixed
        // substitutions in getReferenceTypeName. Relationship terms use the relationship check;
        // every other term, interfaces included, uses the business type check.
        String typeName = getReferenceTypeName(getPLMName(term));

        if (isRelationship(term)) {
            return isRelationKindOf(request, inputType, typeName);
        } else {
            return isTypeKindOf(request, inputType, typeName);
        }
    }

    public static boolean isTypeKindOf(RequestNfo request, String inputType, String typeName)
            throws IRGNConnector.ConnectorException {
        Context context = request.getProperty(Context.class);
        try {
            // The resolved term name is passed before inputType. Both kind-of variants rewrap
            // MatrixException as ConnectorException.
            return TypeListCache.busTypeIsKindOf(context, typeName, inputType);
        } catch (MatrixException e) {
            throw new IRGNConnector.ConnectorException(e);
        }
    }

    public static boolean isRelationKindOf(RequestNfo request, String inputType, String typeName)
            throws IRGNConnector.ConnectorException {
        Context context = request.getProperty(Context.class);
        try {
            return TypeListCache.relTypeIsKindOf(context, typeName, inputType);

        } catch (MatrixException e) {
            throw new IRGNConnector.ConnectorException(e);
        }
    }

    public static enum RelationshipSelect {
        fromtype, totype, fromrel, torel
    }

    public static String[] getRelationshipSelect(Context context, Type term, RelationshipSelect relRelect) {
        String selectOption = null;
        // Each enum value maps to the select of the same name, so the final else is reached only
        // for a null argument.
        if (relRelect == RelationshipSelect.fromtype) {
            selectOption = "fromtype";
        } else if (relRelect == RelationshipSelect.totype) {
            selectOption = "totype";
        } else if (relRelect == RelationshipSelect.fromrel) {
            selectOption = "fromrel";
        } else if (relRelect == RelationshipSelect.torel) {
            selectOption = "torel";
        } else {
            throw new RuntimeException(
                    "PLMConnectorServices::getRelationshipSelect => Unexpected relRelect option: " + relRelect);
        }
        try {
            // For term "rel_Foo" and fromtype, this prints relationship Foo with select fromtype,
            // separated by pipes.
            String select = MqlUtil.mqlCommand(context, "print $1 $2 select $3 dump $4",
                    new String[] { "relationship", PLMConnectorServices.getPLMName(term), selectOption, "|" });

            String[] selects = RgnConstants.PIPE_SPLITTER.split(select);

            // Splitting empty output yields one empty string, which is turned into an empty array
            // so callers see no entries.
            if (selects.length == 1 && selects[0].isEmpty()) {
                selects = new String[0];
            }
            return selects;
        } catch (FrameworkException e) {
            // MQL failures are logged and an empty array is returned instead of propagating.
            Logger.printStackTrace(e);
        }
        return new String[0];
    }

    /**
     * Prefix itf_ gives "interface", rel_ gives "rel", and anything else, path_ included, gives
     * "type"; getRelOfType uses this as the admin keyword in its MQL print.
     */
    public static String getAdministrativeName(Type term) {
        String adminType;
        if (PLMConnectorServices.isInterface(term)) {
            adminType = "interface";
        } else if (PLMConnectorServices.isRelationship(term)) {
            adminType = "rel";
        } else {
            adminType = "type";
        }
        return adminType;
    }

    /**
     * Return connected relationship for a given type.
     * 
     * @param follow
     *            the side of the connection. If true it will follow the "to" side.
     */
    public static String[] getRelOfType(Context context, Type term, boolean follow) {
        String adminType = getAdministrativeName(term);

        try {
            // follow picks torel.name when true and fromrel.name when false; empty output and
            // errors are handled as in getRelationshipSelect.
            String select = MqlUtil.mqlCommand(context, "print $1 $2 select $3 dump $4",
                    new String[] { adminType, PLMConnectorServices.getPLMName(term),
                            follow ? "torel.name" : "fromrel.name", "|" });

            String[] selects = RgnConstants.PIPE_SPLITTER.split(select);

            if (selects.length == 1 && selects[0].isEmpty()) {
                selects = new String[0];
            }
            return selects;
        } catch (FrameworkException e) {
            Logger.printStackTrace(e);
        }
        return new String[0];
    }

    public static Context getContext(RequestNfo request) {
        return request.getProperty(Context.class);
    }

    public static String buildRGNInternalId(String phyId) {
        // RGN_ID_PREFIX is "rgn_", so "ABC" becomes "rgn_ABC".
        return RGN_ID_PREFIX + phyId;
    }

    /**
     * Get Oxid provided DB id.
     * 
     * @param context
     *            session context
     * @param physicalId
     *            object physical id to get the oxid.
     * @return computed oxid.
     * @throws IRGNConnector.ConnectorException
     */
    public static Oxid getOxid(Context context, String physicalId) throws IRGNConnector.ConnectorException {
        try {
            // Both exception kinds are rewrapped as ConnectorException with the original cause
            // kept.
            Oxid oxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(context, physicalId);
            return oxid;
        } catch (CommonWebException e) {
            throw new IRGNConnector.ConnectorException("Cannot create oxid service", e);
        } catch (MatrixException e) {
            throw new IRGNConnector.ConnectorException("Cannot get oxid from physicalId: " + e.toString(), e);
        }
    }

    /**
     * Get oxids of a collection of physical ids.
     * 
     * @param context
     *            session context.
     * @param physicalIds
     *            list of physical ids to convert to oxids. It can be null or empty.
     * @return list of oxids.
     * @throws IRGNConnector.ConnectorException
     */
    public static List<Oxid> getOxids(Context context, List<String> physicalIds)
            throws IRGNConnector.ConnectorException {
        try {
            // A null or empty list returns an immutable empty list without calling the oxid
            // service.
            if (physicalIds == null || physicalIds.isEmpty()) {
                return Collections.emptyList();
            }
            return IdentificationServicesProvider.getOxidService().getOxidsFromIds(context, physicalIds);
        } catch (CommonWebException e) {
            throw new IRGNConnector.ConnectorException("Cannot create oxid service", e);
        } catch (MatrixException e) {
            throw new IRGNConnector.ConnectorException("Cannot get oxid from physicalId: " + e.toString(), e);
        }
    }

    /**
     * Starts as the immutable empty map; the isEmpty check in getReferenceTypeName replaces it on
     * first use with a HashMap holding two fixed entries.
     */
    private static Map<String, String> specificInheritance = Collections.emptyMap();

    private static String getReferenceTypeName(String typeName) {
        if (specificInheritance.isEmpty()) {
            specificInheritance = new HashMap<>();
            specificInheritance.put("RFLPLMFlowInstance", "FunctionalAbstractFlowInstance");
            specificInheritance.put("RFLVPMSystemTypeInstance", "LogicalAbstractSystemTypeInstance");
        }

        // Names outside the map come back unchanged: "RFLPLMFlowInstance" becomes
        // "FunctionalAbstractFlowInstance", while "Foo" stays "Foo".
        return specificInheritance.containsKey(typeName) ? specificInheritance.get(typeName) : typeName;
    }

    /**
     * SAX handler that extracts the text of a Url element nested in an Image element, accepts a
     * data URI there and decodes it when its encoding is base64; results are read through the
     * getters after parsing.
     */
    public static class ImageXmlHandler extends DefaultHandler {

        private final static String IMAGE_TAG = "Image";
        private final static String URL_TAG = "Url";

        private String contentType;
        private byte[] contentData;
        private boolean inImageTag = false;
        private boolean inUrlTag = false;
        private StringBuffer charBuff;
        private String imageEncoding;
        private String errorMessage;

        public String getContentType() {
            return this.contentType;
        }

        public byte[] getContentData() {
            return this.contentData;
        }

        public String getErrorMessage() {
            return this.errorMessage;
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
                throws SAXException {

            // Tag names are compared with qName ignoring case, and the buffer is reset only when a
            // Url starts inside an Image.
            if (qName.equalsIgnoreCase(IMAGE_TAG)) {
                this.inImageTag = true;
            }

            if (this.inImageTag && qName.equalsIgnoreCase(URL_TAG)) {
                this.charBuff = new StringBuffer();
                this.inUrlTag = true;
            }
        }

        @Override
        public void characters(char[] cbuf, final int start, final int len) throws SAXException {
            if (this.inUrlTag) {
                // Each chunk is trimmed. SAX may deliver one element's text over several calls, so
                // only a chunk starting with "data:image" is parsed as a header and any other
                // chunk is appended as it comes.
                String content = new String(cbuf, start, len).trim();

                if (content.startsWith("data:image")) {
                    int slashIndex = content.indexOf("/");
                    int semiColonIndex = content.indexOf(";");
                    int commaIndex = content.indexOf(",");
                    // For "data:image/png;base64,iVBOR" the type is "png", the encoding is
                    // "base64" and "iVBOR" goes to the buffer; the header needs a slash, a
                    // semicolon and a comma in that order.
                    this.contentType = content.substring(slashIndex + 1, semiColonIndex);
                    this.imageEncoding = content.substring(semiColonIndex + 1, commaIndex);
                    this.charBuff.append(content.substring(commaIndex + 1));
                } else {
                    this.charBuff.append(content);
                }
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            if (qName.equalsIgnoreCase(IMAGE_TAG)) {
                this.inImageTag = false;
            }
            if (qName.equalsIgnoreCase(URL_TAG)) {
                String content = this.charBuff.toString();
                // Base64 content is decoded; any other or missing encoding stores the text's bytes
                // in the platform default charset.
                if ("base64".equalsIgnoreCase(this.imageEncoding)) {
                    this.contentData = Base64.getDecoder().decode(content);
                } else {
                    this.contentData = content.getBytes();
                }
                this.inUrlTag = false;
            }
        }
    }

    private static final String MQL_TYPE = "type";
    private static final String MQL_RELATIONSHIP = "rel";
    private static final String MQL_INTERFACE = "interface";
    /**
     * Only rel_ and itf_ are stripped by getPLMName; path_ names do not match.
     */
    private static final String PREFIX_RE = "^(?:rel_|itf_).+";
    private static final String RGN_ID_PREFIX = "rgn_";
    /**
     * Used with matches(), so the whole descriptor string must fit, ignoring case, and the
     * extension needs at least one character before and after it.
     */
    private static final String SUPPORTED_FORMATS = "(?i).+(bmp|emf|jpg|jpeg|png|svg|gif).+";
    private static final String SEARCH_FORMAT = "(?i).+(%s).+";
}
