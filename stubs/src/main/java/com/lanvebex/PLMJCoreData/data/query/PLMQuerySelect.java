// Stand-in for the PLM platform's PLMQuerySelect: which entities a navigation step selects.
package com.lanvebex.PLMJCoreData.data.query;

import java.util.ArrayList;
import java.util.List;

public class PLMQuerySelect {
	protected final String custo;
	protected final String modelerPackage;
	protected final String coreType;
	protected final List<String> attributes = new ArrayList<>();

	public PLMQuerySelect(String custo, String modelerPackage, String coreType) {
		this.custo = custo;
		this.modelerPackage = modelerPackage;
		this.coreType = coreType;
	}

	public List<String> getAttributes() {
		return attributes;
	}
}
