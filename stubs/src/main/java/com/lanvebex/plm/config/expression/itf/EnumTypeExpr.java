// Stand-in for the platform configuration expression format.
package com.lanvebex.plm.config.expression.itf;

public enum EnumTypeExpr {
	TypeXML
}
