package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorConstants;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.plm.services.VPLMModelerServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRepInstanceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The Class SnapshotConnector. Connector which creates methods that help retrieving Snapshot pictures. This connector
 * uses the services provided by NavModeler and NavModeler is thus a requirement when requesting <em>SnapshotReferences</em>
 * method.
 */
public class SnapshotConnector extends AbstractPLMConnector {

  /** Kind of the Method to retrieve Snapshot references. */
  private static final int PLM_SNAPSHOTS = 0;

  /** Kind of the Method to retrieve Snapshot pictures. */
  private static final int PLM_SNAPSHOT_PICTURES = 1;

  /** Types which get the SnapshotReferences method. */
  private static final List<String> ACCEPTABLE_TYPES = Arrays.asList("PLM.Requirement Specification",
      "PLM.Requirement", "PLM.Chapter", "PLM.DMUValidationValidation", "PLM.RFLVPMLogicalReference",
      "PLM.RFLPLMFunctionalReference", "PLM.DIFSheet");

  /**
   * No types are contributed; this connector only adds methods to types defined by other
   * connectors.
   */
  @Override
  public void fillTypes(final RequestNfo aReqInfo, final TypeStructure aStructure)
      throws IRGNConnector.ConnectorException {
  }

  @Override
  public void fillMethodsOfType(final RequestNfo aReqInfo, final Type aType) throws IRGNConnector.ConnectorException {
    // The request info is stored before the methods are added because
    // basicAddGetSnapshotReferencesMethod reads it to resolve the "SnapshotReference" type.
    this.reqInfo = aReqInfo;
    // The two checks are independent; a type name matching both would get both methods, although
    // the shown names do not overlap.
    if (aType.getName().equals("PLM.SnapshotReference")) {
      addMethodsForTypeVPLMtypSnapshotReference(aType);
    }
    if (ACCEPTABLE_TYPES.contains(aType.getName())) {
      basicAddGetSnapshotReferencesMethod(aType);
    }
  }

  /**
   * Adds the methods for type vplmtyp snapshot reference.
   * 
   * @param aType the a type
   * @throws IRGNConnector.ConnectorException the connector exception
   */
  private void addMethodsForTypeVPLMtypSnapshotReference(final Type aType) throws IRGNConnector.ConnectorException {
    // The Snapshot Picture linked to the current (Snapshot) Object
    DataModelFactory.newMethod(aType, "Snapshots", new I18nString("Method.SnapshotPictures"),
        new I18nString("Method.SnapshotPictures.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, PLM_SNAPSHOT_PICTURES, 2,
        Util.STANDARD_IMAGE, this);
  }

  /**
   * Adds the get snapshot references method.
   * 
   * @param aType the a type
   * @throws IRGNConnector.ConnectorException the connector exception
   */
  private void basicAddGetSnapshotReferencesMethod(final Type aType) throws IRGNConnector.ConnectorException {
    // all references of current Object
    DataModelFactory.newMethod(aType, "SnapshotReferences", new I18nString("Method.Snapshots"),
        new I18nString("Method.Snapshots.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, PLM_SNAPSHOTS, 2,
        DataModelServices.getPLMTypeNamed(this.reqInfo, "SnapshotReference"), this);
  }

  @Override
  public Object doInvoke(final EnoviaObject rreqEnoviaObject, final Method aMethod, final Object... aParams)
      throws IRGNConnector.ConnectorException {
    // The kinds handled here must match the kind values passed to DataModelFactory.newMethod when
    // the methods were added.
    switch (aMethod.getKind()) {
    case PLM_SNAPSHOTS:
      return getSnapshotReferences(rreqEnoviaObject, aMethod, aParams);
    case PLM_SNAPSHOT_PICTURES:
      return getSnapshotPictures(rreqEnoviaObject, aMethod, aParams);
    default:
      throw new IRGNConnector.ConnectorException("Unknown Method Kind: " + aMethod.toString()); //$NON-NLS-1$

    }
  }

  /**
   * Gets all snapshot references aggregated by this Object.
   * 
   * @param aReqEnoviaObject the a req enovia object
   * @param aMethod the a method
   * @param aParams the a params
   * 
   * @return the snapshot referenes
   */
  public List<EnoviaObject> getSnapshotReferences(final EnoviaObject aReqEnoviaObject, final Method aMethod,
      final Object... aParams) {
    // Any failure while expanding or reading properties is logged and yields an empty list, so a
    // report never fails because one object's snapshots cannot be read.
    try {
      final PLMxJExpandSet result = VPLMModelerServices.getSnapshotNavModeler(this.context)
          .getSnapshotsAggregatingEntity(this.context, aReqEnoviaObject.getRefPlmID(this.context));
      // A null expand set falls through to the empty list returned after the catch block.
      if (result != null) {
        final Enumeration<?> children = result.getRoot().getChildren();
        if (children == null) {
          return PLMConnectorConstants.NO_ENOVIAOBJECTS;
        }

        // Children whose PLMID is null are dropped, so the identifier array can be shorter than
        // the number of children.
        final List<String> childIds = new ArrayList<String>();
        while (children.hasMoreElements()) {
          final IPLMxExpandNode en = (IPLMxExpandNode) children.nextElement();
          final String childId = en.getPLMID();
          if (childId != null) {
            childIds.add(childId);
          }
        }
        final String[] pLMIDs = new String[childIds.size()];
        childIds.toArray(pLMIDs);
        // All collected identifiers are fetched in one properties call rather than once per child.
        final PLMxJResultSet rows = VPLMModelerServices.getCoreAccess(this.context).getProperties(pLMIDs);
        final List<EnoviaObject> mems = new ArrayList<EnoviaObject>();
        while (rows.next()) {
          // The cast assumes every row holds a reference entity; any other entity type throws, and
          // the whole call then returns an empty list.
          final PLMxReferenceEntity ref = (PLMxReferenceEntity) rows.extractEntityFromRow();
          final String pid = ref.getPLMIdentifier();
          final EnoviaObject newAsEnoviaObject = UniObjectFactory.makeEnoviaObjectFromReferencePLMID(this.reqInfo,
              aMethod.getType(), pid, this, aReqEnoviaObject.getConfigurationFilterIds());
          // The entity is stored under "PLMxReference" because getSnapshotPictures reads it back
          // under that exact key; renaming it on only one side breaks picture retrieval.
          newAsEnoviaObject.addAdditionalData("PLMxReference", ref);
          mems.add(newAsEnoviaObject);
        }
        return mems;
      }

    } catch (final Exception aE) {
      Logger.error("Failed to getSnapshotReferences for {}", aReqEnoviaObject, aE); //$NON-NLS-1$
    }
    return Collections.emptyList();
  }

  /**
   * Gets the snapshot pictures.
   * 
   * @param aPLMEnoviaObject the a plm enovia object
   * @param aMethod the a method
   * @param aParams the a params
   * @return the snapshot pictures
   */
  public List<ImageObject> getSnapshotPictures(final EnoviaObject aPLMEnoviaObject, final Method aMethod,
      final Object... aParams) {
    try {
      final List<ImageObject> pictures = new ArrayList<ImageObject>();
      // This depends on the object having come from getSnapshotReferences; without the stored
      // entity, ref is null and the failure is caught, logged, and returns no images.
      final PLMxReferenceEntity ref = (PLMxReferenceEntity) aPLMEnoviaObject.getAdditionalData("PLMxReference");
      final PLMxRepInstanceEntity[] reps = VPLMModelerServices.getCoreAccess(this.context)
          .getChildrenInstances(ref, true).getRepInstances();
      if (reps != null && reps.length > 0) {
        for (final PLMxRepInstanceEntity repInstance : reps) {
          final String representationPLMID = repInstance.getRepPLMIdentifier();
          // Formats are tried in a fixed order, svg then emf then png, and at most one image is
          // kept per representation.
          ImageObject icon = PLMConnectorServices.get2DImage(this.context, representationPLMID, "svg"); //$NON-NLS-1$
          if (icon == null) {
            icon = PLMConnectorServices.get2DImage(this.context, representationPLMID, "emf"); //$NON-NLS-1$
          }
          if (icon == null) {
            icon = PLMConnectorServices.get2DImage(this.context, representationPLMID, "png"); //$NON-NLS-1$
          }
          // Representations with no image in any of the three formats are skipped, so the result
          // can hold fewer images than there are reps.
          if (icon != null) {
            pictures.add(icon);
          }
        }
        // When reps is null or empty this return is skipped and the shared empty constant is
        // returned instead.
        return pictures;
      }
    } catch (final Exception aE) {
      Logger.error("Failed to getSnapshotPictures for {}", aPLMEnoviaObject, aE); //$NON-NLS-1$
    }
    return PLMConnectorConstants.NO_IMAGEOBJECTS;
  }

  @Override
  public void afterReportGeneration() throws IRGNConnector.ConnectorException {

  }

  @Override
  public String getLabel() {
    return "Snapshot Connector"; //$NON-NLS-1$
  }

  @Override
  public Collection<PublicProperty> getPublicProperties(final RequestNfo aLabel) {
    return Collections.emptyList();
  }
}
