// Stand-in for the platform process stream access provider. Download URLs are issued by the
// platform's file servers, which are not served: no document has a stream URL (the neutral
// value, empty tables).
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessStreamAccess;

import matrix.db.Context;

public class IVPLMProcessStreamAccessProvider {

	public static IVPLMProcessStreamAccess getProcessStreamAccessItf() {
		return new IVPLMProcessStreamAccess() {
			@Override
			public Hashtable<INavBusObject, List<URL>> getURLsCATNONCATIADocumentOnExtendedStream(Context context,
					List<INavBusObject> documents, String streamName) {
				return new Hashtable<>();
			}

			@Override
			public Hashtable<INavBusObject, URL> getURLsCATNONCATIADocumentOnMainStream(Context context, List<INavBusObject> documents) {
				return new Hashtable<>();
			}
		};
	}
}
