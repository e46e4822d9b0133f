package com.lanvebex.catrgn.rest.api;

import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.rest.api.exception.ServerException;
import com.lanvebex.catrgn.rest.api.exception.UnauthorizedException;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.util.MatrixException;

public class ApiServices {

	public enum License {
		RGD,
		RGR,
		RGE;
	}

	/**
	 * Only a session with a null or empty role is changed, and an existing role is kept. With no
	 * default security context the session is returned unchanged. The "ctx::" prefix is added only
	 * when missing, for example "A.B.C" becomes "ctx::A.B.C".
	 */
	static Context ensureSecurityContext(Context context) throws Exception {
		String role = context.getRole();
		// If user session has no security context, set one if present
		if ((role == null) || role.isEmpty()) {
			String defaultSecurityContext = PersonUtil.getDefaultSecurityContext(context);
			if (defaultSecurityContext != null) {
				if (!defaultSecurityContext.startsWith("ctx::")) {
					defaultSecurityContext = "ctx::" + defaultSecurityContext;
				}
				// An initialized context needs resetRole to switch roles, while a new one takes
				// setRole.
				if (context.isInitialized()) {
					context.resetRole(defaultSecurityContext);
				} else {
					context.setRole(defaultSecurityContext);
				}
			}
		}
		return context;
	}

	/**
	 * Helper class to query MQL Data and return it as Json
	 * 
	 */
	@Deprecated
	static class QueryInfo {

		private static final JsonBuilderFactory JSON_BF = Json.createBuilderFactory(Collections.emptyMap());

		private static final String ID_MATCH_WHERE_CLAUSE = "(physicalid matchlist '%1$s' ',') || (id matchlist '%1$s' ',') ";
		private String command;
		private List<String> args;
		private int selectIndex;

		/**
		 * Constructor for MQL info
		 * 
		 * @param command           base of the MQL command
		 * @param selectIndex       index, starting at 1, of the first argument used
		 *                          as a select
		 * @param argumentJsonNames MQL arguments; those from selectIndex on are
		 *                          also the JSON property names of the results
		 */
		QueryInfo(String command, int selectIndex, String... argumentJsonNames) {
			this.command = command;
			// This list is fixed-size and backed by the argument array. The copy constructor makes
			// a growable list so addWhereClause can insert into it.
			this.args = Arrays.asList(argumentJsonNames);
			this.selectIndex = selectIndex;
		}

		/**
		 * Copy constructor
		 * 
		 * @param src
		 */
		private QueryInfo(QueryInfo src) {
			this.command = src.command;
			this.args = new ArrayList<>(src.args);
			this.selectIndex = src.selectIndex;
		}

		private String getCommand() {
			// The selects run from selectIndex to the last argument. For example, "print type $1"
			// with selectIndex 2 and two arguments gives "print type $1 select $2 dump tcl".
			return buildCommand(this.command, "dump tcl", this.selectIndex, this.args.size());
		}

		/**
		 * Copy of this query with a where clause added
		 * 
		 * @param newWhereClauses clauses to be added : the will be surrounded by
		 *                        parenthesis and and-grouped
		 */
		private QueryInfo addWhereClause(String... newWhereClauses) {
			QueryInfo r = new QueryInfo(this);
			// The clause goes just before the first select argument, so it takes number
			// $selectIndex and every select moves up by one. For example, arguments [T, policy]
			// with selectIndex 2 become [T, clause, policy], with " where $2" appended and
			// selectIndex 3.
			r.args.add(r.selectIndex - 1, Arrays.asList(newWhereClauses).stream().map(x -> "(" + x + ")").collect(Collectors.joining(" && ")));
			r.command += " where $" + r.selectIndex;
			r.selectIndex++;
			return r;
		}

		/**
		 * Build a new QueryInfo from current one by adding a where clause on its ids
		 * (physicalid and id) the clause is managed as a single one but can be many ids
		 * separated by a comma
		 * 
		 * @param ids list of id or PLMId, up to the caller to maintain comma like "id1
		 *            , id2 , id3"
		 * @return a new QueryInfo with the where clause added
		 */
		QueryInfo addWhereIdMatchClause(String... ids) {
			String[] singleArg = ids;
			// Only the first element is wrapped in the id match clause. Any further elements are
			// added as their own clauses, and all are and-grouped.
			singleArg[0] = String.format(ApiServices.QueryInfo.ID_MATCH_WHERE_CLAUSE, singleArg[0]);
			return addWhereClause(singleArg);
		}

		/**
		 * The last select index is the argument count because MQL $n placeholders start at 1. With
		 * no arguments, " select" is not written.
		 */
		private String buildCommand(String baseCommand, String postCommand, int firstSelectIndex, int lastSelectIndex) {
			StringBuilder sb = new StringBuilder();
			sb.append(baseCommand);
			if (lastSelectIndex > 0) {
				sb.append(" select");
			}
			for (int index = firstSelectIndex; index <= lastSelectIndex; index++) {
				sb.append(' ').append('$').append(index);
			}
			sb.append(' ').append(postCommand);
			return sb.toString();
		}

		/**
		 * Process a MQL request and return the result as a JSON array where each object
		 * maps one MQL single line result to the select arguments, used as property
		 * names
		 *
		 * @param context  the session context
		 *
		 * @return the MQL output as JSON array
		 * 
		 * @throws ServerException
		 * 
		 */
		JsonArray processMQLRequest(Context context) throws ServerException {
			try {
				String mqlCommand = getCommand();
				JsonArrayBuilder jallBuilder = JSON_BF.createArrayBuilder();
				TclParser tclParser = new TclParser(MqlUtil.mqlCommand(context, mqlCommand, this.args));
				TclArray tclAll = tclParser.read_array_elements();
				for (int i = 0; i < tclAll.size(); i++) {
					TclArray tclRow = tclAll.getArray(i);
					JsonObjectBuilder jobjBuilder = JSON_BF.createObjectBuilder();
					// temp query behavior is to attach direct result to first parameter
					// so in this case, the index is offset to the second part of the tclRow
					int resultIndexOffset = mqlCommand.startsWith("temp query") ? 3 : 0;
					int maxParamNdx = this.args.size();
					// Each select argument, from position selectIndex - 1 to the end of the list,
					// gives one JSON property named after the argument text.
					for (int j = 0; j <= maxParamNdx - this.selectIndex; j++) {
						String paramName = this.args.get(j + this.selectIndex - 1);

						TclObject to = tclRow.get(j + resultIndexOffset);
						// A multi-valued result becomes a JSON array of strings. A single value,
						// or a one-element array, becomes a plain string.
						if (to.isArray() && to.size() > 1) {
							JsonArrayBuilder jarrBuilder = JSON_BF.createArrayBuilder();
							((TclArray) to).stream().forEach(s -> jarrBuilder.add(s.asString()));
							jobjBuilder.add(paramName, jarrBuilder.build());
						} else {
							jobjBuilder.add(paramName, to.asString());
						}
					}
					jallBuilder.add(jobjBuilder.build());
				}
				return jallBuilder.build();
			} catch (Exception e) {
				// Any failure, including parsing, is reported as a ServerException.
				throw new ServerException(e);
			}
		}

		/**
		 * Helper to :
		 * - process MQL request and 
		 * - collect the results into a JsonObjectBuilder as json objects indexed by 'physicalid' 
		 * and 'id' with properties as columns names and values as strings
		 * - add for every row a 'display' property 
		 * 
		 * @param context
		 * @param jobjBuilder
		 * @throws FrameworkException
		 * @throws IOException
		 */
		void processMQLRequestAndCollectToObject(Context context, JsonObjectBuilder jobjBuilder) throws FrameworkException, IOException {
			final List<String> displayPropertiesNames = Arrays.asList("attribute[Title]","attribute[PLMEntity.V_Name]", "attribute[PLMEntity.PLM_ExternalID]", "name");
			String mqlCommand = getCommand();
			TclParser tclParser = new TclParser(MqlUtil.mqlCommand(context, mqlCommand, this.args));
			TclArray tclAll = tclParser.read_array_elements();
			for (int i = 0; i < tclAll.size(); i++) {
				TclArray tclRow = tclAll.getArray(i);
				JsonObjectBuilder jrowBuilder = JSON_BF.createObjectBuilder();
				// temp query behavior is to attach direct result to first parameter
				// so in this case, the index is offset to the second part of the tclRow
				int resultIndexOffset = mqlCommand.startsWith("temp query") ? 3 : 0;
				
				int maxParamNdx = this.args.size();
				boolean hasDisplay = false;
				for (int j = 0; j <= maxParamNdx - this.selectIndex; j++) {
					String paramName = this.args.get(j + this.selectIndex - 1);
					TclObject to = tclRow.get(j + resultIndexOffset);
					if (to.isArray() && to.size() > 1) {
						JsonArrayBuilder jarrBuilder = JSON_BF.createArrayBuilder();
						((TclArray) to).stream().forEach(s -> jarrBuilder.add(s.asString()));
						jrowBuilder.add(paramName, jarrBuilder.build());
					} else {
						String value = to.asString();
						jrowBuilder.add(paramName, value);
						// the first non-empty display property is kept
						if (!hasDisplay && displayPropertiesNames.indexOf(paramName) >= 0) {
							jrowBuilder.add("display", value);
							hasDisplay = !value.isEmpty();
						}
						
					}
				}
				final JsonObject rowObject = jrowBuilder.build();
				// The selects must include physicalid and id, because getString fails otherwise.
				// The same row object is reachable under both keys.
				jobjBuilder.add(rowObject.getString("physicalid"), rowObject);
				jobjBuilder.add(rowObject.getString("id"), rowObject);
			}
		}
	}

	private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
	private static final String APPLICATION_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	private static final String APPLICATION_XML = "application/xml";
	private static final String APPLICATION_PDF = "application/pdf";
	private static final String APPLICATION_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	private static final String APPLICATION_RTF = "application/rtf";
	private static final String TEXT_HTML = "text/html";

	@Deprecated
	static void checkLicense(Context context, License license) throws UnauthorizedException {
		try {
			switch (license) {
			case RGD:
				LicenseServices.rgdCheck(context);
				break;
			case RGR:
				LicenseServices.rgrCheck(context);
				break;
			case RGE:
				LicenseServices.rgeCheck(context);
				break;
			}
		} catch (LicenseException e) {
			Logger.error(e.toString(), e);
			throw new UnauthorizedException("License is not OK, verify the user's roles");
		}
	}

	/**
	 * For example, "report.pdf.zip" gives "pdf", and "readme" with no dot gives "readme".
	 */
	private static String getExtension(String name) {
		// Trailing .zip extensions are skipped to get the original file extension
		String[] filenameArray = name.split("\\.");
		int ndx = filenameArray.length - 1;
		String ext = filenameArray[ndx];

		while (ext.equalsIgnoreCase("zip") && ndx-- >= 0) {
			ext = filenameArray[ndx];
		}
		return ext;
	}

	static Response downloadFileNamed(Context context, HttpServletResponse response, String objectId, String filePath) {
		try {
			String mimeType = APPLICATION_OCTET_STREAM;
			// Any extension not listed here is served as application/octet-stream.
			switch (getExtension(filePath).toLowerCase()) {
			case "htm":
			case "html":
				mimeType = TEXT_HTML;
				break;

			case "xlsx":
				mimeType = APPLICATION_XLSX;
				break;

			case "xml":
				mimeType = APPLICATION_XML;
				break;

			case "pdf":
				mimeType = APPLICATION_PDF;
				break;

			case "docx":
				mimeType = APPLICATION_DOCX;
				break;

			case "rtf":
				mimeType = APPLICATION_RTF;
				break;
			}
			DomainObject dobj = DomainObject.newInstance(context, objectId);
			// access mask required to check out the file
			if (dobj.checkAccess(context, (short) 3)) {
				// The whole file is buffered in memory before the response is built.
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
					FcsSupport.fcsCheckout(objectId, context, false, "generic", filePath, bos);
					return Response.ok(bos.toByteArray(), mimeType).build();
				}
			} else
				throw new UnauthorizedException("Unauthorized access to checkout the file");

		} catch (UnauthorizedException e) {
			// Failures are turned into error responses rather than thrown, so callers always get a
			// Response back.
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(e.getMessage()).build();
		} catch (Exception e) {
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}

	/**
	 * Unreserve the object if the current user has reserved it
	 * 
	 * @param context
	 * @param objectId
	 * @throws ServerException
	 */
	public static void unreserve(Context context, String objectId) throws ServerException {
		DomainObject dobj = null;
		try {
			dobj = DomainObject.newInstance(context, objectId);
			dobj.open(context);
			String[] busSelects = MQLServices.mqlPrintBusSelects(context, objectId, new String[] { "reserved", "reservedby", "physicalid" });
			// Both conditions are needed, so an object reserved by another user is left reserved.
			boolean reserved = "true".equalsIgnoreCase(busSelects[0]);
			boolean reservedByMe = busSelects[1].equals(context.getUser());
			if (reserved && reservedByMe) {
				dobj.unreserve(context);
			}
		} catch (MatrixException e) {
			Logger.error(e.toString(), e);
			throw new ServerException(e);
		} finally {

			// The object is closed even after a failure. A failure while closing is only logged,
			// so it cannot hide the original exception.
			try {
				if ((dobj != null) && (context != null)) {
					dobj.close(context);
				}
			} catch (MatrixException e) {
				Logger.error(e.toString(), e);
			}
		}
	}
}
