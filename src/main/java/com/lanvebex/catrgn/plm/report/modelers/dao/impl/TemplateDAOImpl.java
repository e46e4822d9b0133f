/*
 * Looks up the latest revision of "Report Model" business objects by name and returns each one's
 * physical id. One query fetches every requested name at once through a '|'-separated matchlist.
 * The results are then grouped in memory per name and ordered with compareRevisions, so the
 * highest major order, then the highest minor order, wins. The single-name lookup delegates to the
 * batch method.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao.impl;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.plm.report.modelers.dao.TemplateDAO;
import com.lanvebex.catrgn.plm.report.modelers.dao.TemplateDetails;
import com.lanvebex.catrgn.plm.report.modelers.dao.TemplateModel;
import com.lanvebex.catrgn.plm.report.modelers.dao.TemplateSpec;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;

public class TemplateDAOImpl implements TemplateDAO {

	/**
	 * Database session used by every query, set once at construction.
	 */
	private Context context;

	public TemplateDAOImpl(Context context) {
		this.context=context;
	}
	/**
	 * Unwraps the Context stored as a property of the request info.
	 */
	public TemplateDAOImpl(RequestNfo context) {
		this(context.getProperty(Context.class));
	}
	
	@Override
	public Map<String, TemplateDetails> getTemplateDetails(List<String> names) {
		return null;
	}

	public Map<String, String> findLastTemplatesRevisionNamed(Collection<String> names) throws MatrixException {
		// An empty input returns an empty map without running any query.
		if (names.isEmpty())
			return Collections.emptyMap();
		// Example: names A and B give "A|B", so the where expression becomes name matchlist 'A|B'
		// '|'.
		String nameList = String.join("|", names);
		// A quote would end the quoted list inside the where expression, so one such name rejects
		// the whole batch.
		if (nameList.indexOf('\'') >= 0)
			throw new MatrixException("Invalid template name in " + nameList);
		// The major and minor orders are selected only for sorting; physicalid is the value
		// returned.
		QueryParams query=QueryParams.getParams()
				.setTypePattern("Report Model")
				.setWhereExpression("name matchlist '"+nameList+"' '|'")
				.setSelectStatements(new String[] { 
       	   			"physicalid",
       	   			"type",
       	   			"name",
       	   			"revision",
       	   			"attribute[Title]",
       	   			"majororder",
       	   			"minororder"
				});
		// Try-with-resources closes the iterator on both success and failure.
		try (QueryIterator qry = query.exec(context)){
			// LinkedHashMap keeps the caller's name order; names without a match are left out, not
			// mapped to null.
			Map<String,String> templates=new LinkedHashMap<>();
			// The results are read into a list once so they can be scanned again for each name.
			List<BusinessObjectWithSelect> models = qry.stream().toList();
			for (String name : names) {
				// The objects of that name are ordered by compareRevisions so the highest major, then highest
				// minor, revision comes first.
				BusinessObjectWithSelect model = models.stream().filter(m -> name.equals(m.getSelectData("name"))).sorted(TemplateDAOImpl::compareRevisions).findFirst().orElse(null);
				// A missing name is logged and skipped, so the map can hold fewer entries than
				// names requested.
				if (model == null) {
					Logger.error("ReportGenerationEnovia.getLastReportModelId did not find template named {}", name);
					continue;
				}
				String type = model.getSelectData("type");
				String templateName = model.getSelectData("name");
				String revision = model.getSelectData("revision");
				String title = model.getSelectData("attribute[Title]");
				Logger.info("ReportGenerationEnovia.getLastReportModelId found last template named {} {} {} {}", type, templateName, revision, title);
				templates.put(name, model.getSelectData("physicalid"));
			}
			return templates;
		}catch(MatrixException e) {
			// Logs at debug level and rethrows the same exception.
			Logger.debug("Failed to findLastTemplatesRevisionNamed {}", names, e);
			throw e;
		}
	}

	@Override
	public String findLastTemplateRevisionNamed(String name) throws MatrixException {
		// Returns null when no template of that name exists.
		return findLastTemplatesRevisionNamed(Collections.singleton(name)).get(name);
	}

	@Override
	public String createTemplate(TemplateSpec details) {
		return null;
	}

	@Override
	public void modifyTemplate(TemplateSpec details) {
	}

	@Override
	public TemplateModel getModel(String fileId) {
		return null;
	}
	@Override
	public void saveModel(String fileId, TemplateModel details) {
	}
	
	// Orders by descending major then descending minor revision order
	static int compareRevisions(BusinessObjectWithSelect model1, BusinessObjectWithSelect model2) {
		// Orders must parse as integers, otherwise NumberFormatException. Example: A has major 2
		// and B has major 1, so majorCmp is 1 and -1 is returned, putting A first.
		int majorCmp=Integer.compare(Integer.parseInt(model1.getSelectData("majororder")), Integer.parseInt(model2.getSelectData("majororder")));
		// On equal majors the minor comparison is negated, so minor 3 sorts before minor 1.
		if (majorCmp==0) return -Integer.compare(Integer.parseInt(model1.getSelectData("minororder")), Integer.parseInt(model2.getSelectData("minororder")));
		else return -majorCmp;
	}


}
