/*
 * Adds navigation and picture methods to schematic-related PLM types in the report data model,
 * choosing by the type's simple name. fillMethodsOfType records the request info and routes to one
 * helper per recognised name. Layouts get a composing-sheets method and sheets get an SVG picture
 * method. Functional, logical and product references share three attached-presentation methods.
 * Each registered method carries a kind constant from DIFConnectorInvocation, which doInvoke later
 * switches on to fetch the data, and a method is added only when the PLM type it returns can be
 * found.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

import java.util.Collection;
import java.util.Collections;

public class DIFConnector extends DIFConnectorInvocation {

	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure structure) throws IRGNConnector.ConnectorException {

	}

	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws IRGNConnector.ConnectorException {
		// Stored first because the helpers below look up PLM types through this.reqInfo. Names are
		// compared exactly, so a type whose simple name matches none of the five gets no methods
		// at all.
		this.reqInfo = reqInfo;
		if (type.getSimpleName().equals("DIFLayout"))
			addMethodsForTypeVPLMtypDIFLayout(type);
		if (type.getSimpleName().equals("DIFSheet"))
			addMethodsForTypeVPLMtypDIFSheet(type);
		if (type.getSimpleName().equals("RFLPLMFunctionalReference"))
			addMethodsForTypeVPLMtypRFLPLMFunctionalReference(type);
		if (type.getSimpleName().equals("RFLVPMLogicalReference"))
			addMethodsForTypeVPLMtypRFLVPMLogicalReference(type);
		if (type.getSimpleName().equals("VPMReference"))
			addMethodsForTypeVPLMtypVPMReference(type);

	}

	private void addMethodsForTypeVPLMtypDIFLayout(Type type) throws IRGNConnector.ConnectorException {
		// When the DIFSheet type cannot be found, the layout simply gets no composing-sheets
		// method.
		Type sheetType = DataModelServices.getPLMTypeNamed(this.reqInfo, "DIFSheet");
		if (sheetType != null)
			DataModelFactory.newMethod(type, "DIFComposingSheets", new I18nString("Method.Schematic.ComposingSheets"), new I18nString("Method.Schematic.ComposingSheets.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, DIF_COMPOSING_SHEETS, 2, sheetType, this);
	}

	private void addMethodsForTypeVPLMtypDIFSheet(Type type) throws IRGNConnector.ConnectorException {
		// The kind DIF_SHEET_PICTURE sends calls to getSheetPicture, which builds an SVG image, in
		// line with the standard image return type given here.
		DataModelFactory.newMethod(type, "DIFSheetPicture", new I18nString("Method.Schematic.SheetPicture"), new I18nString("Method.Schematic.SheetPicture.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, DIF_SHEET_PICTURE, 1, Util.STANDARD_IMAGE, this);
	}

	private void addMethodsForTypeVPLMtypRFLPLMFunctionalReference(Type type) throws IRGNConnector.ConnectorException {
		basicAddDIFMethodsOnType(type);
	}

	private void addMethodsForTypeVPLMtypRFLVPMLogicalReference(Type type) throws IRGNConnector.ConnectorException {
		basicAddDIFMethodsOnType(type);
	}

	private void addMethodsForTypeVPLMtypVPMReference(Type type) throws IRGNConnector.ConnectorException {
		basicAddDIFMethodsOnType(type);
	}

	/**
	 * Shared by the three reference types. Each of the three attached-presentation methods is
	 * added independently, so a model lacking, for example, DIFView still gets the layout and
	 * sheet methods. DIFView is also the return type covering sequence diagrams, which the
	 * invocation side groups with the views.
	 */
	private void basicAddDIFMethodsOnType(Type type) throws IRGNConnector.ConnectorException {
		Type sheetType = DataModelServices.getPLMTypeNamed(this.reqInfo, "DIFSheet");
		Type layoutType = DataModelServices.getPLMTypeNamed(this.reqInfo, "DIFLayout");
		Type viewType = DataModelServices.getPLMTypeNamed(this.reqInfo, "DIFView");
		if (layoutType != null)
			DataModelFactory.newMethod(type, "DIFAttachedLayouts", new I18nString("Method.Schematic.AttachedLayouts"), new I18nString("Method.Schematic.AttachedLayouts.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, DIF_ATTACHED_LAYOUTS, 2, layoutType, this);
		if (sheetType != null)
			DataModelFactory.newMethod(type, "DIFAttachedSheets", new I18nString("Method.Schematic.AttachedSheets"), new I18nString("Method.Schematic.AttachedSheets.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, DIF_ATTACHED_SHEETS, 2, sheetType, this);
		if (viewType != null)
			DataModelFactory.newMethod(type, "DIFAttachedViews", new I18nString("Method.Schematic.AttachedViews"), new I18nString("Method.Schematic.AttachedViews.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, DIF_ATTACHED_VIEWS, 2, viewType, this);
	}

	@Override
	public void afterReportGeneration() throws IRGNConnector.ConnectorException {

	}

	@Override
	public String getLabel() {
		return "Schematic Connector";
	}
	
	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
		return Collections.emptyList();
	}
	
}
