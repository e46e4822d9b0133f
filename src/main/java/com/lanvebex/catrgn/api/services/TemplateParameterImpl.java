/*
 * Adapts one TemplateInputInformation to the report template parameter interface, passing name,
 * label, type and cardinality straight through and deriving display text and relationship status
 * from them. Only isPLMObject uses the held request, to ask SchemaServices whether the type
 * exists.
 */
package com.lanvebex.catrgn.api.services;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;

class TemplateParameterImpl implements CATRgnIReportTemplate.TemplateParameter {

	private final RequestNfo req;
	TemplateInputInformation inputInfo;
	
	/** Cached result of the PLM type lookup */
	Boolean isPlm = null;

	public TemplateParameterImpl (TemplateInputInformation inputInfo, RequestNfo req) {
		this.req = req;
		this.inputInfo = inputInfo;
	}
	
	@Override
	public String getName() {
		return inputInfo.getName();
	}

	@Override
	public String getTitle() {
		return inputInfo.getLabel();
	}

	@Override
	public String getDisplay() {
		// Falls back to the parameter name when the label is null or empty.
		return StringUtil.nullOrEmpty(getTitle())? getName(): getTitle();
	}

	@Override
	public String getTypeName() {
		return inputInfo.getTypeQualifiedName();
	}

	@Override
	public String getTypeSimpleName() {
		// Only a leading "rel_" is removed, so "rel_Owner" gives "Owner".
		return inputInfo.getTypeSimpleName().replaceFirst("^rel_", "");
	}

	@Override
	public boolean isRelationship() {
		// True for a qualified name such as "a.rel_Owner"; "rel_Owner" without a dotted prefix
		// does not match.
		return getTypeName().matches("^\\w+\\.rel_.+$");
	}
	

	@Override
	public boolean isPLMObject() {
		try {
			if (isPlm == null ) {
				// After a CacheException isPlm stays null, so the call returns false and the next
				// call retries the lookup.
				isPlm = isRelationship()? 
						SchemaServices.relTypeExists(getTypeSimpleName(), req):
							SchemaServices.busTypeExists(getTypeSimpleName(), req);
			}
			return isPlm;
		} catch (Cache.CacheException e) {
			Logger.error("Failed to get SchemaServices cache", new Object[] {e});
		}
		return false;
	}
	
	@Override
	public int getCardinality() {
		return inputInfo.getCardinality();
	}

}
