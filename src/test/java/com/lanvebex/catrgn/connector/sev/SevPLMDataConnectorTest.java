package com.lanvebex.catrgn.connector.sev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.PLMConnector;
import com.lanvebex.catrgn.connector.smm.SMMConnector;
import com.lanvebex.catrgn.engine.connector.configuration.ConnectorConfiguration;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.i18n.I18nSevUtil;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.otscript.i18nSupport.impl.GwtI18nSupport;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.service.WebContainer;
import com.lanvebex.smm.SmmServer;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A SEV logical reference stored in the kernel stand-in leads, through the SEV connector, to its system experience on the SMM server. */
class SevPLMDataConnectorTest {

    /** The kernel's schema caches are per tenant: this test's types are read under a tenant of its own. */
    @BeforeEach
    void ownTenant() {
        System.setProperty("matrix.tenant", "sev-connector-test");
    }

    @AfterEach
    void noTenant() {
        System.clearProperty("matrix.tenant");
    }

    /**
     * The Dublin Core title predicate and the XSD string datatype, used to build the one triple
     * loaded below.
     */
    static final String TITLE = "http://purl.org/dc/terms/title";
    static final String XSD_STRING = "http://www.w3.org/2001/XMLSchema#string";

    @Test
    void aSevReferenceNavigatesToItsSystemExperience() throws Exception {
        Context context = new Context("creator");
        // Declared with no attributes so the PLM connector lists SEVLogicalReference among its
        // input types.
        KernelStore.STORE.adminProperties.put("type SEVLogicalReference", new HashMap<>(Map.of("attribute", "")));
        KernelStore.Obj xp = KernelStore.STORE.create(context, "SEVLogicalReference", "XP-1", "1", "Design", null, Map.of());
        // The cosimulation's id is built from the object's id, as "/R/<id>-cosim"; the navigation
        // below must reach exactly this id.
        String cosimId = "/R/" + xp.id + "-cosim";
        // the SMM server stand-in with its data file (repository /R, the COSIM type), and this object's cosimulation
        System.setProperty("smm.data", "stubs/smm-data.json");
        try (WebContainer smm = new WebContainer()) {
            // Loads one triple: the cosimulation's title, typed as an XSD string.
            SmmServer.load(new StringReader("[{\"subjectId\":\"" + cosimId + "\",\"predicate\":\"" + TITLE
                    + "\",\"objectValue\":\"Cosimulation of XP-1\",\"objectType\":\"" + XSD_STRING + "\"}]"));
            // Set before the configuration is built, since the SMM connector reads its root URI
            // from it.
            System.setProperty(SMMConnector.RGN_SMM_CONNECTOR_ROOTURI, smm.base + "/smm");

            // The PLM connector owns the SEV type; the SEV connector adds the navigation to it.
            ConnectorConfiguration config = new ConnectorConfiguration(RequestNfoFactory.newInstance().createRequest(context, null), null, null);
            Type sev = config.getTypeNamed(SevPLMDataConnector.TN_PLM_SEV_EXPERIENCE);
            assertTrue(config.getTypeConnector(sev.getName()) instanceof PLMConnector);
            assertTrue(config.getInputTypeNames().contains(sev.getName()));
            Method experience = config.getMethodNamed(sev, "getSystemExperience");
            // The method is defined by the SEV connector even though its type belongs to the PLM
            // connector.
            assertTrue(config.getConnectorDefiningMethod(experience) instanceof SevPLMDataConnector);

            // the input object as the engine builds it, navigated to its cosimulation and read from the SMM server
            UniObject input = (UniObject) ((List<?>) InputData.newData(List.of(xp.id), sev).getProxyObject(config)).get(0);
            UniObject cosim = (UniObject) input.invoke(experience);
            assertEquals(cosimId, cosim.getId());
            assertEquals("SMM.SycType.COSIM", cosim.getType().getName());
            // SMM properties answer a list, even for a single title.
            assertEquals(List.of("Cosimulation of XP-1"), cosim.invoke(config.getMethodNamed(cosim.getType(), "dc:title")));

            // the method's label is one of the SEV strings the template editor's dictionary holds
            String labelKey = I18nUtil.getGwtI18nDictionaryKey(I18nSevUtil.SEV_STRING_RESOURCE, ((I18nString) experience.labelI18n).key);
            // The key joins the SEV string resource and the label's own key; the English entry
            // must read "Experience".
            assertEquals("Experience", GwtI18nSupport.makeJsonI18nDictionary(context, "en").getString(labelKey));
        } finally {
            System.clearProperty(SMMConnector.RGN_SMM_CONNECTOR_ROOTURI);
        }
    }
}
