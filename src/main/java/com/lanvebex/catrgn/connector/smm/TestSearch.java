/*
 * Sends one JSON action request to a fixed server through an SMMConnection whose fields are set
 * directly, then reads the whole response body as UTF-8 text into a StringBuilder.
 */
package com.lanvebex.catrgn.connector.smm;

import com.lanvebex.catrgn.connector.smm.rest.SMMConnection;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class TestSearch {
	public void test(RequestNfo nfo) throws IOException {
		SMMConnection con = new SMMConnection();
		con.is3DSpace = false;
		con.serverUrl = "https://smm-test.example:8443/app";

		String body = "{\"subjectId\":\"/devhost01\",\"actionId\":\"sycaction:com.dassault_systemes.system_cockpit.connector.enovia.search.SearchEnoviaAction\",\"arguments\":{\"s\":\"R*\",\"t\":\"Requirement\"}}";

		// The body is sent as UTF-8 JSON to the action service path, and a JSON response is
		// requested.
		HttpURLConnection con2 = con.smmRequest("syc/service/action",
				"application/json", body.getBytes("UTF-8"), "application/json",
				nfo);

		// HttpURLConnection.getInputStream throws an IOException for error status codes, and this
		// method propagates it.
		StringBuilder sb = new StringBuilder();
		StreamUtil.appendAllFromReader(new InputStreamReader(con2.getInputStream(), StandardCharsets.UTF_8),
				sb);
	}
}
