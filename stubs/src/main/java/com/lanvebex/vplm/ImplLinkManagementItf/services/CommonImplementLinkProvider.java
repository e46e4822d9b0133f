// Stand-in for the platform implement link provider, answered from the kernel stand-in's store:
// an implement link is a stored connection whose type is the link class or derives from it, from
// the implementing element to the implemented one. From a path of instances, the links start (or
// end) at the reference of the path's last instance. The implemented (implementing) side of a
// link is the one-element path of its to (from) side.
package com.lanvebex.vplm.ImplLinkManagementItf.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.services.KernelStore;
import com.lanvebex.platform.model.services.NavBusElements;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public class CommonImplementLinkProvider {

	private static List<LinkRelationInformation> links(Context context, IPLMDictionaryPublicClassItf linkClass, String objectId,
			boolean implementing) {
		List<LinkRelationInformation> result = new ArrayList<>();
		List<KernelStore.Rel> rels = implementing ? KernelStore.fromRelationships(context, objectId)
				: KernelStore.toRelationships(context, objectId);
		for (KernelStore.Rel r : rels) {
			if (KernelStore.isKindOf(context, r.type(), linkClass.getName())) {
				result.add(new LinkRelationInformation(NavBusElements.connection(context, r), new ArrayList<>()));
			}
		}
		return result;
	}

	private static String lastReference(Context context, List<INavBusConnection> path) throws MatrixException {
		for (int i = path.size() - 1; i >= 0; i--) {
			if (path.get(i) != null) {
				return NavBusElements.oxid(path.get(i).getTo()).getPhysicalid();
			}
		}
		return null;
	}

	private static List<LinkRelationInformation> side(Context context, List<LinkRelationInformation> links, boolean to)
			throws MatrixException {
		List<LinkRelationInformation> result = new ArrayList<>();
		for (LinkRelationInformation link : links) {
			List<List<INavBus>> pointed = new ArrayList<>();
			List<INavBus> path = new ArrayList<>();
			path.add(to ? link.getLink().getTo() : link.getLink().getFrom());
			pointed.add(path);
			result.add(new LinkRelationInformation(link.getLink(), pointed));
		}
		return result;
	}

	private static final ICommonImplementLinkNavigationItf NAVIGATION = new ICommonImplementLinkNavigationItf() {
		@Override
		public List<LinkRelationInformation> getImplLinksFromImplementingReference(Context context,
				IPLMDictionaryPublicClassItf linkClass, com.lanvebex.platform.model.itf.nav.INavBusObject reference) {
			return links(context, linkClass, NavBusElements.oxid(reference).getPhysicalid(), true);
		}

		@Override
		public List<LinkRelationInformation> getImplLinksFromImplementedReference(Context context,
				IPLMDictionaryPublicClassItf linkClass, com.lanvebex.platform.model.itf.nav.INavBusObject reference) {
			return links(context, linkClass, NavBusElements.oxid(reference).getPhysicalid(), false);
		}

		@Override
		public List<LinkRelationInformation> getImplLinksFromPathOfInstancesImplementing(Context context,
				IPLMDictionaryPublicClassItf linkClass, List<INavBusConnection> path) throws MatrixException {
			String ref = lastReference(context, path);
			return ref == null ? new ArrayList<>() : links(context, linkClass, ref, true);
		}

		@Override
		public List<LinkRelationInformation> getImplLinksFromPathOfInstancesImplemented(Context context,
				IPLMDictionaryPublicClassItf linkClass, List<INavBusConnection> path) throws MatrixException {
			String ref = lastReference(context, path);
			return ref == null ? new ArrayList<>() : links(context, linkClass, ref, false);
		}

		@Override
		public List<LinkRelationInformation> getImplementedFromListOfLinks(Context context, List<LinkRelationInformation> links,
				boolean[] options) throws MatrixException {
			return side(context, links, true);
		}

		@Override
		public List<LinkRelationInformation> getImplementingFromListOfLinks(Context context, List<LinkRelationInformation> links,
				boolean[] options) throws MatrixException {
			return side(context, links, false);
		}
	};

	public static ICommonImplementLinkNavigationItf getCommonImplementLinkNavigationItf() {
		return NAVIGATION;
	}
}
