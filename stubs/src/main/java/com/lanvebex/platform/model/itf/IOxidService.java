// Stand-in for the PLM platform's IOxidService: resolves physical ids to Oxids.
package com.lanvebex.platform.model.itf;

import java.util.List;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IOxidService {
	Oxid getOxidFromPid(Context context, String physicalId) throws CommonWebException, MatrixException;

	List<Oxid> getOxidsFromPids(Context context, List<String> physicalIds) throws CommonWebException, MatrixException;

	List<Oxid> getOxidsFromIds(Context context, List<String> ids) throws CommonWebException, MatrixException;
}
