/*
 * Describes a report template and its parameters; each parameter carries type names, a cardinality
 * and flags for relationship or PLM-object parameters. InputParameter extends this parameter view
 * with concrete values.
 */
package com.lanvebex.catrgn.reportNav.services.interfaces;

import jakarta.json.JsonObject;

public interface CATRgnIReportTemplate {

	public String getId();
	public String getName();
	public String getTitle();
	public String getRevision();
	public String getDisplay();
	public String getXml();
	public TemplateParameter[] getParameters();
	
	public static interface TemplateParameter {
		public String getName();
		public String getTitle();
		public String getDisplay();
		public String getTypeName();
		public String getTypeSimpleName();
		public boolean isRelationship();
		public boolean isPLMObject();
		public int getCardinality();
	}

	@Deprecated
	JsonObject toJson();
}
