// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.MultiValueSelects (select and
// format names).
package com.matrixone.apps.domain;

public interface MultiValueSelects {
	String FORMAT_GENERIC = "generic";
}
