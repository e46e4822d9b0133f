package com.lanvebex.catrgn.rest.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jakarta.ws.rs.core.Response;
import matrix.db.Context;
import matrix.db.KernelStore;

/**
 * The download of a generated document from just behind ReportManagement's licence check
 * (ApiServices.downloadFileNamed): the file checked in on the document comes back with the type its
 * extension names; a file the document does not hold is a server error.
 */
class ReportDownloadTest {

	@Test
	void theGeneratedDocumentIsDownloadedByItsFileName() throws Exception {
		Context context = new Context("download-user");
		// The nanoTime suffix gives each run its own name, so documents left in the static store
		// by earlier tests do not collide with this one.
		KernelStore.Obj document = KernelStore.STORE.create(context, "Document", "DOC-" + System.nanoTime(), "A", "", null, Map.of());
		byte[] html = "<html><body>Quarterly</body></html>".getBytes(StandardCharsets.UTF_8);
		// The file goes straight into the document's files under the format "generic". The
		// download is then asked for it by file name alone.
		document.files.computeIfAbsent("generic", f -> new LinkedHashMap<>()).put("Quarterly.html", html);

		Response response = ApiServices.downloadFileNamed(context, null, document.id, "Quarterly.html");
		assertEquals(200, response.getStatus());
		assertEquals("text/html", response.getMediaType().toString());
		assertArrayEquals(html, (byte[]) response.getEntity());

		// A file name the document does not hold answers 500, not 404.
		assertEquals(500, ApiServices.downloadFileNamed(context, null, document.id, "Yearly.pdf").getStatus());
	}
}
