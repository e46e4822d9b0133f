/*
 * Lists the JAX-RS resource classes published under the /resources/rgn application path, by
 * overriding the getServices hook of ModelerBase.
 */
package com.lanvebex.catrgn.service;

import com.lanvebex.catrgn.rest.api.OFManagement;
import com.lanvebex.catrgn.rest.api.ReportManagement;
import com.lanvebex.catrgn.rest.api.TemplateManagement;
import com.lanvebex.catrgn.restservice.internal.OTScriptWebServices;
import com.lanvebex.catrgn.service.reports.ReportManagementV0;
import com.lanvebex.catrgn.service.reports.ReportStatusV1;
import com.lanvebex.catrgn.service.templates.TemplateEditorServices;
import com.lanvebex.catrgn.service.templates.TemplateExportV1;
import com.lanvebex.catrgn.service.templates.TemplateImportV1;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

/**
 * 
 * Application Config for CATRGN REST/JSON API calls based on
 * JAXRS/PlatformRestService
 *
 */

@ApplicationPath("/resources/rgn")
public class ApplicationConfig extends ModelerBase
{  
    @Override public Class<?>[] getServices()
    {
      // A fresh array is built on each call; a resource class left out of this list is not
      // registered through it, so adding or removing one here changes the exposed endpoints.
      return new Class[] 
      {
        TemplateManagement.class, 
        OFManagement.class,
        ReportManagement.class,
        ReportStatusV1.class,
        TemplateExportV1.class, 
        TemplateImportV1.class,
        ReportManagementV0.class,        
        TemplateEditorServices.class,
		OTScriptWebServices.class
      };
    }
   
}
