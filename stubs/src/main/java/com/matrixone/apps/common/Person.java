// Stand-in for the PLM server's application framework: com.matrixone.apps.common.Person, a person of the store.
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;

public class Person extends DomainObject {
	public Person() {
		super();
	}

	/** The person's export/import date pattern ("" when none is stored). */
	public String getExportImportDateFormat(matrix.db.Context context, String user) throws matrix.util.MatrixException {
		return com.matrixone.apps.domain.util.PersonUtil.getExportImportDateFormat(context, user);
	}
}
