/*
 * Contract for template objects: details lookup, finding the latest revision by name, create and
 * modify, and reading or saving a template's model bytes.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public interface TemplateDAO {

	Map<String, TemplateDetails> getTemplateDetails(List<String> ids);

	String findLastTemplateRevisionNamed(String name) throws MatrixException;

	String createTemplate(TemplateSpec spec);

	void modifyTemplate(TemplateSpec spec);

	TemplateModel getModel(String templateId);

	void saveModel(String templateId, TemplateModel modelData);
}
