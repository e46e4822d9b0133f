// Stand-in for the SMM server (the syc REST services that the SMM connector and the SEV connector call): one
// in-memory store of RDF statements, loaded at start from the RDF/JSON file named by the setting smm.data, served
// under /smm in the program's container. Each answer is computed from the store:
//   /syc/rest/resource{path}?selector=..  the resource's statements, as subject and as object, whose predicate's
//                                         selector (title, type and the like always) is asked for
//   /syc/rest/preview{path}?pvwTypes=..   the preview resource's layer (syc:format, syc:representation,
//                                         syc:bounds "x0 y0 x1 y1") when its format is asked for
//   /syc/service/globalsettings           the statements of the subject /syc/service/globalsettings, name: value
//   /syc/service/ontology                 the rdfs:subClassOf, rdfs:domain and rdfs:range statements
//   any other path ($sycContext pictures) the resource's syc:pictureData (base64)
// A path with no statements answers 404 with the JSON error body {"code":404,"message":..}.
package com.lanvebex.smm;

import com.lanvebex.catrgn.connector.smm.rdf.SelectorBit;
import com.lanvebex.catrgn.connector.smm.rdf.Statement;
import com.lanvebex.catrgn.connector.smm.rdf.io.RdfJsonReader;
import com.lanvebex.catrgn.connector.smm.rdf.model.RdfModel;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@WebServlet(urlPatterns = "/smm/*", loadOnStartup = 1)
public class SmmServer extends HttpServlet {
	public static final RdfModel STORE = new RdfModel();
	static final String RESOURCE = "/syc/rest/resource", PREVIEW = "/syc/rest/preview", SETTINGS = "/syc/service/globalsettings",
			ONTOLOGY = "/syc/service/ontology";
	static final String SYC = "http://www.3ds.com/vocabularies/syc/", RDFS = "http://www.w3.org/2000/01/rdf-schema#";

	/** Adds the statements of an RDF/JSON text to the store. */
	public static void load(Reader in) throws IOException {
		synchronized (STORE) {
			RdfJsonReader.readStatements(in, new HashMap<>(), STORE);
		}
	}

	@Override
	public void init() throws ServletException {
		String file = System.getProperty("smm.data");
		if (file != null) {
			try (Reader in = Files.newBufferedReader(Path.of(file))) {
				load(in);
			} catch (IOException e) {
				throw new ServletException(e);
			}
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		boolean resource = path.startsWith(RESOURCE + "/"), preview = path.startsWith(PREVIEW + "/");
		boolean service = path.equals(SETTINGS) || path.equals(ONTOLOGY);
		String subject = resource ? path.substring(RESOURCE.length()) : preview ? path.substring(PREVIEW.length()) : path;
		synchronized (STORE) {
			String picture = resource || preview || service ? null : STORE.getSomeObject(path, SYC + "pictureData", null);
			if (!service && (resource || preview ? STORE.getStatements(subject).isEmpty() : picture == null)) {
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
				resp.setContentType("application/json;charset=UTF-8");
				try (JsonGenerator json = Json.createGenerator(resp.getWriter())) {
					json.writeStartObject().write("code", 404).write("message", "no resource " + subject).writeEnd();
				}
			} else if (picture != null) {
				resp.setContentType("application/octet-stream");
				resp.getOutputStream().write(Base64.getDecoder().decode(picture));
			} else {
				resp.setContentType("application/json;charset=UTF-8");
				try (JsonGenerator json = Json.createGenerator(resp.getWriter())) {
					if (resource) {
						statements(json, subject, Arrays.asList(String.valueOf(req.getParameter("selector")).split(",")));
					} else if (preview) {
						preview(json, subject, Arrays.asList(String.valueOf(req.getParameter("pvwTypes")).split(",")));
					} else if (path.equals(SETTINGS)) {
						json.writeStartObject();
						STORE.getStatements(SETTINGS).forEach(s -> json.write(s.predicate, s.object));
						json.writeEnd();
					} else {
						ontology(json);
					}
				}
			}
		}
	}

	static void statements(JsonGenerator json, String subject, List<String> selector) {
		json.writeStartArray();
		for (boolean reverse : new boolean[] { false, true }) {
			for (Statement s : reverse ? STORE.getReverseStatements(subject) : STORE.getStatements(subject)) {
				String bit = SelectorBit.guess(s.predicate, reverse).name;
				if (bit == null || selector.contains(bit)) {
					json.writeStartObject().write("subjectId", s.subject).write("predicate", s.predicate);
					if (s.isResourceObject) {
						json.write("objectId", s.object);
					} else {
						json.write("objectValue", s.object);
						if (s.objectType != null) {
							json.write("objectType", s.objectType);
						}
					}
					json.writeEnd();
				}
			}
		}
		json.writeEnd();
	}

	static void preview(JsonGenerator json, String subject, List<String> types) {
		String format = STORE.getSomeObject(subject, SYC + "format", null);
		String bounds = STORE.getSomeObject(subject, SYC + "bounds", null);
		json.writeStartObject();
		bounds(json, bounds);
		json.writeStartArray("layers");
		if (types.contains(format)) {
			json.writeStartObject().write("format", format).write("representation", STORE.getSomeObject(subject, SYC + "representation", ""));
			bounds(json, bounds);
			json.writeEnd();
		}
		json.writeEnd().writeEnd();
	}

	static void bounds(JsonGenerator json, String bounds) {
		if (bounds != null) {
			json.writeStartArray("bounds");
			Arrays.stream(bounds.trim().split("\\s+")).forEach(b -> json.write(Double.parseDouble(b)));
			json.writeEnd();
		}
	}

	/** Type facts: subclasses, and each property's domains crossed with its ranges (XSD and XMLLiteral ranges are data). */
	static void ontology(JsonGenerator json) {
		Map<String, List<String>> domains = new LinkedHashMap<>(), ranges = new HashMap<>();
		json.writeStartArray();
		for (Statement s : STORE) {
			if (s.predicate.equals(RDFS + "subClassOf")) {
				json.writeStartObject().write("subclass", s.subject).write("range", s.object).writeEnd();
			} else if (s.predicate.equals(RDFS + "domain") || s.predicate.equals(RDFS + "range")) {
				(s.predicate.endsWith("domain") ? domains : ranges).computeIfAbsent(s.subject, p -> new ArrayList<>()).add(s.object);
			}
		}
		domains.forEach((property, classes) -> classes.forEach(domain -> ranges.getOrDefault(property, List.of()).forEach(range -> {
			boolean data = range.startsWith("http://www.w3.org/2001/XMLSchema#") || range.endsWith("-syntax-ns#XMLLiteral");
			json.writeStartObject().write(data ? "dataprop" : "objectprop", property).write("range", domain)
					.write(data ? "rangeType" : "rangeClass", range).writeEnd();
		})));
		json.writeEnd();
	}
}
