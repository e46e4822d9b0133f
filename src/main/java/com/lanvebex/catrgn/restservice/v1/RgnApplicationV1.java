/*
 * Registers the version 1 REST application under a fixed path and lists the resource classes it
 * serves.
 */
package com.lanvebex.catrgn.restservice.v1;

import com.lanvebex.catrgn.restservice.internal.InternalWebService;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/modeler/dsrgn")
public class RgnApplicationV1 extends ModelerBase {

  @Override
  public Class<?>[] getServices() {
    // Only classes listed here are served under this application path.
    return new Class[] { OutputFormatWebService.class, TemplateWebService.class, ReportWebService.class, InternalWebService.class };
  }
}
