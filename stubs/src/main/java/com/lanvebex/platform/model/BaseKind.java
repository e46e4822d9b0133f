// Stand-in for the PLM platform's BaseKind: whether an Oxid names a business object or a connection.
package com.lanvebex.platform.model;

public enum BaseKind {
	businessobject, connection
}
