/*
 * Loads a batch of report business objects in one query, one entry per requested id, and keeps the
 * business and connection ids gathered while those reports are built. The constructor fetches
 * every report, resolves the configuration types they need, and wraps each one as a ReportInfo, or
 * as an UnreachableReportInfo when it cannot be read. Bus and connection ids are collected through
 * the package-private add methods. Connection details are fetched lazily in one batch the first
 * time a connection is asked for.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.Relationship;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ReportDataContainer extends DataContainer {
	public final static NlsString REPORT_NOT_FOUND_I18N = new I18nString("emxRGN.Alert.ReportNotFound");
	
	/**
	 * String.valueOf turns a null id into the text "null", so the formatted message is built even
	 * without an id.
	 */
	public static String getUnreachableReportMessage(final String id, I18nContext context) {
		return new I18nFormattedString("emxRGN.Alert.UnreachableReport", new NlsString[] {new HardcodedString(String.valueOf(id))}).get(context);
	}

	/**
	 * These start as immutable empty collections; the constructor swaps the two id sets for
	 * HashSets before reports are built, so add calls made during that build do not fail with
	 * UnsupportedOperationException.
	 */
	private Set<String>allBusIds = Collections.emptySet();
	private Set<String>allConnIds = Collections.emptySet();
	private Map<String, ConnectionObject> connInfoMap = Collections.emptyMap();
	private List<ReportInfoSupplier> reports = Collections.emptyList();

	/**
	 * Errors are logged and then rethrown unchanged, so a single failing query aborts the whole
	 * container.
	 */
	public ReportDataContainer(final RequestNfo req, final String... reportIds) throws MatrixException, IOException {
		super(req);
		allBusIds = new HashSet<String>();
		allConnIds = new HashSet<String>();
		try {
			this.reports = basicGetReports(context, reportIds);
		} catch (MatrixException ns) {
			Logger.error(ns.toString(), new Object[] {ns});
			throw ns;
		} catch (IOException ie) {
			Logger.error(ie.getMessage(), new Object[] {ie});
			throw ie;
		}
	}
	
	public List<ReportInfoSupplier> getReports() {
		return reports;
	}
	
	/**
	 * The first lookup triggers the lazy connection load, so any connection ids must be registered
	 * before this is called.
	 */
	ConnectionObject getConnection(final String id) throws ObjectNotFoundException {
		final ConnectionObject inst = getAllConnectionObjects().get(id);
		if (inst == null) {
			throw new ObjectNotFoundException("Connection not found " + id);
		}
		return inst;
	}
	
	@Override
	Set<String> getAllBusIds() {
		return allBusIds;
	}
	
	void addBusIds(final Collection<String> ids) {
		this.allBusIds .addAll(ids);
	}
	
	void addBusId(final String id) {
		this.allBusIds .add(id);
	}

	void addConnectionIds(final Collection<String> ids) {
		this.allConnIds .addAll(ids);
	}

	/**
	 * An empty map counts as not loaded, so a load that found nothing is retried on every call.
	 * Ids added after a non-empty load are never fetched.
	 */
	private Map<String, ConnectionObject> getAllConnectionObjects() {
		if (this.connInfoMap .isEmpty()) {
			this.connInfoMap = getAllConnInfo(context, allConnIds);
		}
		return this.connInfoMap;
	}
	
	/**
	 * The result keeps the order and length of reportIds; duplicate ids each get their own entry.
	 * For ids [A, B] where only A comes back from the query, the result is [ReportInfo(A),
	 * UnreachableReportInfo(B)].
	 */
	private List<ReportInfoSupplier> basicGetReports(final Context context, final String[] reportIds) throws MatrixException, IOException {
		final Map<String, BusinessObjectWithSelect > busArr = new HashMap<>();
		try (QueryIterator sel = QueryParams.getParams().setIds(StringList.create(reportIds)).setSelectStatements(new String[] {
				"physicalid", "type", "name", "revision", "policy", "description", "owner", "current", 
				"attribute[PLMEntity.PLM_ExternalID]",  "attribute[PLMEntity.V_Name]",  "attribute[PLMEntity.V_description]", 
				"attribute[Title]",  "from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].physicalid",  
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].type",  "from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].kind", 
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element.kind",  
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.attribute[IDRel]",  
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.attribute[RoleSemantics]",
				"attribute[ReportInputInformation]",
				"from[RGNReportDataRelation].to.physicalid",
				"from[RGNReportDataRelation].to.from[Pending Job].to.current",
				"from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Progress Percent]",
				"from[RGNReportDataRelation].to.attribute[RGNGenerationData]",
				"from[RGNReportDataRelation].to.attribute[RGNGenerationMessage]",
				"from[RGNReportDataRelation].to.attribute[RGNGenerationDuration]"
				}).exec(context);) {
			for (final BusinessObjectWithSelect bus : sel) {
				// Entries are keyed by physicalid, so a requested id only matches when it is a
				// physical id.
				busArr.put(bus.getSelectData("physicalid"), bus);
			}
		}
		// Resolved once and shared by every ReportInfo in this batch.
		final Set<String> configTypes = getConfigurationTypes(context);
		final List<ReportInfoSupplier> result = new ArrayList<>(reportIds.length);
		for (final String reportId : reportIds) {
			try {
				final BusinessObjectWithSelect busObj = busArr.get(reportId);
				if (busObj == null) {
					// Thrown inside the try so that a missing report takes the same fallback path
					// as a ReportInfo that fails while being built.
					throw new UnreachableObjectException(REPORT_NOT_FOUND_I18N.get(I18nServerContext.getInstance(req)));
				}
				final ReportInfo reportInfo = new ReportInfo(req, busObj, configTypes, this);
				result.add(reportInfo);
			} catch (UnreachableObjectException e) {
				result.add(new UnreachableReportInfo(reportId, e));
			}
		}
		return result;
	}

	/**
	 * Returns the two base configuration types plus every derivative type reported by MQL; only
	 * result entries that are TclArray are read.
	 */
	private Set<String> getConfigurationTypes(Context context) throws MatrixException, IOException {
		final Set<String> typesPattern = new HashSet<>();
		typesPattern.add("Product Configuration");
		typesPattern.add("VPMCfgConfiguration");
		MQLServices.tclListAdmin(context, "type", "Product Configuration,VPMCfgConfiguration", new String[] {"derivative"}).forEach(x -> {
			if (x instanceof TclArray) {
				final TclArray derivArr = (TclArray) x;
				typesPattern.addAll(derivArr.searchGroupNamed("derivative").collectGroupValues());
			}
		});
		return typesPattern;
	}

	private Map<String, ConnectionObject> getAllConnInfo(final Context context, final Set<String> allConnIds) {
		if (allConnIds.isEmpty()) {
			return Collections.emptyMap();
		}
		final Map<String, ConnectionObject> result = new HashMap<>();
		final StringList selects = new StringList();
		selects.add("physicalid");
		selects.add("type");
		selects.add("name");
		selects.add("description");
		selects.add("owner");
		selects.add("attribute[Title]");
		selects.add("attribute[PLMInstance.PLM_ExternalID]");
		selects.add("attribute[PLMInstance.V_Name]");
		// This changes the caller's set, which is the container's own allConnIds.
		allConnIds.remove(null);
		allConnIds.remove("");
		try {
			// One batch call fetches all relationships. A relationship that cannot be converted is
			// logged and skipped, and a MatrixException is logged and returns whatever was
			// collected so far.
			Relationship.getSelectRelationshipData(context, allConnIds.toArray(new String[0]), selects)
					.forEach(relWith -> {
						try {
							result.put(ObjectWithSelect.getRelSelectData(relWith, "physicalid"), ObjectInfoFactory.newConnInfo(context, relWith));
						} catch (UnreachableObjectException e) {
							Logger.error(e.getMessage(), new Object[] {e});
						}
			});
		} catch (MatrixException e) {
			Logger.error(e.toString(), new Object[] {e});
		}
		return result;
	}

}
