/*
 * Adds report-generation navigation to the PLM.SEVLogicalReference type. When that type's methods
 * are filled, it registers one navigation method leading to the SMM.SycType.COSIM type, and each
 * call yields an RDF proxy. The connector also names that type as its only default input.
 */
package com.lanvebex.catrgn.connector.sev;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.smm.SMMConnector;
import com.lanvebex.catrgn.connector.smm.SMMI18n;
import com.lanvebex.catrgn.connector.smm.proxy.RdfProxy;
import com.lanvebex.catrgn.connector.smm.util.Lazy;
import com.lanvebex.catrgn.i18n.I18nSevUtil;
import com.lanvebex.catrgn.pervasive.log.SystemReportGenerationLogger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collections;
import java.util.List;

public class SevPLMDataConnector extends SMMConnector {	
	public static final String TN_PLM_SEV_EXPERIENCE = "PLM.SEVLogicalReference";
	@Override
	public void fillMethodsOfType(RequestNfo nfo, Type type) throws IRGNConnector.ConnectorException {
		String name = type.getName();
		SystemReportGenerationLogger.trace("SevPLMDataConnector: Load methods {}", name);
		// It is quite expensive to load the metamodel and the new types to the type structure once 
		// It will be loaded here and passed to the methods as closure.
		final Lazy<TypeStructure> lTypeStructure = Lazy.create(() -> nfo.getProperty(TypeStructure.class));	
		// Only this one type gets an extra method; for any other type nothing is added and the
		// type structure is not needed.
		if (type.getName().equals(TN_PLM_SEV_EXPERIENCE)) {
			Type xpType =  lTypeStructure.get().getTypeNamed("SMM.SycType.COSIM");
			try {
				// Settings are read once here and captured by the lambda, so a cache failure shows
				// up while methods are filled, not on each call.
				final GlobalSettings settings = GLOBAL_SETTINGS.get(nfo);
				// The proxy id joins the repository id and the object id; for example, repository
				// "r1" and object "42" give "r1/42-cosim".
				newMethod(type, "getSystemExperience", I18nSevUtil.STR_EXPERIENCE, null, SMMI18n.NAVIGATION, 0, xpType, PLM_PROXY_CALL, (c,o,m,s)->
						new RdfProxy(c, m.getType(), settings.repositoryId + "/" + o.getId() + "-cosim")
						);
			} catch (Cache.CacheException ee) {
				 throw new IRGNConnector.ConnectorException(ee);
			}
		}
	}
	@Override
	public List<String> getDefaultInputTypes() {
		return Collections.singletonList(TN_PLM_SEV_EXPERIENCE);
	}
}
