package com.lanvebex.catrgn.engine.report.generation;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.plm.report.modelers.dao.DocumentDetails;
import com.lanvebex.catrgn.plm.report.modelers.dao.FileActiveVersion;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.DocumentDAOImpl;
import com.lanvebex.catrgn.reportNav.services.interfaces.ConfigurationFilterInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.GenerationDataInformation;
import com.lanvebex.catrgn.services.util.misc.MatrixHistoryUtil;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * All Predefined fields for the insertion in the report template
 *
 */
public class ReportPredefinedFields {
	/** Default date pattern if the user's date pattern is not available */
	private static final String OLD_FALLBACK_DATE_TIME_PATTERN = "dd/MM/yyyy hh:mm:ss a";

	/**
	 * Date pattern in GMT
	 */
	private static final String GMT_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm z";

	/**
	 * Gets all predefined fields
	 * @param context Context
	 * @param config ConnectorConfiguation
	 * @param information GenerationDataInformation
	 * @param inputDatas List&lt;InputData&gt;
	 * @param onePassGeneration whether the report is generated in a single pass
	 * @return Map of fields
	 */
	public static Map<String, String> getPredefinedFields(Context context,
															ConnectorConfigurationItf config,
															GenerationDataInformation information,
															List<InputData> inputDatas,
															boolean onePassGeneration)
	{
		// Map that will be filled with the value of the predefined fields
		Map<String, String> toReturn = new HashMap<String, String>();

		// Get report owner
		String owner = information.getOwner();

		// Built once per call so every date field below shares the same user pattern and GMT
		// formatter.
		DateFormats dateFormats = new DateFormats(context);

		String generatedDocument = information.getGeneratedDocumentId();
		// One timestamp stands for "now" in every branch, so generation and post-edition fields
		// never differ by a few milliseconds.
		Date creationDate = new Date(System.currentTimeMillis());
		if(generatedDocument == null )
		{
			// Creation in progress:
			//  -> last generation date = now
			//  -> no last post-edition date
			putDateFields(toReturn, "RgnReportLastGeneration", creationDate, dateFormats);
			// Passing null formats is fine here: a null date never reaches the formatters and both
			// keys get an empty string.
			putDateFields(toReturn, "RgnReportLastPostEdition", null, null);
		}
		else
		{
			// Get the details for this report document
			DocumentDetails details = null;
			try
			{
				// A lookup failure is logged and tolerated; details stays null and the file-based
				// dates below fall back to empty fields.
				details = new DocumentDAOImpl(context).getDocumentDetails(generatedDocument);
			}
			catch (ReportServiceException ignore)
			{
				Logger.warn("Failed to get details for generated document {}", generatedDocument, ignore);
			}

			String rgnName = information.getFileName();
			String rgnExt = information.getFileExtension();
			// Get generated document file and post-edition file
			FileActiveVersion generatedDocumentFile = details == null ? null : details.findFile(rgnName + "." + rgnExt);
			FileActiveVersion generatedPostDocumentFile = details == null ? null : details.findFile(rgnName + ".post");

			if(onePassGeneration)
			{
				// only one pass:
				// -> last generation date = now
				// -> last post-edition date = post-edition file modification date
				putDateFields(toReturn, "RgnReportLastGeneration", creationDate, dateFormats);
				// forceNow is false, so a missing post-edition file gives empty fields rather than
				// a parse attempt.
				putGenericM1DateFields(toReturn, "RgnReportLastPostEdition", generatedPostDocumentFile == null ? null : generatedPostDocumentFile.fileModified, false, dateFormats);
			}
			else if(information.needPostEdition() )
			{
				// two passes:
				// -> last generation date = last generated document modification date (no post-edition file)
				// -> last post-edition date = now
				putGenericM1DateFields(toReturn, "RgnReportLastGeneration", generatedDocumentFile == null ? null : generatedDocumentFile.fileModified, false, dateFormats);
				// In the post-edition pass the generation date comes from the stored document
				// file, not from now.
				putDateFields(toReturn, "RgnReportLastPostEdition", creationDate, dateFormats);
			}
			else
			{
				// Two passes:
				// -> last generation date = now
				// -> no last post-edition date
				putDateFields(toReturn, "RgnReportLastGeneration", creationDate, dateFormats);
				putDateFields(toReturn, "RgnReportLastPostEdition", null, null);
			}
		}

		toReturn.put("RgnReportOwner", getPersonFullName(context, owner));
		// forceNow is true, so a null creation value is still handed to the parser; if parsing
		// throws, the fields end up empty.
		putGenericM1DateFields(toReturn, "RgnReportCreation", information.getCreated(), true, dateFormats);
		toReturn.put("RgnReportTitle", information.getTitle());
		toReturn.put("RgnReportName", information.getName());
		toReturn.put("RgnReportRevision", information.getRevision());
		toReturn.put("RgnTemplateTitle", information.getModelTitle());
		toReturn.put("RgnTemplateName", information.getModelName());
		toReturn.put("RgnTemplateRevision", information.getModelRevision());

		// Get all inputs predefined fields
		for(int j = 0 ; j < inputDatas.size() ; j++)
		{
			InputData currentInputData = inputDatas.get(j);
			// Input fields are numbered from 1, so the first input fills RgnInput1Name,
			// RgnInput1Title and RgnInput1Revision.
			putInputFieldsInformation(context, config, toReturn, currentInputData, j + 1);
		}

		// The producer is whoever runs the generation, which may differ from the report owner
		// above.
		toReturn.put("RgnReportProducer", getPersonFullName(context, context.getUser()));

		// Configuration filter field
		ConfigurationFilterInformation configurationFilterInformation = information.getFilterInformation();
		if (configurationFilterInformation != null)
		{
			putConfigFilterFieldInformation(context, toReturn, configurationFilterInformation);
		}

		return toReturn;
	}

	/**
	 * Gets the formatted name of a {@link Person}
	 * @param context The Context
	 * @param aEmplPerson person name, or null for the context user
	 * @return String
	 */
	public static String getPersonFullName(Context context, String aEmplPerson) {
		String sPerson = aEmplPerson;
		if (sPerson == null) {
			sPerson = context.getUser();
		}

		try {
			String command = "print person $1 select $2 dump";
			// With dump, the command prints only the selected fullname value, without a label.
			return MqlUtil.mqlCommand(context, command, new String[]{sPerson, "fullname"});
		} catch (FrameworkException e) {
			// On failure the raw argument is returned, which is null when the context user was
			// substituted above.
			return aEmplPerson;
		}
	}

	private static void putInputFieldsInformation(Context context, ConnectorConfigurationItf config, Map<String, String> map, InputData data, int inputIndex)
	{
		final String rgnInputNGeneratedName = "RgnInput" + inputIndex + "Name";
		final String rgnInputNMarketingName = "RgnInput" + inputIndex + "Title";
		final String rgnInputNRevision = "RgnInput" + inputIndex + "Revision";

		List<String> idsList = data.getValues();

		// Get the type of the current id
		try {
			String typeName = data.getType(config).getSimpleName();

			// Non-PLM inputs and types whose simple name starts with "rel_" are not queried; only
			// the raw ids are joined into the Title field, and no Name or Revision fields are set.
			if(!data.isPLMData() || typeName.startsWith("rel_"))
			{
				map.put(rgnInputNMarketingName, idsList.stream().collect(Collectors.joining(", ")));
			}
			else
			{
				// Ordered by priority: the title is the first of these selectables that holds a
				// value, ending with the plain name.
				List<String> selectables = Arrays.asList(
						"attribute[Marketing Name]",
						"attribute[PLMEntity.V_Name]",
						"attribute[Title]",
						"attribute[PLMEntity.PLM_ExternalID]",
						"name");

				// A LinkedHashSet drops the duplicate "name" while keeping the first-inserted
				// order.
				Set<String> selectList = new LinkedHashSet<>(Arrays.asList("name", "revision"));
				selectList.addAll(selectables);

				// Get all values for displayName and title
				QueryIterator selectListMO = QueryParams.getParams().
						setIds(StringList.asList(idsList)).
						setSelectStatements(StringList.create(selectList)).
						exec(context);
				// try-with-resources closes the query iterator even if building the joined strings
				// fails.
				try(QueryIterator iter = selectListMO)
				{
					// The three joined lists are built from the same collected rows, so the nth
					// entries of Name, Title and Revision belong to the same object.
					List<BusinessObjectWithSelect> selects = iter.stream().collect(Collectors.toList());
					String markValuesJoined = selects.stream().map(select -> select.getSelectData("name")).collect(Collectors.joining(", "));
					String titleValuesJoined = selects.stream().map(select -> MatrixUtils.getFirstSelectDataValued(select, selectables)).collect(Collectors.joining(", "));
					String revValuesJoined = selects.stream().map(select -> select.getSelectData("revision")).collect(Collectors.joining(", "));
					map.put(rgnInputNGeneratedName, markValuesJoined);
					map.put(rgnInputNRevision, revValuesJoined);
					map.put(rgnInputNMarketingName, titleValuesJoined);
				}
			}
		}
		catch (MatrixException | IRGNConnector.ConnectorException e) {
			Logger.error(e.getMessage(), e);
			// On error only the Title field is set, to the raw ids, so a template still shows
			// something for this input.
			map.put(rgnInputNMarketingName, idsList.stream().collect(Collectors.joining(", ")));
		}
	}

	private static void putConfigFilterFieldInformation(Context context, Map<String, String> map, ConfigurationFilterInformation configurationFilterInformation)
	{
		map.put("RgnConfigurationFilterName",  configurationFilterInformation.getName());
		map.put("RgnConfigurationFilterRevision",  configurationFilterInformation.getRevision());
		map.put("RgnConfigurationFilterTitle",  configurationFilterInformation.getTitle());
		map.put("RgnConfigurationFilterExpression", configurationFilterInformation.getFormattedExpression());
	}

	private static void putDateFields(Map<String, String> map, String fieldKey, Date dateObj, DateFormats dateFormats)
	{
		map.put(fieldKey, dateObj == null ? "" : getFormattedDateTime(dateFormats.legacyDateFormat, dateObj));
		// Every date field comes as a pair: the user-format value under fieldKey and a GMT value
		// under fieldKey + "GMT".
		map.put(fieldKey + "GMT", dateObj == null ? "" : getFormattedDateTime(dateFormats.gmtDateFormat, dateObj));
	}

	private static void putGenericM1DateFields(Map<String, String> map, String fieldKey, String dateValue, boolean forceNow, DateFormats dateFormats)
	{
		try {
			// A missing value yields empty fields unless parsing is forced
			Date dateObj = dateValue == null && !forceNow
					? null
					: MatrixHistoryUtil.parseGenericM1Date(dateValue);
			putDateFields(map, fieldKey, dateObj, dateFormats);
		} catch (ParseException ignore)
		{
			Logger.warn("Failed to parse {} for {}", dateValue, fieldKey, ignore);
			// A value that fails to parse produces empty fields instead of stopping the whole
			// generation.
			putDateFields(map, fieldKey, null, null);
		}
	}
	private static String getFormattedDateTime(DateFormat df, Date obj) {
		return df.format(obj);
	}

	static class DateFormats {
		final DateFormat legacyDateFormat;
		final DateFormat gmtDateFormat;

		DateFormats(Context ctx) {
			this.legacyDateFormat = createDefaultDateFormat(ctx);
			this.gmtDateFormat = createGMTDateFormat();
		}

		static SimpleDateFormat createDefaultDateFormat(Context context) {
			String datePattern = "";
			try {
				Person uP = new Person();
				// Uses the user's export/import date format; a failure is only logged at debug
				// level and the fallback pattern applies.
				datePattern = uP.getExportImportDateFormat(context, context.getUser());
			} catch (MatrixException ignore) {
				Logger.debug("Failed to get default date fromat with Person.getExportImportDateFormat", ignore);
			}

			// If retrieved pattern is empty
			if(datePattern == null || datePattern.isEmpty())
			{
				// Used default hardcoded pattern for date-time
				datePattern = OLD_FALLBACK_DATE_TIME_PATTERN;
			}
			else
			{
				// Remove \n from the date pattern.
				datePattern = datePattern.replaceAll("\\n", "");
			}

			return new SimpleDateFormat(datePattern);
		}

		static SimpleDateFormat createGMTDateFormat() {
			// Calendar with root locale
			final Calendar cGmt = Calendar.getInstance(Locale.ROOT);
			// GMT timezone
			cGmt.setTimeZone(TimeZone.getTimeZone("GMT"));

			SimpleDateFormat formatGMT = new SimpleDateFormat();
			formatGMT.setCalendar(cGmt);
			// The pattern is applied after setCalendar so it is interpreted with the GMT calendar;
			// for example "2024-03-05 14:07 GMT".
			formatGMT.applyPattern(GMT_DATE_TIME_PATTERN);
			return formatGMT;
		}
	}

}
