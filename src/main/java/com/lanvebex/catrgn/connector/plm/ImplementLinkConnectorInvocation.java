/*
 * Resolves implement-link navigation for a PLM connector: doInvoke picks one of five queries by
 * the method kind, which are implemented or implementing elements, the previous element of an
 * occurrence path, the object as an occurrence, or a joined path string. The two link queries
 * start either from the object's reference or from its path of instance connections.
 * basicAddImplement then turns the last oxid of each pointed path into an EnoviaObject, keeps it
 * only if its type matches, and the list is sorted. The oxid service, navigation provider and
 * dictionary class are created on first use and kept in fields, so later calls on the same
 * instance reuse them. Most failures are logged and give an empty list or null, while
 * getPathInformation rethrows them as ConnectorException.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.plm.cache.generation.ConnectionObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.GenerationCache;
import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.RelationshipObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Relationship;
import matrix.util.MatrixException;

public abstract class ImplementLinkConnectorInvocation extends AbstractPLMConnector {
    /**
     * Method kind codes that doInvoke compares with relation.getKind(); any kind outside 0 to 4
     * falls to the default branch and throws ConnectorException.
     */
    protected static final int IMPLEMENTING_ELEMENTS = 0;
    protected static final int IMPLEMENTED_ELEMENTS = 1;
    protected static final int PREVIOUS_ELEMENT = 2;
    protected static final int GET_OCCURRENCE = 3;
    protected static final int GET_PATH_INFORMATION = 4;
    /**
     * Simple names of RGN types for which the link queries start from the reference even when the
     * object has an instance path; isRefRefMethod looks names up here by exact match.
     */
    protected static final List<String> REF_TYPES = Arrays.asList(new String[]{
            "Requirement Specification", "Requirement Group", "Requirement",
            "RFLPLMFunctionalReference", "RFLVPMLogicalReference", "RFLPLMFunctionalConnector",
            "RFLVPMLogicalPort", "VPMReference", "RFLPLMFlowReference",
            "RFLVPMSystemTypeReference"});

    /**
     * Message key that getPathInformation puts in front of the attribute name when building the
     * path fails.
     */
    private static final I18nString I18N_INVALID_PARAMETERS = new I18nString("Message.CannotGetPathInformationVerifyParameters");

    /**
     * Used only by implementConnectionClass to look up the implement connection class.
     */
    final IPLMDictionaryPublicItf dico = new IPLMDictionaryPublicFactory().getDictionary();
    /**
     * Null until idService() first creates it; read only through that method.
     */
    IOxidService _idService = null;
    /**
     * Null until navBusProvider() first creates it; read only through that method.
     */
    INavBusProvider _navBusProvider = null;
    /**
     * Null until implementConnectionClass() first resolves it from the dictionary.
     */
    private IPLMDictionaryPublicClassItf _implementConnectionClass = null;

    /**
     * Dispatches on relation.getKind(); relationParameters reach only getPathInformation, and the
     * other four queries read only the object and the method's type.
     */
    @Override
    protected Object doInvoke(EnoviaObject enoviaObject, Method relation, Object... relationParameters) throws ConnectorException {

        switch (relation.getKind()) {
            case IMPLEMENTING_ELEMENTS:
                return getImplementingElements(enoviaObject, relation);
            case IMPLEMENTED_ELEMENTS:
                return getImplementedElements(enoviaObject, relation);
            case PREVIOUS_ELEMENT:
                return getPreviousElementInOccurrence(enoviaObject, relation);
            case GET_OCCURRENCE:
                return getOccurrence(enoviaObject, relation);
            case GET_PATH_INFORMATION:
                return getPathInformation(enoviaObject, relationParameters);
            default:
                throw new ConnectorException("Unknown Method Kind: " + relation.toString());
        }

    }

    /**
     * Returns the elements implemented by the current object through RFLPLMImplementConnection links
     *
     * @param enoviaObject Current EnoviaObject
     * @param relationRel  Method whose type is the expected type of the returned elements
     * @return the sorted list of implemented elements
     */
    public List<EnoviaObject> getImplementedElements(EnoviaObject enoviaObject, Method relationRel) {
        List<EnoviaObject> neighbours = new ArrayList<EnoviaObject>();

        try {
            ICommonImplementLinkNavigationItf connection = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();

            // Oxids of the object's occurrence path; an empty list means the object has no
            // instance path, which forces navigation from the reference below.
            List<Oxid> ctxPathFilter = enoviaObject.buildOxidPath(context);

            String expectedType = relationRel.getType().getName(); // Get expected RGN type

            if (RgnConstants.IS_DEBUG) {
                System.out.println(enoviaObject.toString() + " - " + String.join(",", ctxPathFilter.stream()
                        .map(c -> c.getPhysicalid())
                        .collect(Collectors.toList())) + " - " + expectedType);
            }

            // Relationship objects always navigate by path. Any other object navigates from its
            // reference when it has no path or the expected type is in REF_TYPES. For example, a
            // VPMReference target with a three-element path still goes from the reference.
            Boolean fromRef = !enoviaObject.isRelationshipObject() &&
                    (ctxPathFilter.isEmpty() || isRefRefMethod(relationRel));

            List<LinkRelationInformation> links = null;

            if (!fromRef) {
                // Each path oxid becomes a nav bus connection; one that fails to convert is logged
                // and leaves null at its place, and the list is passed on as it is.
                List<INavBusConnection> connectionOxids = ctxPathFilter.stream()
                        .map(connectionOxid -> {
                            try {
                                return getNavBusConnection(connectionOxid);
                            } catch (ConnectorException e) {
                                Logger.error(e.getMessage(), e);
                            }
                            return null;
                        })
                        .collect(Collectors.toList());

                links = connection.getImplLinksFromPathOfInstancesImplementing(
                        context, implementConnectionClass(), connectionOxids);
            } else { // From reference
                links = connection.getImplLinksFromImplementingReference(context, implementConnectionClass(), getNavBusObject(enoviaObject.getPhysicalID()));
            }

            // Resolves the gathered links to the objects on their implemented side; each result
            // carries one or more pointed paths of oxids.
            List<LinkRelationInformation> relations = connection.getImplementedFromListOfLinks(context, links, new boolean[]{true, false, false});
            relations.forEach(implement -> {
                implement.getPointedObjects().forEach(implementedObject -> {
                    List<String> occurrencePids = new ArrayList<>();
                    Oxid connectionOxid = null;
                    // Collects every oxid of one pointed path in order, so connectionOxid ends as
                    // the last one. For a path [A, B, C], connectionOxid is C and occurrencePids
                    // is [A, B, C].
                    for (INavBus oid : implementedObject) {
                        connectionOxid = ((IOxIdentifiable) oid).getOxid();
                        occurrencePids.add(connectionOxid.getPhysicalid());
                    }

                    // An empty path is skipped because connectionOxid would still be null.
                    if (!occurrencePids.isEmpty()) {
                        // A failure for one pointed path is logged and the remaining paths are
                        // still processed.
                        try {
                            basicAddImplement(connectionOxid, occurrencePids, fromRef, relationRel.getType(),
                                    neighbours,
                                    enoviaObject.getConfigurationFilterIds());
                        } catch (ConnectorException e) {
                            Logger.error(e.getMessage(), e);
                        }
                    }
                });
            });

        } catch (Exception e) {
            // Any other failure is logged, and whatever was collected so far is returned, possibly
            // an empty list.
            Logger.error(e.getMessage(), e);
        }

        // Sorted by EnoviaObject's natural ordering, including when an error cut the collection
        // short.
        Collections.sort(neighbours);

        return neighbours;
    }



    /**
     * Returns the elements implementing the current object through RFLPLMImplementConnection links
     *
     * @param enoviaObject Current EnoviaObject
     * @param relationRel  Method whose type is the expected type of the returned elements
     * @return the sorted list of implementing elements
     */
    public List<EnoviaObject> getImplementingElements(EnoviaObject enoviaObject, Method relationRel) {
        List<EnoviaObject> neighbours = new ArrayList<EnoviaObject>();

        try {
            ICommonImplementLinkNavigationItf connection = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();

            List<Oxid> ctxPathFilter = enoviaObject.buildOxidPath(context);

            Type type = relationRel.getType();
            String expectedType = type.getName(); // Get expected RGN type

            if (RgnConstants.IS_DEBUG) {
                System.out.println(enoviaObject.toString() + " - " + String.join(",", ctxPathFilter.stream()
                        .map(c -> c.getPhysicalid())
                        .collect(Collectors.toList())) + " - " + expectedType);
            }

            // Same rule as in getImplementedElements: relationship objects use their path, and
            // other objects use their reference when the path is empty or the type is in
            // REF_TYPES.
            Boolean fromRef = !enoviaObject.isRelationshipObject() &&
                    (ctxPathFilter.isEmpty() || isRefRefMethod(relationRel));

            List<LinkRelationInformation> links = null;

            if (!fromRef) {
                List<INavBusConnection> connectionOxids = ctxPathFilter.stream()
                        .map(connectionOxid -> {
                            try {
                                return getNavBusConnection(connectionOxid);
                            } catch (ConnectorException e) {
                                Logger.error(e.getMessage(), e);
                            }
                            return null;
                        })
                        .collect(Collectors.toList());

                // The "Implemented" lookups are used here because the current object sits on the
                // implemented side of the links, and the query looks for what implements it.
                links = connection.getImplLinksFromPathOfInstancesImplemented(
                        context, implementConnectionClass(), connectionOxids);
            } else { // From reference
                links = connection.getImplLinksFromImplementedReference(context, implementConnectionClass(), getNavBusObject(enoviaObject.getPhysicalID()));
            }

            // Resolves the links to their implementing side. Each pointed path is then handled
            // exactly as in getImplementedElements, with its last oxid passed to
            // basicAddImplement.
            List<LinkRelationInformation> relations = connection.getImplementingFromListOfLinks(context, links, new boolean[]{true, false, false});
            relations.forEach(implement -> {
                implement.getPointedObjects().forEach(implementedObject -> {
                    List<String> occurrencePids = new ArrayList<>();
                    Oxid connectionOxid = null;
                    for (INavBus oid : implementedObject) {
                        connectionOxid = ((IOxIdentifiable) oid).getOxid();
                        occurrencePids.add(connectionOxid.getPhysicalid());
                    }

                    if (!occurrencePids.isEmpty()) {
                        try {
                            basicAddImplement(connectionOxid, occurrencePids, fromRef, type,
                                    neighbours,
                                    enoviaObject.getConfigurationFilterIds());
                        } catch (ConnectorException e) {
                            Logger.error(e.getMessage(), e);
                        }
                    }
                });
            });

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }

        Collections.sort(neighbours);

        return neighbours;
    }

    /**
     * @param enoviaObject Current EnoviaObject
     * @return the previous EnoviaObject in the occurrence ids
     */
    public EnoviaObject getPreviousElementInOccurrence(EnoviaObject enoviaObject, Method relationRel) {
        List<String> pathIds = enoviaObject.getOccurrenceIds();
        Type expectedType = relationRel.getType();

        int sPathIds = pathIds.size();
        // Needs at least two ids in the path. With one or zero ids there is no previous element
        // and null is returned.
        if (sPathIds > 1) {
            try {
                GenerationCache cache = PLMConnectorInvocation.getCache(reqInfo);
                // Takes the second-to-last id. For occurrence ids [A, B, C], the previous element
                // is B and its own occurrence becomes [A, B].
                String previousID = pathIds.get(sPathIds - 2);
                ConnectionObject previousConnection = cache.getConnection(previousID);
                String previousPlmType = previousConnection.getType();

                // If the previous connection's type is not a kind of the expected type, nothing is
                // built and null is returned.
                if (PLMConnectorServices.isKindOf(reqInfo, previousPlmType, expectedType)) {
                    RelationshipObject target = UniObjectFactory.makeRelationshipObject(
                            reqInfo,
                            previousPlmType,
                            previousID,
                            previousConnection.getName(),
                            this,
                            enoviaObject.getConfigurationFilterIds());
                    // subList excludes the current element, so the target's occurrence ends at
                    // itself.
                    target.setOccurrenceFromIds(pathIds.subList(0, sPathIds - 1));
                    return target;
                }
            } catch (ConnectorException | DatabaseAccessException e) {
                Logger.error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * @param enoviaObject Current EnoviaObject
     * @param relationRel  Method whose type is the expected type of the occurrence
     * @return the current EnoviaObject as an occurrence
     */
    public EnoviaObject getOccurrence(EnoviaObject enoviaObject, Method relationRel) throws ConnectorException {
        // A failure in buildOxidPath propagates to the caller, because only the factory call below
        // sits inside the try.
        List<String> occurrenceId = enoviaObject.buildOxidPath(context).stream()
                .map(oid -> oid.getPhysicalid())
                .collect(Collectors.toList());

        // An object without an occurrence path has no occurrence form, so null is returned.
        if (occurrenceId.isEmpty()) {
            return null;
        }

        // Joins the physical ids with "|". For example [A, B] gives "A|B"; getPathInformation
        // later splits an object's name on the same pipe.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String pid : occurrenceId) {
            if (i++ > 0) {
                sb.append("|");
            }
            sb.append(pid);
        }

        String occurrenceIds = sb.toString();

        try {
            // The joined string gives both the internal id, via buildRGNInternalId, and the
            // object's name.
            EnoviaObject target = UniObjectFactory.makeEnoviaObject(
                    reqInfo,
                    relationRel.getType(),
                    PLMConnectorServices.buildRGNInternalId(occurrenceIds),
                    occurrenceIds,
                    this,
                    enoviaObject.getConfigurationFilterIds());
            return target;
        } catch (ConnectorException e) {
            // A factory failure is logged and null is returned rather than thrown.
            Logger.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * @param enoviaObject Current EnoviaObject
     * @param parameters   list of parameters
     * @return the complete path information of the current object using the attribute given as first parameter
     * ("name" by default) and the separator given as second parameter ("/" by default)
     */
    public String getPathInformation(EnoviaObject enoviaObject, Object[] parameters) throws ConnectorException {
        String attributeName = "name";
        // The first parameter picks the attribute name; when it is missing or null, "name" is
        // used.
        if (parameters != null && parameters.length != 0 && parameters[0] != null) {
            attributeName = (String) parameters[0];
        }

        try {
            // The object's name is read as pipe-separated physical ids, which is the shape
            // getOccurrence builds, and each id adds one segment to the path.
            String[] pids = RgnConstants.PIPE_SPLITTER.split(enoviaObject.getName());
            String separator = "/";
            // The second parameter picks the separator; when it is missing or null, "/" is used.
            if (parameters != null && parameters.length > 1 && parameters[1] != null) {
                separator = (String) parameters[1];
            }

            int i = 0;
            StringBuilder path = new StringBuilder();
            for (String pid : pids) {
                if (i++ > 0) {
                    path.append(separator);
                }

                // Wraps a bare name in attribute[...] unless it already starts with "attribute[",
                // so "Title" becomes "attribute[Title]".
                String pipeAttrName = attributeName.startsWith("attribute[")?attributeName:String.format("attribute[%s]",attributeName);
                String attr = PLMConnectorServices.MqlPrintRelSelect(context, pid, pipeAttrName); // first try "attribute[attributeName]" relationship syntax
                // An empty result triggers one retry with the raw name; the retry's result is
                // appended even if it is also empty.
                if (attr.isEmpty()) {
                    attr = PLMConnectorServices.MqlPrintRelSelect(context, pid, attributeName); // then try "attributeName" relationship syntax
                }
                path.append(attr);
            }

            return path.toString();
        } catch (Exception e) {
            // Any failure, including a non-String second parameter, is rethrown with the attribute
            // name appended to the localized message.
            throw new ConnectorException(
                    getI18nCtx().get(I18N_INVALID_PARAMETERS) + ":" + attributeName, e);
        }
    }

    /**
     * Converts a physical id to an oxid and then to a navigation object, wrapping both kinds of
     * service exception in ConnectorException.
     */
    private INavBusObject getNavBusObject(String oid) throws ConnectorException {
        try {
            return navBusProvider().createNavBusObject(
                    context,
                    idService().getOxidFromPid(context, oid));
        } catch (CommonWebException e) {
            throw new ConnectorException(e.getMessage(), e);
        } catch (MatrixException e) {
            throw new ConnectorException(e.toString(), e);
        }
    }

    /**
     * Builds the navigation connection for one oxid of an instance path.
     */
    private INavBusConnection getNavBusConnection(Oxid connectionOxid) throws ConnectorException {
        try {
            return navBusProvider().createNavBusConnection(
                    context,
                    connectionOxid);
        } catch (CommonWebException e) {
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    /**
     * Created on first call; if creation fails the field stays null, so the next call tries again.
     */
    private IOxidService idService() throws ConnectorException {
        if (_idService == null) {
            try {
                _idService = IdentificationServicesProvider.getOxidService();
            } catch (CommonWebException e) {
                throw new ConnectorException("ImplementLinkConnector: Cannot create oxid service", e);
            }
        }
        return _idService;
    }

    /**
     * Created on first call, like idService; a failed creation is retried on the next call.
     */
    private INavBusProvider navBusProvider() throws ConnectorException {
        if (_navBusProvider == null) {
            try {
                _navBusProvider = NavigationServicesProvider.getNavBusProvider();
            } catch (CommonWebException e) {
                throw new ConnectorException("ImplementLinkConnector: Cannot create nav bus provider service", e);
            }
        }
        return _navBusProvider;
    }

    /**
     * Resolved once from the dictionary with the current context, then reused for every link query
     * on this instance.
     */
    private IPLMDictionaryPublicClassItf implementConnectionClass() throws ConnectorException {
        if (_implementConnectionClass == null) {
            try {
                _implementConnectionClass = dico.getClass(context, "RFLPLMImplementConnection");
            } catch (MatrixException e) {
                throw new ConnectorException("ImplementLinkConnector: Cannot get RFLPLMImplementConnection dictionary class", e);
            }
        }
        return _implementConnectionClass;
    }


    /**
     * Compares the expected type's simple name with REF_TYPES; only exact, case-sensitive matches
     * count.
     */
    private boolean isRefRefMethod(Method relationRel) {
        return REF_TYPES.indexOf(relationRel.getType().getSimpleName()) >= 0;
    }

    /**
     * Resolves the last oxid of a pointed path to a PLM id, name and type. When that type is a
     * kind of the expected type, it appends a built object to neighbours; otherwise neighbours is
     * left unchanged.
     */
    private void basicAddImplement(Oxid connectionOxid,
                                   List<String> occurrencePids,
                                   Boolean fromRef,
                                   Type type,
                                   List<EnoviaObject> neighbours,
                                   String[] configurationFilterIds) throws ConnectorException {
        try {
            String physicalId = connectionOxid.getPhysicalid();

            String implementPLMId = PLMConnectorServices.getPLMID(context, connectionOxid);

            // When the id names a relationship, the relationship is opened and the PLM id of its
            // "to" object replaces it, so the pointed element is the object at the end of the
            // link.
            if (PLMConnectorServices.isRelationClassType(context, implementPLMId)) {
                Relationship targetRel = new Relationship(physicalId);
                targetRel.open(context);
                implementPLMId = PLMConnectorServices.getPLMID(context, targetRel.getTo().getObjectId(context), false);
                targetRel.close(context);
            }

            // Decides whether the name and type are read with the instance or the reference
            // lookups.
            Boolean isInstance = PLMConnectorServices.isRefInstanceType(context, implementPLMId);
            String pointedName = null;
            String pointedType = null;

            if (isInstance) {
                pointedName = PLMConnectorServices.getNameFromInstPLMID(context, implementPLMId);
                pointedType = PLMConnectorServices.getTypeFromInstPLMID(context, implementPLMId);
            } else {
                pointedName = PLMConnectorServices.getNameFromPLMID(context, implementPLMId);
                pointedType = PLMConnectorServices.getTypeFromPLMID(context, implementPLMId);
            }

            if (RgnConstants.IS_DEBUG) {
                System.out.println("++ basicAddImplement ++");
                System.out.println(String.format("name: %s id: %s, type: %s", pointedName, implementPLMId, pointedType));
            }

            // Elements whose type is not a kind of the expected type are dropped without error.
            if (PLMConnectorServices.isKindOf(reqInfo, pointedType, type)) {

                EnoviaObject target = null;

                // Builds an instance-based object only for instance ids that are not class types;
                // every other id is built as a reference.
                if (!PLMConnectorServices.isClassType(context, implementPLMId) && isInstance) {
                    target = UniObjectFactory.makeEnoviaObjectFromInstancePLMID(
                            reqInfo,
                            type,
                            implementPLMId,
                            this,
                            configurationFilterIds);
                } else {
                    target = UniObjectFactory.makeEnoviaObjectFromReferencePLMID(
                            reqInfo,
                            type,
                            implementPLMId,
                            this,
                            configurationFilterIds);
                }

                // Only path-based navigation attaches the occurrence path; objects reached from a
                // reference keep no occurrence.
                if (!fromRef) {
                    target.setOccurrenceFromIds(occurrencePids);
                }

                if (RgnConstants.IS_DEBUG) {
                    System.out.println("Object added: " + implementPLMId);
                }
                neighbours.add(target);
            }

        } catch (Exception e) {
            // Any failure is rewrapped with the message prefixed, and both link queries log it and
            // continue with the next path.
            throw new ConnectorException("Adding Implement Relation, " + e.getMessage());
        }
    }
}
