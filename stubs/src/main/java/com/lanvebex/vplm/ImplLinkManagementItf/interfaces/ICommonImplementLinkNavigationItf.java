// Stand-in for the platform implement link navigation.
package com.lanvebex.vplm.ImplLinkManagementItf.interfaces;

import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface ICommonImplementLinkNavigationItf {
	List<LinkRelationInformation> getImplLinksFromImplementingReference(Context context, IPLMDictionaryPublicClassItf linkClass,
			INavBusObject reference) throws MatrixException;

	List<LinkRelationInformation> getImplLinksFromImplementedReference(Context context, IPLMDictionaryPublicClassItf linkClass,
			INavBusObject reference) throws MatrixException;

	List<LinkRelationInformation> getImplLinksFromPathOfInstancesImplementing(Context context,
			IPLMDictionaryPublicClassItf linkClass, List<INavBusConnection> path) throws MatrixException;

	List<LinkRelationInformation> getImplLinksFromPathOfInstancesImplemented(Context context,
			IPLMDictionaryPublicClassItf linkClass, List<INavBusConnection> path) throws MatrixException;

	List<LinkRelationInformation> getImplementedFromListOfLinks(Context context, List<LinkRelationInformation> links,
			boolean[] options) throws MatrixException;

	List<LinkRelationInformation> getImplementingFromListOfLinks(Context context, List<LinkRelationInformation> links,
			boolean[] options) throws MatrixException;
}
