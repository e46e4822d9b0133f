/*
 * Wraps a change impact as a connector object whose id is the impact's change pid, typed by the
 * data-model type "RGNChangeImpacts". The configuration, connector and configuration context are
 * taken from the parent object. getChangeAction builds a separate object for the change when the
 * change is of the "Change Action" type.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.enovia.changecommon.interfaces.IChangeImpact;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ChangeImpacts extends EnoviaObject {
	private IChangeImpact impact;
	private String changePid;

	public ChangeImpacts(RequestNfo requestInfo, EnoviaObject parent, IChangeImpact impact)
			throws IRGNConnector.ConnectorException {
		// The change pid is passed as the object id, so getId() later returns the same pid that is
		// kept in changePid.
		super(requestInfo, DataModelServices.getPLMTypeNamed( requestInfo, "RGNChangeImpacts"), impact.getChangePid(),
				"RGNChangeImpacts", parent.config, parent.connector, parent.configurationContext);
		this.impact = impact;
		changePid = impact.getChangePid();
	}

	@Override
	protected boolean isKindOfImplementLinkReference() {
		return false;
	}

	public String impactType() {
		return impact.getECMImpactType().toString();
	}

	public EnoviaObject getChangeAction(Context context) throws IRGNConnector.ConnectorException {
		// Only changes whose type equals "Change Action" produce an object. Every other type
		// returns null, so callers must check for null.
		if (impact.getChangeType().equals(CHANGE_ACTION)) {
			try {
				// Reads the display name from the business object whose id is the change pid,
				// using the caller's database context.
				String name = new BusinessObject(getId()).getName(context);
				return new EnoviaObject(getRequestInfo(), DataModelServices.getPLMTypeNamed( getRequestInfo(), CHANGE_ACTION),
						changePid, name, config, connector, configurationContext);
			} catch (MatrixException e) {
				// Database failures are rethrown as connector exceptions, with the cause kept.
				throw new IRGNConnector.ConnectorException(e.toString(), e);
			}
		}
		return null;
	}

	private static final String CHANGE_ACTION = "Change Action";
}
