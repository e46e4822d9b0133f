package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.api.ReportManagementItf;
import com.lanvebex.catrgn.api.impl.ReportManagement;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

 /** Implements {@link ReportManagementFactoryServices} to get a 
 * new report management factory. 
 */
  public class ReportManagementFactoryServicesImpl implements ReportManagementFactoryServices {


	/** Get a new ReportManagementFactory. Use this factory to get a new
	 * ReportManagementItf. 
	 */
	@Override
	public ReportManagementFactory newReportManagementFactory(){
		// Each factory is stateless and creates a new ReportManagement bound to the request it is
		// given on every call.
		return new ReportManagementFactory() {

			@Override
			public ReportManagementItf newReportManagement(RequestNfo req) throws ReportManagementItf.ReportManagementException {
				return new ReportManagement(req);
			}
		};
	}

}
