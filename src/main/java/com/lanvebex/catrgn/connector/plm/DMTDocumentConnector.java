/*
 * Adds an "AttachedDocuments" navigation method to the PLM.PLMEntity type and answers calls to it
 * with the documents a PLM object points to. fillMethodsOfType stores the request info and
 * registers the method, with kind 0 and this connector as its handler, but only when a DOCUMENTS
 * type exists. doInvoke dispatches on the method kind to getDMTAttachedDocuments. That method
 * reads the pointed document ids in a transaction and turns each id into an EnoviaObject, using
 * the reqInfo that fillMethodsOfType last stored. Failures are logged and skipped, so the result
 * may be partial or empty but is never null.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.plm.services.VPLMModelerServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.matrixone.apps.domain.util.ContextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DMTDocumentConnector extends AbstractPLMConnector {

   
    /**
     * This is the only qualified type name that fillMethodsOfType matches, so no other type
     * receives the DMT method.
     */
    private static final String PLMENTITY_Q_NAME = "PLM.PLMEntity";
    
    /**
     * This method kind is written onto the registered method and read back in doInvoke, so both
     * sides stay in step through this one constant.
     */
    private static final int PLM_DMT_ATTACHED_DOCS = 0; 
    
    @Override
    public void fillTypes(RequestNfo reqInfo, TypeStructure typeStructure) throws IRGNConnector.ConnectorException {
    }
    
    /**
     * Adds the DMT specific methods to the PLM entity type.
     */
    @Override
    public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws IRGNConnector.ConnectorException {
        // The request is kept because getDMTAttachedDocuments later resolves document objects
        // against it.
        this.reqInfo = reqInfo;

        switch (type.getName()) {
        case PLMENTITY_Q_NAME:
           addDMTMethods(type);
           break;
        default:
            break;
        }
    }


    private void addDMTMethods(Type type) throws IRGNConnector.ConnectorException{
        DMTDocumentConnector connector = this;
        // When no DOCUMENTS type is found, nothing is registered and the entity type has no
        // AttachedDocuments method.
        Type returnedType = DataModelServices.getPLMTypeNamed(reqInfo, "DOCUMENTS");
        if (returnedType != null) {
            // kind 0 = attached documents, 2 = multi-valued
            DataModelFactory.newMethod(type,
                    "AttachedDocuments",
                        new I18nString("Method.AttachedDocuments"), new I18nString("Method.AttachedDocuments_Description"),
                        I18nUtil.STR_NAVIGATION_CATEGORY,
                        PLM_DMT_ATTACHED_DOCS, 2, returnedType,
                        connector);
        }
        
    }

    @Override
    public Object doInvoke(EnoviaObject object, Method method, Object... objects) throws IRGNConnector.ConnectorException {
      // Only kind 0 is handled here; any other kind reaching this connector throws.
      switch (method.getKind()) {
      case PLM_DMT_ATTACHED_DOCS:
          return getDMTAttachedDocuments(object, method, objects);
      default:
          // Should never happen
          throw new IRGNConnector.ConnectorException("Unknown Method Kind: " + method.toString());
      }
    }


    public List<EnoviaObject> getDMTAttachedDocuments(EnoviaObject object, Method method, Object... objects) {
        List<EnoviaObject> returnedObjects = new ArrayList<EnoviaObject>();
		try {
			// A ConnectorException from here goes to the outer catch, which logs it and returns
			// the empty list.
			IDMTOperations dmtModeler = VPLMModelerServices.getDMTModeler(context);
			List<String> pointedDocs = new ArrayList<String>();
			try {
				// The transaction covers only the read and is aborted in finally whether or not
				// the read succeeds, so nothing is committed; a failed read leaves pointedDocs
				// empty.
				ContextUtil.startTransaction(context, false);
				pointedDocs = dmtModeler.getPointedDocs(object.getPLMxReference(context));
			}catch (Exception e) {
				Logger.debug("Failed to getPointedDocs", e);
			}finally{
				ContextUtil.abortTransaction(context);
			}

			// Ids are converted one at a time in list order, and a failing id is logged and
			// skipped: with three ids and one failure, the result holds two objects.
			for (String oid : pointedDocs) {
				try {
					// Each object takes the method's type and the source object's configuration
					// filter ids.
					EnoviaObject anObject = UniObjectFactory.makeEnoviaObjectFromReferencePLMID(reqInfo,method.getType(), oid, this,object.getConfigurationFilterIds());
					returnedObjects.add(anObject);
				} catch (IRGNConnector.ConnectorException e) {
					Logger.error("Failed to makeEnoviaObjectFromReferencePLMID for {}", oid,e);
				}
			}
		} catch (IRGNConnector.ConnectorException e) {
			Logger.error("Failed to getDMTAttachedDocuments for {}", object,e);
		}
        return returnedObjects;
    }

    @Override
    public void afterReportGeneration() throws IRGNConnector.ConnectorException {
    }

    @Override
    public Collection<PublicProperty> getPublicProperties(RequestNfo requestInfo) {
        // This connector exposes no configurable properties.
        return Collections.emptyList();
    }

    @Override
    public String getLabel() {
        return "DMT Document Connector";
    }

}
