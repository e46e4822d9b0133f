package com.lanvebex.catrgn.reportUIModeller.gwt.api;

import com.google.gwt.user.client.rpc.RemoteService;
import com.lanvebex.catrgn.report.modeller.api.ModellerApi;

/**
 * The client-side stub for the RPC service.
 */
public interface ModellerService extends ModellerApi, RemoteService {
}
