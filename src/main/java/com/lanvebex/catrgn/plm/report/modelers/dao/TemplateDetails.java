/*
 * Template spec fields plus the template's PLM properties and input types.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import java.util.List;

public class TemplateDetails extends TemplateSpec {

	PlmObject plmObject;

	List<String> inputTypes;

}
