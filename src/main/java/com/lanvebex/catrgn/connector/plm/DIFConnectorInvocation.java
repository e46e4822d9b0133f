/*
 * Carries out the schematic methods at report time: doInvoke maps a method's kind to one of five
 * fetchers that read from the PLM database through the layout or sheet navigation modelers. Each
 * fetcher wraps its reads in a transaction on the inherited context, committing on success and
 * aborting on any exception, and turns the resulting references into EnoviaObjects of the method's
 * declared type. Failures are logged, not thrown, so list fetchers return an empty or partial list
 * and the picture fetcher returns null. The three attached-presentation methods share one grouping
 * routine that sorts presentations into layouts, sheets and views.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catia.difModelerNav.interfaces.ICATDifLayoutNav;
import com.lanvebex.catia.difModelerNav.interfaces.ICATDifSheetNav;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.plm.services.VPLMModelerServices;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.apps.domain.util.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DIFConnectorInvocation extends AbstractPLMConnector {
	/**
	 * Kind codes stored on each Method by DIFConnector and switched on in doInvoke; both sides
	 * must use the same values.
	 */
	protected static final int DIF_COMPOSING_SHEETS            = 0;
	protected static final int DIF_SHEET_PICTURE               = 1;
	protected static final int DIF_ATTACHED_LAYOUTS            = 2;
	protected static final int DIF_ATTACHED_SHEETS             = 3;
	protected static final int DIF_ATTACHED_VIEWS              = 4;
	/**
	 * PLM type names tested with inheritFromType, so subtypes match too; DIF_LAYOUT, DIF_SHEET and
	 * DIF_VIEW also serve as keys of the grouped-presentation map.
	 */
	private static final String DIF_VIEW                   = "DIFModeler03/DIFView";
	private static final String DIF_SEQ_DIAG                = "DIFSequenceDiagram/SequenceDiagram";
	private static final String DIF_SHEET                  = "DIFModeler02/DIFSheet";
	private static final String DIF_LAYOUT                 = "DIFModeler01/DIFLayout";

	/**
	 * Key under which a grouped presentation map is looked up in an EnoviaObject's additional
	 * data.
	 */
	private static final String DIF_PRESENTATIONS = "DIF_PRESENTATIONS";
	/**
	 * Empty filter array passed to the navigation calls in place of any expand filter.
	 */
	private static final IPLMExpandFilter[] NO_EXPAND_FILTER = new IPLMExpandFilter[0];

	@Override
	public Object doInvoke(EnoviaObject object, Method method, Object... args) throws IRGNConnector.ConnectorException {
		switch (method.getKind()) {
		case DIF_COMPOSING_SHEETS: 
			return getComposingSheets(object, method, args);
		case DIF_SHEET_PICTURE:
			return getSheetPicture(object, method, args);
		case DIF_ATTACHED_LAYOUTS:
			return getAttachedLayouts(object, method, args);
		case DIF_ATTACHED_SHEETS:
			return getAttachedSheets(object, method, args);
		case DIF_ATTACHED_VIEWS:
			return getAttachedViews(object, method, args);

		default:
			// Any other kind, such as 5, raises an exception instead of returning a value.
			throw new IRGNConnector.ConnectorException("Unknown Method Kind: " + method.toString());
		}
	}

	public List<EnoviaObject> getComposingSheets(EnoviaObject object, Method method, Object... args) {
		List<EnoviaObject> result = new ArrayList<>();
		ICATDifLayoutNav layoutNavModeler;
		try {
			ContextUtil.startTransaction(context, false);
			PLMxReferenceEntity refReference = object.getPLMxReference(context);
			layoutNavModeler = VPLMModelerServices.getLayoutNavModeler(context);
			Iterator composingSheets = layoutNavModeler.getLayoutComposingSheets(refReference, NO_EXPAND_FILTER);
			while (composingSheets.hasNext()) {
				PLMxReferenceEntity aSheetRef = (PLMxReferenceEntity) composingSheets.next();
				String plmIdentifier = aSheetRef.getPLMIdentifier();
				// A sheet that cannot be converted is logged and skipped, so the list can be
				// shorter than the number of composing sheets while the others still come back.
				try {
					result.add(UniObjectFactory.makeEnoviaObjectFromReferencePLMID(this.reqInfo, method.getType(), plmIdentifier, this, object.getConfigurationFilterIds()));
				} catch (IRGNConnector.ConnectorException e) {
					Logger.error("Failed to makeEnoviaObjectFromReferencePLMID for {}", plmIdentifier, e);
				}
			}
			ContextUtil.commitTransaction(context);
		} catch (Exception e) {
			Logger.error("Failed to getComposingSheets for {}", object, e);
			ContextUtil.abortTransaction(context);
		}
		return result;
	}

	public ImageObject getSheetPicture(EnoviaObject object, Method method, Object... args) {
		try {
			ContextUtil.startTransaction(context, false);
			ICATDifSheetNav sheetNavModeler = VPLMModelerServices.getSheetNavModeler(context);
			ByteArrayOutputStream svgData = new ByteArrayOutputStream();
			// The SVG is written into memory and copied out as one byte array for the image
			// object.
			sheetNavModeler.convertSheetToSVG(object.getPLMxReference(context), NO_EXPAND_FILTER, svgData);
			byte[] buf = svgData.toByteArray();
			// In debug mode the same bytes are also passed to keepImageTrace with the label
			// SheetPicture and extension svg.
			if (RgnConstants.IS_DEBUG)
				PLMConnectorServices.keepImageTrace(buf, "SheetPicture", "svg");
			ContextUtil.commitTransaction(context);
			return new ImageObject(new MediaData.MediaBuf(buf), ImageType.SVG);
		} catch (Exception e) {
			Logger.error("Failed to getSheetPicture for {}", object, e);
			ContextUtil.abortTransaction(context);
			return null;
		}
	}

	public List<EnoviaObject> getAttachedLayouts(EnoviaObject object, Method method, Object... args) {
		return retrieveAttachedPresentationOfType(method, object, DIF_LAYOUT);
	}

	public List<EnoviaObject> getAttachedSheets(EnoviaObject object, Method method, Object... args) {
		return retrieveAttachedPresentationOfType(method, object, DIF_SHEET);
	}

	public List<EnoviaObject> getAttachedViews(EnoviaObject object, Method method, Object... args) {
		return retrieveAttachedPresentationOfType(method, object, DIF_VIEW);
	}

	private List<EnoviaObject> retrieveAttachedPresentationOfType(Method method, EnoviaObject object, String plmType) {
		// Uses a grouping already present on the object under DIF_PRESENTATIONS; otherwise the
		// attached presentations are read and grouped below. The cast is unchecked, so whatever is
		// stored under that key must be a map of this shape.
		Map<String, List<PLMxReferenceEntity>> allPresentations = (Map<String, List<PLMxReferenceEntity>>) object.getAdditionalData(DIF_PRESENTATIONS);
		if (allPresentations == null) {
			// Group the attached presentations by kind; sequence diagrams go with the views
			allPresentations = new HashMap<>();
			try {
				ContextUtil.startTransaction(context, false);
				ICATDifLayoutNav layoutNavModeler = VPLMModelerServices.getLayoutNavModeler(context);
				PLMxReferenceEntity refReference = object.getPLMxReference(context);
				// These start as shared empty lists, which cannot be added to, and each is swapped
				// for an ArrayList on its first add; groups with no members stay empty.
				List<PLMxReferenceEntity> layouts = Collections.emptyList();
				List<PLMxReferenceEntity> schematics = Collections.emptyList();
				List<PLMxReferenceEntity> diagrams = Collections.emptyList();
				Iterator attachedPresentations = layoutNavModeler.retrieveAttachedPresentations(refReference);
				while (attachedPresentations != null && attachedPresentations.hasNext()) {
					PLMxReferenceEntity aPresRef = (PLMxReferenceEntity) attachedPresentations.next();
					String aPresType = aPresRef.getPLMType();
					// The order of these tests decides the group: a type inheriting from several
					// of these goes to the first match, and a type inheriting from none is
					// dropped. Sequence diagrams join the views list, so getAttachedViews returns
					// both.
					if (PLMDictionaryServices.inheritFromType(aPresType, DIF_LAYOUT)) {
						if (layouts.isEmpty())
							layouts = new ArrayList<>();
						layouts.add(aPresRef);
					} else if (PLMDictionaryServices.inheritFromType(aPresType, DIF_SHEET)) {
						if (schematics.isEmpty())
							schematics = new ArrayList<>();
						schematics.add(aPresRef);
					} else if (PLMDictionaryServices.inheritFromType(aPresType, DIF_VIEW)) {
						if (diagrams.isEmpty())
							diagrams = new ArrayList<>();
						diagrams.add(aPresRef);
					} else if (PLMDictionaryServices.inheritFromType(aPresType, DIF_SEQ_DIAG)) {
						if (diagrams.isEmpty())
							diagrams = new ArrayList<>();
						diagrams.add(aPresRef);
					}
				}
				// The map is filled only after the loop finishes; on an exception it stays empty
				// and the lookup below yields an empty result.
				allPresentations.put(DIF_LAYOUT, layouts);
				allPresentations.put(DIF_SHEET, schematics);
				allPresentations.put(DIF_VIEW, diagrams);
				ContextUtil.commitTransaction(context);
			} catch (Exception e) {
				Logger.error("Failed to retrieveAttachedPresentationOfType for {}", object, e);
				ContextUtil.abortTransaction(context);
			}
		}
		List<EnoviaObject> result = new ArrayList<EnoviaObject>();
		// plmType must be one of the three key strings; any other gives null here and an empty
		// list back.
		List<PLMxReferenceEntity> presentationsOfType = allPresentations.get(plmType);
		if (presentationsOfType != null) {
			for (PLMxReferenceEntity aRef : presentationsOfType) {
				String plmIdentifier = aRef.getPLMIdentifier();
				// As with composing sheets, a reference that cannot be converted is logged and
				// skipped while the rest are kept.
				try {
					result.add(UniObjectFactory.makeEnoviaObjectFromReferencePLMID(this.reqInfo, method.getType(), plmIdentifier, this, object.getConfigurationFilterIds()));
				} catch (IRGNConnector.ConnectorException e) {
					Logger.error("Failed to makeEnoviaObjectFromReferencePLMID for {} in retrieveAttachedPresentationOfType for {}", plmIdentifier, object, e);
				}
			}
		}
		return result;
	}

}
