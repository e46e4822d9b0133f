/*
 * Declares the operations of the report modeller as one interface. A report's document model is
 * fetched, committed and closed by report name, and its data model is derived from a Document. The
 * interface also covers syntax checks of code snippets, the list of visible models, the methods
 * available on named types, HTML-free preview strings and the UI data for document parameters.
 * Every operation reports failure through the checked ModellerException, so callers must handle or
 * declare it.
 */
package com.lanvebex.catrgn.report.modeller.api;

import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentSpecification;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Code for the report modeller
 */
public interface ModellerApi {

    Document getModel(String reportName) throws ModellerException;

    void commitModel(String reportName, Document document) throws ModellerException;

    void closeModel(String reportName) throws ModellerException;

    ReportDataModel getDataModel(Document document) throws ModellerException;

    /**
     * @return the errors in sequence of parameters
     */
    List<String> checkSyntax(List<SourceCode> sourceCodes) throws ModellerException;

    List<DocumentSpecification> getVisibleModels() throws ModellerException;

    Map<String, List<Method>> getMethodsOfTypes(Set<String> typeNames, String uiType) throws ModellerException;

    String getPreview(Document model, List<DocumentParameter> parameters, List<String> values) throws ModellerException;

    /**
     * @return map of String object IDs and names
     */
    Map<String, String> queryElements(DocumentParameter parameter, String uiType) throws ModellerException;

    /**
     * The declared UIData return type also admits the PLMUIData subclass, which adds accepted type
     * names.
     */
    UIData getParameterUI(DocumentParameter parameter) throws ModellerException;

    boolean isGraphicDumpNeeded() throws ModellerException;
}
