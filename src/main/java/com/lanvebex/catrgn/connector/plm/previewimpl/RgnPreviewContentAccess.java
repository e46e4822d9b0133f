/*
 * Answers the preview model's file and type questions using the matrix Context from the request
 * set by setRequestInfo, which must be called before any other method.
 */
package com.lanvebex.catrgn.connector.plm.previewimpl;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.system_cockpit.fl.preview.PreviewIContentAccess;

import java.io.InputStream;

import matrix.db.Context;

public class RgnPreviewContentAccess implements PreviewIContentAccess {
	protected RequestNfo reqInfo;
	
	@Override
	public InputStream getFileContent(String objectId, String fileName) {
		Context context = reqInfo.getProperty(matrix.db.Context.class);
		return FLConnectorServices.getFileStream(context, objectId, fileName);
	}

	@Override
	public boolean checkType(String typeOfObject, String symbolicType) {
		// Identical names match without a database query.
		if (typeOfObject.equals(symbolicType)) {
			return true;
		}
		try {
			// The symbolic type is passed before the object's type; lookup failures are printed
			// and reported as no match.
			return PLMConnectorServices.isTypeKindOf(reqInfo, symbolicType, typeOfObject);
		} catch (IRGNConnector.ConnectorException e) {
			e.printStackTrace();
		}
		return false;
	}
	

	@Override
	public boolean checkRelation(String typeOfRel, String relationType) {
		if (typeOfRel.equals(relationType)) {
			return true;
		}
		
		// Only these four relationship types are checked for inheritance; any other unequal pair
		// returns false.
		if (    typeOfRel.equals("RFLPLMFunctionalInstance") ||
				typeOfRel.equals("RFLVPMLogicalInstance") ||
				typeOfRel.equals("RFLPLMFlowExpositionInstance") ||
				typeOfRel.equals("RFLVPMSystemTypeExpositionInstance")) {
			try {
				return PLMConnectorServices.isRelationKindOf(reqInfo, relationType, typeOfRel);
			} catch (IRGNConnector.ConnectorException e) {
				e.printStackTrace();
			} 
		}
		return false;
	}

	public void setRequestInfo(RequestNfo reqInfo) {
		this.reqInfo = reqInfo;
	}

}
