/*
 * Callback form of the modeller service calls. Each method takes the call's own arguments and ends
 * with an AsyncCallback that receives the result type. Void marks calls that return nothing, so
 * only success or failure is passed back. getCloseUrl differs from every other method here because
 * it returns its value directly and takes no callback.
 */
package com.lanvebex.catrgn.reportUIModeller.gwt.api;

import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.api.UIData;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentSpecification;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ModellerServiceAsync {

	void getModel(String name, AsyncCallback<Document> callback);

	void commitModel(String name, Document doc, AsyncCallback<Void> callback);

	void closeModel(String name, AsyncCallback<Void> callback);

	void getDataModel(Document doc, AsyncCallback<ReportDataModel> callback);

	void checkSyntax(List<SourceCode> l, AsyncCallback<List<String>> callback);	

	void getVisibleModels(AsyncCallback<List<DocumentSpecification>> callback);

	void getMethodsOfTypes(Set<String> fullNames, String onlyMatching, AsyncCallback<Map<String, List<Method>>> callback);

	void getPreview(Document doc, List<DocumentParameter> paramList, List<String> valueList, AsyncCallback<String> callback);	

	void queryElements(DocumentParameter parameter, String typeName, AsyncCallback<Map<String, String>> callback);

	void getParameterUI(DocumentParameter parameter, AsyncCallback<UIData> callback);

	void getSettings(AsyncCallback<String> callback);
	
	String getCloseUrl();
}
