/*
 * Computes a change fingerprint for a report's inputs as a long sum of modification CRCs for
 * business objects and connections, plus timestamps that named connectors return for their own
 * object ids. getObject saves the sum and the per-connector ids as JSON, and the JSON constructor
 * reads them back. isUpToDate recomputes the sum from the saved ids and compares it with the
 * stored value. The Context and the connector configuration both come from the RequestNfo given at
 * construction.
 */
package com.lanvebex.catrgn.engine.report.generation.util;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.GenerationDataInformation;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

public class CATRgnReportTimestamp {

	private static final String UNI_OBJECTS_KEY = "uniObjects";
	private static final String TIMESTAMP_KEY = "timestamp";

	/**
	 * Stays zero until it is loaded from JSON or computed.
	 */
	private long timestamp = 0;
	/**
	 * Starts as the immutable empty map, and addUniObjectId swaps in a HashMap before the first
	 * insert.
	 */
	private Map<String, Set<String>> uniObjects = Collections.emptyMap();

	private RequestNfo requestNfo;
	private Context context;
	private ConnectorConfigurationItf config;

	public CATRgnReportTimestamp(RequestNfo requestNfo) {
		setRequestInfo(requestNfo);
	}

	public CATRgnReportTimestamp(RequestNfo requestNfo, JsonObject jobj) throws NumberFormatException, MatrixException {
		setRequestInfo(requestNfo);

		// The timestamp is stored as a string, matching getObject, and a non-numeric value throws
		// NumberFormatException.
		if (jobj.containsKey(TIMESTAMP_KEY))
			timestamp = Long.parseLong(jobj.getString(TIMESTAMP_KEY));

		if (jobj.containsKey(UNI_OBJECTS_KEY))
			uniObjects = getUniObjects(jobj);
	}

	public static boolean isUpToDate(RequestNfo requestNfo, Context context, GenerationDataInformation genInfo) throws ReportServiceException {
		try {
			final String reportDataId = genInfo.getReportDataId();

			final JsonObject report = ReportDataServices.getGenerationTimestampSaved(context, reportDataId);
			boolean isUpToDate = false;
			if (report != null && !report.isEmpty()) {
				// Recomputing on an object loaded from the saved JSON reuses the saved connector
				// ids. Any difference, such as 22 saved against 23 now, means the report is stale,
				// and missing saved data also counts as not up to date.
				final CATRgnReportTimestamp timestamp = new CATRgnReportTimestamp(requestNfo, report);
				final long previousTimestamp = timestamp.getTimestamp();

				timestamp.computeTimestamp(genInfo);
				isUpToDate = timestamp.getTimestamp() == previousTimestamp;
			} else {
				Logger.warn("Generation timestamp not found in report data {}", reportDataId);
			}

			return isUpToDate;
		} catch (MatrixException e) {
			throw new ReportServiceException(e);
		}
	}

	/**
	 * Array values keep only their string items, as a set, so duplicates collapse, and non-array
	 * values are skipped.
	 */
	private Map<String, Set<String>> getUniObjects(JsonObject jobj) {
		final Map<String, Set<String>> uniObjects = new HashMap<>();
		jobj.getJsonObject(UNI_OBJECTS_KEY).forEach((key, value) -> {
			if (value instanceof JsonArray jArray) {
				final Set<String> objectIds = new HashSet<>();
				jArray.forEach(item -> {
					if (item instanceof JsonString id)
						objectIds.add(id.getString());
				});
				uniObjects.put(key, objectIds);
			}
		});

		return uniObjects;
	}

	private void setRequestInfo(RequestNfo newRequestInfo) {
		this.requestNfo = newRequestInfo;
		// requestNfo must be assigned before this line, because the context is read from it.
		this.context = requestNfo.getProperty(Context.class);
		this.config = new ConnectorConfigurationFactory().getRGNConfig(requestNfo);
	}

	
	/**
	 * Emits the same keys and the same string form of the timestamp that the JSON constructor
	 * parses, so saving and reloading round-trips.
	 */
	public JsonObject getObject() {
		return Json.createObjectBuilder()
				.add(TIMESTAMP_KEY, String.valueOf(timestamp))
				.add(UNI_OBJECTS_KEY, uniObjectsToJson())
				.build();
	}

	private JsonObject uniObjectsToJson() {
		final JsonObjectBuilder job = Json.createObjectBuilder();
		uniObjects.forEach((key, value) -> {
			final JsonArrayBuilder ja = Json.createArrayBuilder();
			value.forEach(x -> ja.add(x));
			job.add(key, ja.build());
		});
		return job.build();
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	private void setTimestamp(long value) {
		this.timestamp = value;
	}


	/**
	 * Adds the id to the connector's set and creates that set on first use, so a repeated id is
	 * kept once.
	 */
	public void addUniObjectId(String connectorName, String id) throws MatrixException {
		if (uniObjects.isEmpty()) uniObjects = new HashMap<>();
		
		final Set<String> ids = uniObjects.containsKey(connectorName) ? uniObjects.get(connectorName) : new HashSet<>();
		ids.add(id);
		uniObjects.put(connectorName, ids);
	}
	
	public void computeTimestamp(GenerationDataInformation genInfo) throws MatrixException {
		final Set<String> ids = new HashSet<>();
		final Set<String> connIds = new HashSet<>();

		// Only PLM-object parameters count. Those whose type contains ".rel_" are connection ids
		// and the rest are object ids, and the template, the optional configuration and every
		// template used by the model are added afterwards.
		for (int i = 0; i < genInfo.getNumberOfParameters(); ++i) {
			if (genInfo.isPLMObject(i)) {
				final List<String> values = genInfo.getParameterValues(i);
				final String paramType = genInfo.getParameterType(i);

				// relationship parameters are timestamped as connections
				if (paramType.contains(".rel_"))
					connIds.addAll(values);
				else
					ids.addAll(values);
			}
		}

		ids.add(genInfo.getTemplateId());

		final String configId = genInfo.getConfigurationId();
		if (configId != null) ids.add(configId);

		final Set<String> templateIds = RGNUtil.collectAllUsedTemplates(context, genInfo.getModelId());
		ids.addAll(templateIds);

		computeTimestamp(ids, connIds);
	}

	public void computeTimestamp(Set<String> ids, Set<String> connIds) throws MatrixException {
		long crcSum = 0L;

		// Addition order does not change the sum, so HashMap iteration order is irrelevant. A
		// missing connector, or one that throws, is logged and adds nothing while the other
		// connectors still count, and long addition wraps on overflow.
		for (final String connectorName : uniObjects.keySet()) {
			final Set<String> objectIds = uniObjects.get(connectorName);

			try {
				final IRGNConnector connector = config.getConnectorNamed(connectorName);
				if (connector == null) {
					Logger.error("Report compute timestamp connector {} not found",
							connectorName);
				} else {
					crcSum += connector.buildTimestampOfObjects(requestNfo, objectIds);
				}
			} catch (RuntimeException | IRGNConnector.ConnectorException e) {
				Logger.error("Report compute timestamp failed {}", 
						connectorName, e);
			}
		}

		// If a CRC lookup throws, that whole group adds nothing and the sum is still stored.
		// Example: a connector value of 10, object CRCs 3 and 4, and a connection CRC of 5 give
		// 22.
		try {
			for (long crc: RGNUtil.getBusLastModificationCRC(context, ids).values())
				crcSum += crc;
		} catch (Exception e) {
			Logger.error("Computing timestamp, some ids do not exist {}", ids.stream().collect(Collectors.joining(",")), e);
		}
		try {
			for (long crc: RGNUtil.getConnLastModificationCRC(context, connIds).values())
				crcSum += crc;
		} catch (Exception e) {
			Logger.error("Computing timestamp, some ids do not exist {}", connIds.stream().collect(Collectors.joining(",")));
		}

		setTimestamp(crcSum);
	}


}
