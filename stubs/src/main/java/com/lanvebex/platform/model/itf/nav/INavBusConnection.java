// Stand-in for the PLM platform's INavBusConnection: a navigable connection with its two ends.
package com.lanvebex.platform.model.itf.nav;

import matrix.util.MatrixException;

public interface INavBusConnection extends INavBus {
	INavBusObject getFrom() throws MatrixException;

	INavBusObject getTo() throws MatrixException;
}
