package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

@Deprecated
public abstract class ObjectWithSelect {

	static String getSelectData(BusinessObjectWithSelect bus, String selectable) throws UnreachableObjectException {
		String result = bus.getSelectData(selectable);
		if ("#DENIED!".equals(result)) {
			throw new UnreachableObjectException(result + "on bus:" + bus.toString());
		}
		return result;
	}

	static StringList getSelectDataList(BusinessObjectWithSelect bus, String selectable)
			throws UnreachableObjectException {
		String selectData = getSelectData(bus, selectable);
		if (selectData.isEmpty())
			return StringList.EMPTY;

		StringList selectList = new StringList();
		int i = 0;
		// values are separated by the BEL character
		for (int j = selectData.indexOf("\u0007", i); j >= 0; j = selectData.indexOf("\u0007", i)) {
			selectList.addElement(selectData.substring(i, j));
			i = j + 1;
		}

		selectList.addElement(i > 0 ? selectData.substring(i) : selectData);
		return selectList;
	}

	static String getRelSelectData(RelationshipWithSelect conn, String selectable) throws UnreachableObjectException {
		String result = conn.getSelectData(selectable);
		if ("#DENIED!".equals(result)) {
			throw new UnreachableObjectException(result + "on conn:" + conn.toString());
		}
		return result;
	}
}
