// Stand-in for the PLM platform's IFLPLMCoreConnection: a functional/logical connection with its
// exposed port and instance and the elements it links.
package com.lanvebex.platform.model.fl;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;

import matrix.util.MatrixException;

public interface IFLPLMCoreConnection {
	INavBus getExposedFLPort() throws MatrixException;

	INavBus getExposedFLInstance() throws MatrixException;

	INavBus getExposingFLPort() throws MatrixException;

	List<INavBus> getConnectedFLObjectsForPorts();
}
