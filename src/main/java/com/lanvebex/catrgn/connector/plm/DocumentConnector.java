/*
 * Adds document-file navigation to the report data model for the type PLM.DOCUMENTS.
 * fillMethodsOfType registers one GetDocumentFiles method tagged with DOCUMENT_FILE. At report
 * time, doInvoke sends that kind to getDocumentFiles. getDocumentFiles queries the document's file
 * lists and builds one object for each active version whose title matches a file name.
 * fillMethodsOfType saves reqInfo in the inherited field, and getDocumentFiles later reads that
 * field when it builds objects.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorConstants;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public final class DocumentConnector extends AbstractPLMConnector {
    /**
     * The kind tag given to newMethod at registration and checked again in doInvoke, so the two
     * values must stay equal.
     */
    private static final int DOCUMENT_FILE = 0;

    @Override
    public void fillTypes(RequestNfo reqInfo, TypeStructure ts) throws IRGNConnector.ConnectorException {
        // nothing to do
    }

    @Override
    public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws IRGNConnector.ConnectorException {
        // Stored in the inherited field because the helper below and getDocumentFiles read reqInfo
        // from there.
        this.reqInfo = reqInfo;
        // Only the type whose name is exactly PLM.DOCUMENTS gets methods; any other type is left
        // unchanged.
        if (type.getName().equals("PLM.DOCUMENTS")) {
            addMethodsForTypeDOCUMENTS(type);
        }
    }

    private void addMethodsForTypeDOCUMENTS(Type declaredType) throws IRGNConnector.ConnectorException {

        // The method returns the RGNFile type, resolved by name through the common connector, and
        // is placed in the navigation category.
        DataModelFactory.newMethod(declaredType, "GetDocumentFiles",
                new I18nString("Method.GetDocumentFiles"), new I18nString("Method.GetDocumentFiles.Help"),
                I18nUtil.STR_NAVIGATION_CATEGORY,
                DOCUMENT_FILE, 2,
                DataModelServices.getTypeNamed(reqInfo, "RGNFile", "com.lanvebex.catrgn.connector.plm.CommonConnector"),
                this);
    }

    public Object doInvoke(EnoviaObject objectInstance, Method method, Object... parameters)
            throws IRGNConnector.ConnectorException {
        // Any kind other than DOCUMENT_FILE throws ConnectorException instead of returning null.
        switch (method.getKind()) {
            case DOCUMENT_FILE:
                return getDocumentFiles(objectInstance, method, parameters);
            default:
                throw new IRGNConnector.ConnectorException("Unknown Method Kind: " + method.toString());
        }
    }

    @SuppressWarnings("unchecked")
    public List<EnoviaObject> getDocumentFiles(EnoviaObject objectInstance, Method method, Object... parameters) {
        // Starts as the shared empty constant, so a document without versions returns it with no
        // allocation; a new list replaces it before the first add.
        List<EnoviaObject> files = PLMConnectorConstants.NO_ENOVIAOBJECTS;

        try {
            // The map holds parallel lists keyed by select expressions; titles and version ids
            // share indexes, and file names and formats share their own.
            Map<String, StringList> filesList = RGNUtil.getDocumentFiles(context, objectInstance.getId());
            StringList filesTitle = filesList.get("from[Active Version].to.attribute[Title]");
            StringList filesName = filesList.get("format.file.name");
            StringList filesFormat = filesList.get("format.file.format");
            StringList filesVersion = filesList.get("from[Active Version].to.id");
            // With no version list the loop is skipped and the empty constant is returned.
            if (filesVersion != null) {
                for (int i = 0, size = filesVersion.size(); i < size; i++) {
                    if (files.isEmpty()) {
                        files = new ArrayList<>();
                    }
                    try {
                        String fileName = filesTitle.get(i);
                        // For example, with titles [a.pdf, b.doc], names [b.doc] and formats
                        // [generic], i=0 gives -1 and is skipped, while i=1 gives 0 and the format
                        // is generic.
                        int formatIndex = filesName.indexOf(fileName);
                        if (formatIndex < 0) {
                            // A version with no matching file name is dropped quietly rather than
                            // raising an error.
                            continue;
                        }
                        EnoviaObject file = UniObjectFactory.makeEnoviaObject(reqInfo,
                                method.getType(),
                                filesVersion.get(i),
                                fileName,
                                this,
                                objectInstance.getConfigurationFilterIds());
                        // the format is looked up by matching the version title against the file names
                        file.addAdditionalData("format", filesFormat.get(formatIndex));
                        // Each file keeps the id of the document it came from.
                        file.addAdditionalData("documentId", objectInstance.getId());
                        files.add(file);
                    } catch (IRGNConnector.ConnectorException e) {
                        // A failure on one version is logged, and the loop goes on with the next
                        // one.
                        Logger.error("Failed to makeEnoviaObject for file", e);
                    }
                }
            }
        } catch (IRGNConnector.ConnectorException e) {
            // A failed query is logged, and whatever list exists so far is returned in place of an
            // exception.
            Logger.error("Failed to getDocumentFiles", e);
        }

        return files;
    }

    @Override
    public void afterReportGeneration() throws IRGNConnector.ConnectorException {
        // nothing to do
    }

    @Override
    public String getLabel() {
        return "Document Connector";
    }

    @Override
    public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
        return Collections.emptyList();
    }

}
