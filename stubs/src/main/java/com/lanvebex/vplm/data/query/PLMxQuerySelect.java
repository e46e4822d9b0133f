// Stand-in for the PLM platform's PLMxQuerySelect.
package com.lanvebex.vplm.data.query;

import com.lanvebex.PLMJCoreData.data.query.PLMQuerySelect;

public class PLMxQuerySelect extends PLMQuerySelect {

	public PLMxQuerySelect(String custo, String modelerPackage, String coreType) {
		super(custo, modelerPackage, coreType);
	}

	public void setVPMType(String vpmType) {
	}

	public void addAttribute(String attribute) {
		attributes.add(attribute);
	}
}
