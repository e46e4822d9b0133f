// Stand-in for the platform process stream access.
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IVPLMProcessStreamAccess {
	Hashtable<INavBusObject, List<URL>> getURLsCATNONCATIADocumentOnExtendedStream(Context context, List<INavBusObject> documents,
			String streamName) throws MatrixException;

	Hashtable<INavBusObject, URL> getURLsCATNONCATIADocumentOnMainStream(Context context, List<INavBusObject> documents)
			throws MatrixException;
}
