package com.lanvebex.catrgn.engine.report.generation.util;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.pervasive.util.XMLReaderUtil;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.TemplateDAOImpl;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.MatrixHistoryUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.MultiValueSelects;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility class
 * @deprecated
 */
@Deprecated
public class RGNUtil	{

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final Pattern PIPE_SPLITTER = MQLServices.PIPE_SPLITTER;							

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String PIPE_CHAR = "|";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_ID			= "objectId";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_NAME			= "reportName";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_TITLE			= "reportTitle";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_DESCR			= "reportDescription";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_MODEL_ID		= "reportModelId";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_MODEL_NAME	= "reportModelName";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_MODEL_TITLE	= "reportModelTitle";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_TEMPLATE_ID	= "reportTemplateId";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_TEMPLATE_NAME	= "reportTemplateName";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_TEMPLATE_TITLE	= "reportTemplateTitle";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String REPORT_NB_INPUTS	= "nbInputs";

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final String CHECKOUT_DIRECTORY	= "checkoutDirectory";

	/**
	 * @deprecated
	 */
	@Deprecated
	private static final String INPUT_BASE			= "input";

	/**
	 * @deprecated
	 */
	@Deprecated
	private static final String ID_BASE				= "OID";

	/**
	 * @deprecated
	 */
	@Deprecated
	private static final String NAME_BASE			= "Name";

	/**
	 * @deprecated
	 */
	@Deprecated
	private static final String TYPE_BASE			= "Type";	

    /**
    * @deprecated
    */
    @Deprecated
	public static String InputId(int index) {
		// Example: index 2 gives "input2OID".
		return INPUT_BASE+index+ID_BASE;
	}

    /**
    * Construct the Value where to store the value for the x input of a Report Generation
    * @deprecated
    */
    @Deprecated
	public static String InputValue(int index) {
		// Example: index 2 gives "input2".
		return INPUT_BASE+index;
	}

    /**
    * Construct the Name where to store the value for the x input of a Report Generation
    * @deprecated
    */
    @Deprecated
	public static String InputName(int index) {
		// Example: index 2 gives "input2Name".
		return INPUT_BASE+index+NAME_BASE;
	}

    /**
    * Construct the Type where to store the value for the x input of a Report Generation
    * @deprecated
    */
    @Deprecated
	public static String InputType(int index) {
		// Example: index 2 gives "input2Type".
		return INPUT_BASE+index+TYPE_BASE;
	}

    /**
    * Create a Request Object from a given Request ID
    * @deprecated
    */
	@Deprecated
    public static RequestNfo createRequestFromContext(Context context, String requestId) throws MatrixException 
    {
		// No second argument is passed, so the request is built from the context and request id
		// alone.
		return RequestNfoFactory.newInstance().createRequest(context, null, requestId);
	}

	public static File checkoutFile(Context context, String busId, String fileName, String fileFormat, String destDir) throws MatrixException
    {
		// File names containing ".." are refused so the checked out file cannot land outside
		// destDir.
		if(fileName.contains(".."))
		{
			throw new MatrixException("A file name cannot contains relative path information");
		}
		
		FcsSupport.fcsCheckout(busId, context, false, fileFormat, fileName, destDir);
		return new File(destDir, fileName);
	}

    /**
    * @deprecated
    */
    @Deprecated
	public static File checkoutFirstFile(Context context, String busId, String destDir) throws MatrixException
    {
		MapList array = DomainObject.newInstance(context, busId).getAllFiles(context);
		if (array != null && array.size() > 0)
		{
			Map<?, ?> fileMap = (Map<?, ?>) array.get(0);
			// Key "1" holds the file name in the map returned by getAllFiles; only the first file
			// is checked out.
			return checkoutFile(context, busId, (String) fileMap.get("1"), (String) fileMap.get("format"), destDir);
		}
		// Null when the object has no files.
		return null;
	}

    /**
    * @deprecated
    */
    @Deprecated
	public static Map<String, StringList> getDocumentFiles(Context context, String busId) throws IRGNConnector.ConnectorException
    {
		// Null or empty id gives an empty immutable map without touching the database.
		if(StringUtil.nullOrEmpty(busId))
		{
			return Collections.emptyMap();
		}
		try 
		{
			CommonDocument docs = new CommonDocument(busId);
			StringList selects = new StringList();
			selects.add("from[Active Version].to.attribute[Title]");
			selects.add("format.file.name");
			selects.add("format.file.format");
			selects.add("from[Active Version].to.id");
			// Each select key maps to a list of values, one entry per version or file.
			return docs.getInfo(context, selects);
		}
		catch (Exception e) 
		{
			throw new IRGNConnector.ConnectorException(e.getMessage(), e);
		}
		
	}

    /**
    * @deprecated
    */
    @Deprecated
	public static void commitFileToObject(Context context, File file, CommonDocument object) throws MatrixException
    {
		// Start a transaction
		ContextUtil.startTransaction(context, true);
		Boolean wasOpen = false;
		try 
		{
			String fileName = file.getName();
			// Access check on the document before anything is opened or versioned; when it fails,
			// the localized exception below is caught by the Throwable handler, which aborts the
			// transaction and rethrows it wrapped.
			if (object.checkAccess(context, (short) 4))
			{
				Map<String, String> currentData = new HashMap<>();
				wasOpen = object.openObject(context);
	
				StringList selects = new StringList();
				selects.add("from[Active Version].to.attribute[Title]");
				selects.add("from[Active Version].to.id");
				Map<?, ?> currentTitle = object.getInfo(context, selects);
	
				StringList titles = (StringList) currentTitle.get("from[Active Version].to.attribute[Title]");
				// A file already present as an active version is revised in place; a new file name
				// creates a new version instead.
				if (titles != null && titles.contains(fileName))
				{
					StringList ids = (StringList) currentTitle.get("from[Active Version].to.id");
					// The lock target is the version whose Title matches the file name, found by
					// index, so this relies on the Title and id selects returning parallel lists
					// in the same order.
					CommonDocument toLock = (CommonDocument) DomainObject.newInstance(context, ids.get(titles.indexOf(fileName)));
					toLock.lock(context);
					object.reviseVersion(context, fileName, fileName, currentData);
				} 
				else 
				{
					object.createVersion(context, "Saved by System Report Generation", fileName, currentData);
				}
				object.closeObject(context, wasOpen);
	
				FcsSupport.fcsCheckin(object.getObjectId(context), context, true, true,
															MultiValueSelects.FORMAT_GENERIC,"", file.getName(), file.getParent());
	
				// Commit the transaction
				ContextUtil.commitTransaction(context);
			}
			else 
			{
				throw new MatrixException(ResourceBundle.getBundle("emxRGNStringResource", context.getLocale()).getString(I18nUtil.STR_CANNOT_CHECKIN_TARGET_DOCUMENT.key));
			}
		}
		catch (Throwable e) 
		{		
			if (object.isOpen()) 
			{
				object.closeObject(context, wasOpen);
			}
			ContextUtil.abortTransaction(context);
			throw new MatrixException(e);
		}
	}
	
    /**
    * @deprecated
    */
    @Deprecated
	static Set<String> collectAllUsedTemplates(Context context, String reportModelId) 
    {
		Set<String> stringSet = new HashSet<>();
		basicCollectUsedTemplates(context, reportModelId, stringSet);
		return stringSet;
	}

	/**
	 * Collect all templates used by a model and all sub models.
	 * A full Depth Search is performed
	 * 
	 * @param context
	 * @param reportModelId the root model node
	 * @param usedTemplates the collected objectIds
	 * 
	 * @deprecated
	 */
    @Deprecated
	private static void basicCollectUsedTemplates(Context context, String reportModelId, Set<String> usedTemplates) 
    {
		// The set doubles as the visited marker, so cycles between models calling each other end
		// here instead of recursing forever; the root id itself is also added, so the result
		// always contains reportModelId.
		if (usedTemplates.contains(reportModelId)) 
		{
			return;
		}
		usedTemplates.add(reportModelId);
		try 
		{
			String xml = MQLServices.mqlPrintBusSelect(context, reportModelId, "attribute[Report Model Data]");
			Map<String, String> localTemplateTypePair = getUsedTemplatesFromXML(context, xml);
			// Only the map values, the last template revisions, are followed; a template without a
			// match in the DAO is not visited.
			for (String id : localTemplateTypePair.values()) 
			{
				basicCollectUsedTemplates(context, id, usedTemplates);
			}
		} 
		catch (MatrixException e) {
			Logger.error(e.toString(), e);
		}
	}

	/**
	 * Collect all templates names used by a given model.	  
	 *
	 * @param context
	 * @param reportModelId
	 *            the ObjectId of the model to search the used templates
	 * @return a {@link Map Map&lt;String, String&gt;} of the last revisions of the templates used by the model
	 * 
	 * @deprecated
	 */
    @Deprecated
	public static Map<String, String> getUsedTemplatesFromId(Context context, String reportModelId) 
    {
		try 
		{
			String xml = MQLServices.mqlPrintBusSelect(context, reportModelId, "attribute[Report Model Data]");
			return getUsedTemplatesFromXML(context, xml);
		} 
		catch (MatrixException e) 
		{
			Logger.error(e.toString(), e);
		}
		// Reached only after a logged failure while reading the model data.
		return Collections.emptyMap();
	}

	/**
	 * Collect all templates names used by a given model.
	 * 
	 * @param reportModelXml
	 *            the XML to parse, containing calls form to the templates
	 * @return a {@link LinkedHashSet&lt;String&gt;}. It only contains the names of the templates called from this Model.
	 * 
	 * @deprecated
	 */
    @Deprecated
	public static Set<String> getUsedTemplateNamesFromXML(String reportModelXml) 
    {
		// Null or empty XML gives an immutable empty set; otherwise the returned set keeps the
		// document order of the calls.
		if (reportModelXml == null || reportModelXml.isEmpty()) 
		{
			return Collections.emptySet();
		}
		final LinkedHashSet<String> usedTemplates = new LinkedHashSet<>();
		try (InputStream xmlStream = new ByteArrayInputStream(reportModelXml.getBytes("UTF-8"))) 
		{
			XMLReader xmlReader = XMLReaderUtil.createXMLReader();
			xmlReader.setContentHandler(new DefaultHandler() 
			{				
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
				{
					if ("CallReportModel".equalsIgnoreCase(qName)) 
					{
						// Every CallReportModel element, compared case-insensitively, adds its
						// name attribute; a missing attribute adds null.
						usedTemplates.add(attributes.getValue("name")); //$NON-NLS-1$
					}
				}
			});
			xmlReader.parse(new InputSource(xmlStream));
		} 
		catch (SAXException | IOException e) 
		{
			// Parse errors are logged and the names found up to the failure are still returned.
			Logger.error(e.getMessage(), e);
		}
		return usedTemplates;
	}

	/**
	 * Collect all templates names into the Model definition and associate it to their last revision
	 * 
	 * @param reportModelXml
	 *            the XML to parse, containing calls form to the templates
	 * @return a 
	 * 		   Pair stored in a {@link Map Map&lt;String, String&gt;}.
	 * @deprecated
	 */
    @Deprecated
	public static Map<String, String> getUsedTemplatesFromXML(Context context, String reportModelXml) 
    {
		return getLastTemplateRevisionsFromNames(context, getUsedTemplateNamesFromXML(reportModelXml));
	}

	/**
	 * Collect all templates names into the Model definition and associate it to their last revision
	 * 
	 * @param templateNames
	 *            the template names to process
	 * @return a 
	 * 		   Pair stored in a {@link Map Map&lt;String, String&gt;}.
	 * 
	 * @deprecated
	 */
    @Deprecated
	public static Map<String, String> getLastTemplateRevisionsFromNames(Context context, Set<String> templateNames) 
    {
		try
		{
			return new TemplateDAOImpl(context).findLastTemplatesRevisionNamed(templateNames);
		}
		catch(MatrixException e)
		{
			Logger.error(e.toString(), e);
		}
		// A DAO failure yields an empty immutable map.
		return Collections.emptyMap();
	}

	/**
	 * Retrieve the last modification time of the Business related to the given ObjectId.
	 * The modification time is returned as a Long value.
	 * 
	 * @param context	A Matrix User context Object
	 * @param ids		The ObjectIds list
	 * 
	 * @return a Map&lt;String, Long&gt; containing as a key the physical id of the object, and as the value, the modification 
	 * 		   {@link Long} value.
	 * @throws MatrixException 
	 */
	public static final Map<String, Long> getBusLastModification(Context context, Set<String> ids) throws MatrixException 
	{
		// Null and empty ids are dropped before the query; duplicates are already removed by the
		// Set.
		StringList objectIds = new StringList(ids.stream().filter(o -> !StringUtil.nullOrEmpty(o)).collect(Collectors.toList()));
		Map<String, Long> lastModMap = new HashMap<>(objectIds.size());
		StringList selects = new StringList();
		selects.add("physicalid");
		selects.add("history");
		selects.add("history.time.generic");

		QueryParams params = QueryParams.getParams().setSelectStatements(selects).setIds(objectIds);
		try (QueryIterator results = params.exec(context)) 
		{
			results.forEach(obj -> 
			{
				String lastModTime = MatrixHistoryUtil.getLastModificationTimeGeneric(obj);
				long lastModLong = 0;
				try 
				{
					// Only the text after the last space of the last modification entry is parsed;
					// a ParseException leaves the value at 0, so 0 means an unreadable date, not
					// the epoch moment of a real change.
					lastModLong = MatrixHistoryUtil.parseGenericM1Date(lastModTime.substring(lastModTime.lastIndexOf(' '))).getTime();
				} 
				catch (ParseException e) 
				{
					Logger.error(e.getMessage(), e);
				}
				// Keys are physical ids read back from the query, which may differ from the ids
				// passed in, so callers must look up by physical id.
				lastModMap.put(obj.getSelectData("physicalid"), lastModLong);
			});
		} 
		catch (MatrixException e) 
		{
			Logger.error(e.toString(), e);
		}
		return lastModMap;
	}

	/**
	 * Retrieve the last modification time of the Business related to the given ObjectId.
	 * The Last modification time is returned as a CRC Long value.
	 * 
	 * @param context	A Matrix User context Object
	 * @param ids		The ObjectIds list
	 * 
	 * @return a Map&lt;String, Long&gt; containing as a key the physical id of the object, and as the value, the modification 
	 * 		   {@link Long} value.
	 * @throws MatrixException 
	 */
	static final Map<String, Long> getBusLastModificationCRC(Context context, Set<String> ids) throws MatrixException 
	{
		StringList objectIds = new StringList(ids.stream().filter(o -> !StringUtil.nullOrEmpty(o)).collect(Collectors.toList()));
		Map<String, Long> lastModMap = new HashMap<>(objectIds.size());
		StringList selects = new StringList();
		selects.add("physicalid");
		selects.add("history");
		selects.add("history.time");

		QueryParams params = QueryParams.getParams().setSelectStatements(selects).setIds(objectIds);
		try (QueryIterator results = params.exec(context)) 
		{
			results.forEach(obj -> 
			{
				// The value is a CRC32 of the last modification time string, useful only to detect
				// a change by comparing against an earlier CRC, not as a timestamp.
				lastModMap.put(obj.getSelectData("physicalid"), StringUtil.strCRC32(MatrixHistoryUtil.getLastModificationTime(obj)));
			});
		} 
		catch (MatrixException e) 
		{
			Logger.error(e.toString(), e);
		}
		return lastModMap;
	}

	/**
	 * Retrieve the last modification time of the RelationShips related to the given ids.
	 * The Last modification time is returned as a Long value.
	 * 
	 * @param context	A Matrix User context Object
	 * @param ids		The relationship ids list
	 * 
	 * @return a Map&lt;String, Long&gt; containing as a key the physical id of the relationship, and as the value, the modification 
	 * 		   {@link Long} value.
	 * @throws MatrixException 
	 */
	public static final Map<String, Long> getConnLastModification(Context context, Set<String> ids) throws MatrixException 
	{
		StringList objectIds = new StringList(ids.stream().filter(o -> !StringUtil.nullOrEmpty(o)).collect(Collectors.toList()));
		Map<String, Long> lastModMap = new HashMap<>(objectIds.size());
		StringList selects = new StringList();
		selects.add("physicalid");
		selects.add("modified.generic");

		RelationshipQueryParams params = RelationshipQueryParams.getParams().setSelectStatements(selects).setIds(objectIds);
		try (RelationshipQueryIterator results = params.exec(context)) 
		{
			results.forEach(obj -> 
			{
				long lastModLong = 0;
				try 
				{
					// Relationships use their modified.generic select directly rather than
					// history; an unparsable date stores 0.
					lastModLong = MatrixHistoryUtil.parseGenericM1Date(obj.getSelectData("modified.generic")).getTime();
				} 
				catch (ParseException e) 
				{
					Logger.error(e.getMessage(), e);
				}
				lastModMap.put(obj.getSelectData("physicalid"), lastModLong);
			});
		} 
		catch (MatrixException e) 
		{
			Logger.error(e.toString(), e);
		}
		return lastModMap;
	}

	/**
	 * Retrieve the last modification time of the RelationShips related to the given ids.
	 * The Last modification time is returned as a Long CRC value.
	 * 
	 * @param context	A Matrix User context Object
	 * @param ids		The relationship ids list
	 * 
	 * @return a Map&lt;String, Long&gt; containing as a key the physical id of the relationship, and as the value, the modification 
	 * 		   {@link Long} value.
	 * @throws MatrixException 
	 */
	static final Map<String, Long> getConnLastModificationCRC(Context context, Set<String> ids) throws MatrixException 
	{
		StringList objectIds = new StringList(ids.stream().filter(o -> !StringUtil.nullOrEmpty(o)).collect(Collectors.toList()));
		Map<String, Long> lastModMap = new HashMap<>(objectIds.size());
		StringList selects = new StringList();
		selects.add("physicalid");
		selects.add("history");
		selects.add("history.time");

		RelationshipQueryParams params = RelationshipQueryParams.getParams().setSelectStatements(selects).setIds(objectIds);
		try (RelationshipQueryIterator results = params.exec(context)) 
		{
			results.forEach(obj -> 
			{
				// Same CRC scheme as the business object variant, built from the relationship
				// history.
				lastModMap.put(obj.getSelectData("physicalid"), StringUtil.strCRC32(MatrixHistoryUtil.getLastModificationTime(obj)));
			});
		} 
		catch (MatrixException e) 
		{
			Logger.error(e.toString(), e);
		}
		return lastModMap;
	}
	
}
