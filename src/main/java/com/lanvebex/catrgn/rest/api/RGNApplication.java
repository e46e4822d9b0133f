/*
 * Declares the JAX-RS application under "/resources/rgn", exposing the template, OF and report
 * management services.
 */
package com.lanvebex.catrgn.rest.api;

import com.lanvebex.platform.restServices.ModelerBase;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/resources/rgn")
public class RGNApplication extends ModelerBase
{
	@Override
	public Class<?>[] getServices()
	{
		Class<?>[] s = { TemplateManagement.class, OFManagement.class, ReportManagement.class };
		return s;
	}
}
