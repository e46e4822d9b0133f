/*
 * Resolves the preview format and named library formats through a connector configuration built on
 * a fresh request, and reads extensions from generated file names.
 */
package com.lanvebex.catrgn.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;

import java.io.File;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

/** The predefined and library output formats the engine reads, and the generated file extension rule. */
class ReportServicesTest {

	/**
	 * Relative to the working directory; the first assertion requires it to be the parent of the
	 * connectors directory the configuration reports.
	 */
	private static final File RGN = new File("rgn");

	@Test
	void outputFormatsResolveInTheEngineHome() throws Exception {
		ConnectorConfigurationItf config = ConnectorConfigurationFactory.newInstance(
				RequestNfoFactory.newInstance().createRequest(new Context("rs-user"), null));
		assertEquals(RGN.getCanonicalFile(), new File(config.getConnectorsDirectory()).getParentFile().getCanonicalFile());
		assertTrue(ReportServices.getPreviewOutputFormat(config).isFile());
		assertTrue(ReportServices.getPublicOutputFormat(config, "Report.html").isFile());
		// A name that climbs out of the library with ".." is refused the same way as one that
		// names no file.
		assertThrows(ReportServiceException.class, () -> ReportServices.getPublicOutputFormat(config, "../preview.html"));
		assertThrows(ReportServiceException.class, () -> ReportServices.getPublicOutputFormat(config, "Missing.docx"));
	}

	@Test
	void generatedExtensionLooksInsideZipNames() {
		// The ".zip" suffix is looked through to the extension before it; without it the last
		// extension is returned.
		assertEquals("docx", ReportServices.getGeneratedFileExtension("report.docx.zip"));
		assertEquals("html", ReportServices.getGeneratedFileExtension("report.html"));
	}
}
