/*
 * Builds JSON request bodies for a graph expand service and parses JSON replies from index queries
 * into id lists, attribute maps and EnoviaObject instances. The request builders expand only the
 * first root physical id. Each wraps one expand entry (label, root, filter, truncate processor,
 * graph conditions) under "batch.expands", adds an "outputs" object of selected fields, and
 * returns the serialized string. Graph conditions are UQL strings made by createUQL from include
 * and exclude type lists. Most parse methods first pass the reply through CheckIndexErrorResult,
 * so an "error" object becomes an exception, then walk its "results" or "result" array; several
 * split path SR strings on whitespace to pick out physical ids. The class keeps no state beyond
 * its logger, so its static methods can be called in any order.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.report.datamodel.Type;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class DELWKIRGNJSONServices {
	/**
	 * Shared by every method for debug tracing; several methods log whole JSON inputs and replies
	 * at debug level, so enabling debug for this class can produce very large log lines.
	 */
	private static final XLogger _log = XLoggerFactory.getXLogger(DELWKIRGNJSONServices.class);
	/*
	 * BuildJsonExpand
	 * Build JSON Expand response
	 * @param physIds, 
	 * @param iIntMaxLvl, 
	 * @param lstObjectInclude, 
	 * @param lstSelectRelationships 
	 * @param lstObjectExclude, 
	 * @param lstRelationInclude, 
	 * @param iStrFilterValue
	 * @return JSON string
	 */
	public static String BuildJsonExpand(List<String> physIds, int iIntMaxLvl, List<String> lstObjectInclude, List<String> lstSelectRelationships, List<String> lstObjectExclude, List<String> lstRelationInclude, String iStrFilterValue) throws Exception {
		// Delegates to the eight-argument overload with an empty configId, so both overloads
		// produce the same request shape.
		return BuildJsonExpand(physIds, iIntMaxLvl, lstObjectInclude, lstSelectRelationships, lstObjectExclude, lstRelationInclude, iStrFilterValue, "");
	}
	

	/**
	 * Builds the expand entry with createBOExpandObjectNoFilter, so the graph condition is the
	 * fixed PLMEntity taxonomy UQL and only the truncate depth comes from iIntMaxLvl. Only
	 * selectObjects reaches the outputs, as "select_object"; null is passed for the relation side,
	 * so no "select_relation" key is written.
	 */
	public static String BuildJsonObjExpandV2(List<String> physIds, int iIntMaxLvl, List<String> selectObjects, List<String> excludeTypes, String iStrFilterValue, String configId) throws Exception 
	{
		_log.debug("[DELWKIRGNJSONServices::BuildJsonExpand] -->");
		String jsonExpand = null;
		JsonObjectBuilder builder = Json.createObjectBuilder(); 
		JsonObjectBuilder batch = Json.createObjectBuilder(); 
		
		try {
			// An empty physIds list skips building and the method returns null; otherwise only
			// element 0 is expanded and later ids do not appear in the request.
			if(physIds.size() >0) {
				JsonArrayBuilder expandArray = Json.createArrayBuilder();
				// The "expands" array always holds exactly one entry here.
				expandArray.add(createBOExpandObjectNoFilter(physIds.get(0), iIntMaxLvl, configId));
				
				batch.add("expands", expandArray);
				
					
				builder.add("batch", batch);
				// createOutputsObject drops null or empty lists, so an empty selectObjects yields
				// "outputs":{}.
				builder.add("outputs", createOutputsObject(null, selectObjects));
				jsonExpand = builder.build().toString();
			}
		
		} catch(Exception e) {
			_log.debug("[DELWKIRGNJSONServices::BuildJsonObjExpand] Expand Failed");
			// Any failure, including a NullPointerException from a null element in selectObjects,
			// reaches the caller as a plain Exception carrying only the message text, not the
			// original type.
			throw new Exception("[DELWKIRGNJSONServices::BuildJsonObjExpand] "+ e.getMessage());
		}
		return jsonExpand;
		
	}
	/**
	 * Builds an expand request whose graph restricts the relations followed: relationshipTypes
	 * become the includes of a "descending_condition_relation" UQL. The same selectObjects list is
	 * emitted as "select_relation" in outputs and no "select_object" key is written. For example
	 * relationshipTypes ["A","B"] give the condition "(flattenedtaxonomies:A) OR
	 * (flattenedtaxonomies:B)", while an empty or null list leaves "graph" as {}.
	 */
	public static String BuildJsonRelExpand(List<String> physIds, int iIntMaxLvl, List<String> selectObjects, List<String> relationshipTypes, String iStrFilterValue, String configId) throws Exception {
		String jsonExpand = null;
		JsonObjectBuilder builder = Json.createObjectBuilder(); 
		JsonObjectBuilder batch = Json.createObjectBuilder(); 
		
		try {
			if(physIds.size() >0) {
				// Kept empty so createUQL only sees includes and never appends a NOT clause.
				List<String> relationshipExcludes = new ArrayList<>();

				JsonArrayBuilder expandArray = Json.createArrayBuilder();
				// Prefix path and truncate depth for this entry come from fillFilterObject inside
				// createRelExpandObject.
				expandArray.add(createRelExpandObject(physIds.get(0), iIntMaxLvl, configId, relationshipTypes, relationshipExcludes ));
				
				batch.add("expands", expandArray);
				
					
				builder.add("batch", batch);
				builder.add("outputs", createOutputsObject(selectObjects, null));
				jsonExpand = builder.build().toString();
			}
		
		} catch(Exception e) {
			_log.debug("[DELWKIRGNJSONServices::BuildJsonExpand] Expand Failed");
			throw new Exception("[DELWKIRGNJSONServices::BuildJsonExpand] "+ e.getMessage());
		}
		return jsonExpand;
		
	}
	
	/*
	 * BuildJsonExpand
	 * Build JSON Expand response
	 * @param physIds, 
	 * @param iIntMaxLvl, 
	 * @param lstObjectInclude, 
	 * @param lstSelectRelationships 
	 * @param lstObjectExclude, 
	 * @param lstRelationInclude, 
	 * @param iStrFilterValue
	 * @param configId
	 * @return JSON string
	 */
	public static String BuildJsonExpand(List<String> physIds, int iIntMaxLvl, List<String> lstObjectInclude, List<String> lstSelectRelationships, List<String> lstObjectExclude, List<String> lstRelationInclude, String iStrFilterValue, String configId) throws Exception {
		// Builds the full expand request: object includes and excludes drive
		// "descending_condition_object", and relationship includes drive
		// "descending_condition_relation". lstObjectInclude is used twice, as the object type
		// filter and as the "select_object" output list, while lstSelectRelationships becomes
		// "select_relation". Returns null for an empty physIds, and only the first id is expanded.
		String jsonExpand = null;
		JsonObjectBuilder builder = Json.createObjectBuilder(); 
		JsonObjectBuilder batch = Json.createObjectBuilder(); 
		
		try {
			if(physIds.size() >0) {
				// Relationship excludes are always empty here, so a relation condition appears
				// only when lstRelationInclude has entries.
				List<String> relationshipExcludes = new ArrayList<>();

				JsonArrayBuilder expandArray = Json.createArrayBuilder();
				expandArray.add(createExpandObject(physIds.get(0), iIntMaxLvl, configId, lstObjectInclude, lstObjectExclude, lstRelationInclude, relationshipExcludes ));
				
				batch.add("expands", expandArray);
				
					
				builder.add("batch", batch);
				// The arguments are (relations, objects); swapping them would emit each list under
				// the other output key.
				builder.add("outputs", createOutputsObject(lstSelectRelationships, lstObjectInclude));
				jsonExpand = builder.build().toString();
			}
		
		} catch(Exception e) {
			_log.debug("[DELWKIRGNJSONServices::BuildJsonExpand] Expand Failed");
			throw new Exception("[DELWKIRGNJSONServices::BuildJsonExpand] "+ e.getMessage());
		}
		return jsonExpand; 
	}
	
	/**
	 * Assembles one expand entry whose graph carries a relation condition; label, root and
	 * prefix/truncate come out the same as in the object variants. Example: rootId R gives label
	 * "PPRExpandV2Service_R" and root {"physical_id":"R"}.
	 */
	private static JsonObjectBuilder createRelExpandObject(String rootId, int maxDistance, String configId, List<String> includes, List<String> excludes)
	{
		JsonObjectBuilder expandObject = Json.createObjectBuilder();
		expandObject.add("label","PPRExpandV2Service_" + rootId);
		
		JsonObjectBuilder root = Json.createObjectBuilder();
		root.add("physical_id", rootId);
	    expandObject.add("root", root);
	    // fillFilterObject writes both "filter" and "aggregation_processors" onto expandObject,
	    // and it is the only place where maxDistance enters this entry.
	    fillFilterObject(expandObject, rootId, maxDistance, configId);
	    expandObject.add("graph", createRelGraphObject(includes, excludes));
		
		return expandObject;
	}
	
	
	
	
	/**
	 * Returns an empty graph object when both lists are null or empty, so no relation condition is
	 * sent; otherwise the UQL goes under "descending_condition_relation", wrapped as {"uql": ...}.
	 */
	private static JsonObjectBuilder createRelGraphObject(List<String> includes, List<String> excludes)
	{
		JsonObjectBuilder graphObject = Json.createObjectBuilder();
		if((includes != null && !includes.isEmpty()) || (excludes != null && !excludes.isEmpty()))
	    {
			JsonObjectBuilder conditionObjectWrap = Json.createObjectBuilder();
			conditionObjectWrap.add("uql", createUQL(includes, excludes));
			graphObject.add("descending_condition_relation", conditionObjectWrap);
	    }
		return graphObject;
	}
	
	
	
	
	/**
	 * Same shape as createRelExpandObject, but the UQL is placed under
	 * "descending_condition_object" instead of the relation key.
	 */
	private static JsonObjectBuilder createBOExpandObject(String rootId, int maxDistance, String configId, List<String> includes, List<String> excludes)
	{
		JsonObjectBuilder expandObject = Json.createObjectBuilder();
		expandObject.add("label","PPRExpandV2Service_" + rootId);
		
		JsonObjectBuilder root = Json.createObjectBuilder();
		root.add("physical_id", rootId);
	    expandObject.add("root", root);
	    fillFilterObject(expandObject, rootId, maxDistance, configId);
	    expandObject.add("graph", createBOGraphObject(includes, excludes));
		
		return expandObject;
	}
	
	/**
	 * Builds an expand entry without calling fillFilterObject. "filter" stays {"all":1>}, and the
	 * truncate processor gets its own single-root prefix_filter, so maxDistance still limits the
	 * expand. The graph condition is fixed to the PLMEntity taxonomy whatever the caller wants to
	 * include or exclude.
	 */
	private static JsonObjectBuilder createBOExpandObjectNoFilter(String rootId, int maxDistance, String configId )
	{
		JsonObjectBuilder expandObject = Json.createObjectBuilder();
		expandObject.add("label","PPRExpandV2Service_" + rootId);
		
		JsonObjectBuilder root = Json.createObjectBuilder();
		root.add("physical_id", rootId);
	    expandObject.add("root", root);
	    
	    JsonObjectBuilder filterObject = Json.createObjectBuilder();
	    filterObject.add("all", 1);
	    expandObject.add("filter", filterObject);
	    
		JsonArrayBuilder physicalIdPathArray = Json.createArrayBuilder();  
	    physicalIdPathArray.add(rootId);
	    JsonObjectBuilder physicalIdPath = Json.createObjectBuilder();
	    physicalIdPath.add("physical_id_path", physicalIdPathArray);
		
	    JsonArrayBuilder prefixPathArray = Json.createArrayBuilder(); 
	    prefixPathArray.add(physicalIdPath);
	    
	    JsonObjectBuilder prefixFilter = Json.createObjectBuilder();
	    prefixFilter.add("prefix_path", prefixPathArray);
	    
	    JsonObjectBuilder truncateArgObject = Json.createObjectBuilder();
	    // maxDistance is written as given; zero or negative values are not checked here.
	    truncateArgObject.add("max_distance_from_prefix", maxDistance);
	    truncateArgObject.add("prefix_filter", prefixFilter);
	    JsonObjectBuilder trucateObject = Json.createObjectBuilder();
	    trucateObject.add("truncate", truncateArgObject);
	    
	    JsonArrayBuilder aggregationProcArray = Json.createArrayBuilder();  
	    aggregationProcArray.add(trucateObject);
	    expandObject.add("aggregation_processors", aggregationProcArray);
	    
	    JsonObjectBuilder graphObject = Json.createObjectBuilder();
	    JsonObjectBuilder conditionObjectWrap = Json.createObjectBuilder();
	    // Fixed condition: no include or exclude lists reach this entry.
	    String uql = "(flattenedtaxonomies:types/PLMEntity)";
	    conditionObjectWrap.add("uql", uql);
	    graphObject.add("descending_condition_object", conditionObjectWrap);
	    
		expandObject.add("graph", graphObject);
		
		return expandObject;
	}
	
	

	
	/**
	 * Object-side counterpart of createRelGraphObject: the graph stays empty when both lists are
	 * null or empty, and otherwise carries a "descending_condition_object" UQL.
	 */
	private static JsonObjectBuilder createBOGraphObject(List<String> includes, List<String> excludes)
	{
		JsonObjectBuilder graphObject = Json.createObjectBuilder();
		if((includes != null && !includes.isEmpty()) || (excludes != null && !excludes.isEmpty()))
	    {
			JsonObjectBuilder conditionObjectWrap = Json.createObjectBuilder();
			conditionObjectWrap.add("uql", createUQL(includes, excludes));
			graphObject.add("descending_condition_object", conditionObjectWrap);
	    }
		return graphObject;
	}
	
	
	/*
	 * createExpandObject
	 * @return JsonObjectBuilder
	 */
	private static JsonObjectBuilder createExpandObject(String rootId, int maxDistance, String configId, List<String> objectIncludes, List<String> objectExcludes, List<String> relationshipIncludes, List<String> relationshipExcludes )
	{
		// Builds label and root the same way as the other entry builders, then adds the filter,
		// truncate and graph parts in order.
		JsonObjectBuilder expandObject = Json.createObjectBuilder();
		expandObject.add("label","PPRExpandV2Service_" + rootId);
		
		JsonObjectBuilder root = Json.createObjectBuilder();
		root.add("physical_id", rootId);
	    expandObject.add("root", root);
	    
	    JsonObjectBuilder filterObject = Json.createObjectBuilder();
	    filterObject.add("all", 1);
	    expandObject.add("filter", filterObject);
	    fillFilterObject(expandObject, rootId, maxDistance, configId);
	    // The object and relation conditions are independent, so "graph" may hold either key,
	    // both, or neither.
	    expandObject.add("graph", createGraphObject(objectIncludes, objectExcludes, relationshipIncludes, relationshipExcludes));
		
		return expandObject;
	}
	
	/*
	 * createGraphObject
	 * @return JsonObjectBuilder
	 */
	private static JsonObjectBuilder createGraphObject(List<String> objectIncludes, List<String> objectExcludes, List<String> relationshipIncludes, List<String> relationshipExcludes)
	{
		// Combines both condition kinds. Example: objectIncludes ["T"] with all other lists empty
		// gives {"descending_condition_object":{"uql":"(flattenedtaxonomies:T)"}} and no relation
		// key.
		JsonObjectBuilder graphObject = Json.createObjectBuilder();
		if((objectIncludes != null && !objectIncludes.isEmpty()) || (objectExcludes != null && !objectExcludes.isEmpty()))
	    {
			JsonObjectBuilder conditionObjectWrap = Json.createObjectBuilder();
			conditionObjectWrap.add("uql", createUQL(objectIncludes, objectExcludes));
			graphObject.add("descending_condition_object", conditionObjectWrap);
	    }
		if((relationshipIncludes != null && !relationshipIncludes.isEmpty()) || (relationshipExcludes != null && !relationshipExcludes.isEmpty()))
	    {
			JsonObjectBuilder conditionObjectWrap = Json.createObjectBuilder();
			conditionObjectWrap.add("uql", createUQL(relationshipIncludes, relationshipExcludes));
			graphObject.add("descending_condition_relation", conditionObjectWrap);
	    }
		return graphObject;
	}
	
	/*
	 * createOutputsObject
	 * @return JsonObjectBuilder
	 */
	private static JsonObjectBuilder createOutputsObject(List<String> selectRelations, List<String> selectObjects)
	{
		// Each list is emitted only when it is non-null and non-empty, so passing null for one
		// side omits that key entirely; element order is kept in the JSON arrays.
		JsonObjectBuilder outputsObject = Json.createObjectBuilder();
		if((null != selectRelations) && (!selectRelations.isEmpty()))
	    {
			outputsObject.add("select_relation", createJsonArray(selectRelations));
	    }
		
		if((null != selectObjects) && (!selectObjects.isEmpty()))
	    {
			outputsObject.add("select_object", createJsonArray(selectObjects));
	    }
		return outputsObject;
	}
	
	/*
	 * fillFilterObject
	 * fill prefix filter
	 * @return void
	 */
	private static void fillFilterObject(JsonObjectBuilder expandObject, String rootId, int maxDistance, String configId)
	{
		// The path holds just rootId, so the prefix is a one-element physical_id_path.
		JsonArrayBuilder physicalIdPathArray = Json.createArrayBuilder();  
	    physicalIdPathArray.add(rootId);
	    JsonObjectBuilder physicalIdPath = Json.createObjectBuilder();
	    physicalIdPath.add("physical_id_path", physicalIdPathArray);
		
	    JsonArrayBuilder prefixPathArray = Json.createArrayBuilder(); 
	    prefixPathArray.add(physicalIdPath);
	    
	    JsonObjectBuilder prefixFilter = Json.createObjectBuilder();
	    // The prefix filter is built once and the same object is added here and again under
	    // truncate below, so both places get the same single-root prefix path.
	    prefixFilter.add("prefix_path", prefixPathArray);
	    JsonObject prefixFilterObject = prefixFilter.build();
	    JsonObjectBuilder filterObject = Json.createObjectBuilder();
	    filterObject.add("prefix_filter", prefixFilterObject);
	    expandObject.add("filter", filterObject);
	    
	    JsonObjectBuilder truncateArgObject = Json.createObjectBuilder();
	    truncateArgObject.add("max_distance_from_prefix", maxDistance);
	    truncateArgObject.add("prefix_filter", prefixFilterObject);
	    JsonObjectBuilder trucateObject = Json.createObjectBuilder();
	    trucateObject.add("truncate", truncateArgObject);
	    
	    JsonArrayBuilder aggregationProcArray = Json.createArrayBuilder();  
	    aggregationProcArray.add(trucateObject);
	    // The array holds a single truncate entry. Example: rootId R and maxDistance 2 give
	    // [{"truncate":{"max_distance_from_prefix":2,"prefix_filter":{"prefix_path":[{"physical_id_path":["R"]}]}}}].
	    expandObject.add("aggregation_processors", aggregationProcArray);
		
	}
	
	/**
	 * Copies the strings in iteration order; a null element makes JsonArrayBuilder.add throw
	 * NullPointerException, which the Build methods rethrow wrapped.
	 */
	private static JsonArray createJsonArray(Iterable<String> strings)
	{
		JsonArrayBuilder jsonArray = Json.createArrayBuilder();
        for(String value : strings)
            jsonArray.add(value);
        return jsonArray.build();
	}
	
	// Return UQL for graph condition
	private static String createUQL(List<String> includes, List<String> excludes)
	{
		// Starts empty; every caller in this class calls it only when at least one of the two
		// lists has entries.
		String sUQL="";
		if(includes != null && !includes.isEmpty()) {
			 // Each include becomes "(flattenedtaxonomies:X)" and the terms are joined with OR;
			 // ["A","B"] gives "(flattenedtaxonomies:A) OR (flattenedtaxonomies:B)".
			 sUQL = String.join(" OR ", includes.stream().map(item -> "(flattenedtaxonomies:" + item + ")").collect(Collectors.toList()));
		}
		
		if(excludes != null && !excludes.isEmpty()) {
			// With includes present, the OR group is parenthesised and ANDed with the NOT clause;
			// with no includes, the result is only the NOT clause, with a leading space.
			if(!sUQL.isEmpty())
			{
				sUQL = "( " + sUQL + " ) AND ";
			}
			String sExcludedUQL =  String.join(" OR ", excludes.stream().map(item -> "(flattenedtaxonomies:" + item + ")").collect(Collectors.toList()));
			// Example: includes ["A"] and excludes ["C","D"] give "( (flattenedtaxonomies:A) ) AND
			// NOT ( (flattenedtaxonomies:C) OR (flattenedtaxonomies:D) )". There are two spaces
			// before NOT because the AND string ends in a space and this one starts with one.
			sUQL +=  " NOT ( " + sExcludedUQL + " )";
		}
		return sUQL;
	}
	
	/*
	 * GetConnectionID -- Get all the connections physical id from the input JSON
	 * @param iStrJSONResponse
	 * @param iStrToken
	 * @return list of connection PIDs
	 */
	public static List<String> GetConnectionID(String iStrJSONResponse, String iStrToken)	throws Exception
	{
		// Collects the "physicalid" of every element in the outputs array named iStrToken, across
		// all entries of the reply's "result" array, in reply order and keeping duplicates.
		_log.debug("[DELWKIRGNJSONServices::GetConnectionID] --> ");
		
		List<String> lPIDs = new ArrayList<String>();
		
		try 
		{
			// Parse errors and a non-object top level throw from readObject and reach the catch
			// below, which rethrows them with this method's prefix.
			JsonObject jObject = Json.createReader(new StringReader(iStrJSONResponse)).readObject();
			
			// Must run before "result" is read, so an index error reply fails with its error JSON
			// rather than with a missing-array error.
			DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);
			
			// Reads "result" (singular), unlike the "results" read elsewhere; if it is absent,
			// jArray is null and the size call throws, which surfaces as the wrapped Exception.
			JsonArray jArray = jObject.getJsonArray("result");
	    	
		    for(int i=0; i<jArray.size(); i++)
		    {
		    	_log.debug("[DELWKIRGNJSONServices::GetConnectionID] result array != null ");
		    	
		    	// Get the Value	
		    	JsonObject jConnection = null;	
		    	// Entries without an "outputs" object are skipped silently.
		    	JsonObject jOutputObj = jArray.getJsonObject(i).getJsonObject("outputs");
		    	
		    	if(null != jOutputObj)
		    	{
		    		_log.debug("[DELWKIRGNJSONServices::GetConnectionID] outputs object != null ");
		    		
		    		// iStrToken selects which array inside outputs is read; an entry without that
		    		// array contributes nothing.
		    		JsonArray jConnectionTokenArray = jOutputObj.getJsonArray(iStrToken);
		    		
		    		if(null != jConnectionTokenArray)
		    		{
		    			_log.debug("[DELWKIRGNJSONServices::GetConnectionID] Connection != null ");
		    			
		    			for(int j=0; j<jConnectionTokenArray.size(); j++)	
					    {
		    				jConnection = jConnectionTokenArray.getJsonObject(j);

			    			// Each element must hold a string "physicalid"; if it is missing or
			    			// not a string, getString throws and aborts the whole call instead of
			    			// skipping the element.
			    			String sCurrConnectionID = jConnection.getString("physicalid");
			    			lPIDs.add(sCurrConnectionID);
			    			
			    			_log.debug("[DELWKIRGNJSONServices::GetConnectionID] conenction PID: "+ sCurrConnectionID);
					    } 		
		    		}
		    	}
		    }
			
		}
		catch(Exception e) 
		{
			throw new Exception("[DELWKIRGNJSONServices::GetConnectionID] exception: "+  e.getMessage());	
		}
		_log.debug("[DELWKIRGNJSONServices::GetConnectionID] <-- ");
		
		return lPIDs;
	}
	
	/*
	 * BuildMapFromListSR
	 * @param iListPathSR: list of path SRs
	 * @param iStrSourceRole: Source Role PID
	 * @param iStrTargetRole: Target Role PID
	 * @return Map: (source item PID, corresponding list of target item PID)
	 */
	public static Map<String, List<String>> BuildMapFromListSR(List<String> iListPathSR, String iStrSourceRole, String iStrTargetRole) throws Exception
	{
		// Maps one physical id to every id paired with it across the given path SR strings;
		// whether token 0 matches iStrTargetRole decides which of the pair becomes the key.
		_log.debug("[DELWKIRGNJSONServices::BuildMapFromListSR] --> iStrSourceRole " + iStrSourceRole + ", iStrTargetRole " + iStrTargetRole);
		Map<String, List<String>>  rRootChildMap = new HashMap<String, List<String>>();
		
		try
		{
			// Process the map
			for (String sCurrPathSR : iListPathSR) 
			{  
				// Get the sCurrPathSR string Token
		    	String[] sTokens = sCurrPathSR.split("\\s");
		    	// Splitting on single whitespace characters means consecutive spaces yield empty
		    	// tokens, which the 32-length test below ignores.
		    	int iLength = sTokens.length;
		    	
		    	List<String> lTokenPIDs = new ArrayList<String>(2);
		    	String sSourcePID = null;
		    	String sTargetPID = null;
		    	
		    	// Get the Order of PID first
		    	boolean bSourceFirst = true;
		    	// Check if the first token is target role
		    	if((iLength > 0) && (sTokens[0].equalsIgnoreCase(iStrTargetRole)))
		    	{
		    		_log.debug("[DELWKIRGNJSONServices::BuildMapFromListSR] : Target PID is first");
		    		
		    		// Only token 0 is tested, ignoring case, against iStrTargetRole; any other
		    		// first token keeps the source-first order.
		    		bSourceFirst = false;
		    	}

				// Scanning starts at index 1, so token 0 is never taken as a PID even when it is
				// 32 characters long; any later token of exactly 32 characters counts, whatever
				// its content.
				for (int iCntrToken=1; iCntrToken<iLength; iCntrToken++)
				{
					String sCurrTokenValue = sTokens[iCntrToken];
					
					_log.debug("[DELWKIRGNJSONServices::BuildMapFromListSR] : Token: " + sCurrTokenValue);
					
					// Check if the Token current token is PID and length is equal to 32
			    	if(32 == sCurrTokenValue.length())
			    	{
			    		_log.debug("[DELWKIRGNJSONServices::BuildMapFromListSR] : Found PID: " + sCurrTokenValue);
			    		
			    		lTokenPIDs.add(sCurrTokenValue);
			    	}
				}
				
				// Only two or four PID tokens are usable. With two, source is the first and target
				// the second; with four, source is the first and target the third, and the second
				// and fourth are ignored. Any other count leaves both null, and the string adds
				// nothing to the map.
				int iSizeOfArray = lTokenPIDs.size();
				if(iSizeOfArray == 2)
				{
					sSourcePID = lTokenPIDs.get(0);
			    	sTargetPID = lTokenPIDs.get(1);
				}
				else if(iSizeOfArray == 4)
				{
					sSourcePID = lTokenPIDs.get(0);
			    	sTargetPID = lTokenPIDs.get(2);
				}
				
				// If we have found the PIDs 
		    	if((sSourcePID != null) && (sTargetPID != null))
		    	{
		    		String sFirstPID  = null;
		    		String sSecondPID = null;

		    		// Example: tokens [role, P1, P2] where role equals iStrTargetRole give key P2
		    		// with P1 appended to its list; any other first token gives key P1 with P2
		    		// appended.
		    		if(bSourceFirst)
		    		{
		    			sFirstPID  = sSourcePID; // would become the key
		    			sSecondPID = sTargetPID; // would become the value for a given key (is a list of PIDs)
		    		}
		    		else
		    		{
		    			sFirstPID  = sTargetPID; // would become the key
		    			sSecondPID = sSourcePID; // would become the value for a given key (is a list of PIDs)
		    		}
		    		
		    		_log.debug("[DELWKIRGNJSONServices::BuildMapFromListSR] : PIDs: "+ sFirstPID + ", "+ sSecondPID);
		    		
		    		// Value lists keep input order and can hold repeats, since a pair that appears
		    		// twice is appended twice.
		    		List<String> lTargePIDs = new ArrayList<String>();
		    		// Reuse the list already stored for sFirstPID, if any
		    		if(rRootChildMap.containsKey(sFirstPID))
		    		{
		    			// Get the list of PID
		    			lTargePIDs = rRootChildMap.get(sFirstPID);
		    		}
		    		
		    		// Add the second PID to the list target PIDs
		    		lTargePIDs.add(sSecondPID);
		    		
		    		// Now add manually again the value of the key sFirstPID
		    		rRootChildMap.put(sFirstPID,lTargePIDs);
		    	}
			}
		}
		catch(Exception e){
			// A null iListPathSR or a null element throws inside the loop and is rethrown with
			// only its message, discarding the map built so far.
			throw new Exception("BuildMapFromListSR "+e.getMessage());
		}
		_log.debug("[DELWKIRGNJSONServices::BuildMapFromListSR] <-- ");
		return rRootChildMap;
	}
	
	
	
	/*
	 * Get All paired PID which was passed as arguemnt.
	 * @param iStrSourcePID physical id can be in source or target attribute
	 * @param iStrTypeFilter to get only specific type of object
	 * @param iStrJSONResponse returns for BuildJsonExpand() or json reply from search
	 * @return List<String> -- List of scoped PIDs
	 */
	public static List<String> GetScopedPIDsFromJSONResponse(String iStrSourcePID, String iStrTypeFilter, String iStrJSONResponse) throws Exception
	{
		// Returns, for each matching path SR, the id at the opposite end from iStrSourcePID, using
		// the first and last 32-character tokens as the two ends.
		_log.debug("[DELWKIRGNJSONServices::GetScopedPIDsFromJSONResponse] --> input: " + iStrJSONResponse);
		
		List<String> lPairedPIDs = new ArrayList<String>();
	
		try
		{
			// Get All PathSRs from reply
			List<String> lListPathSRs = GetListPathSRsFromJSONReplyV2(iStrJSONResponse, iStrTypeFilter);
			
			// Path SRs come only from "results" entries whose "type" equals iStrTypeFilter,
			// ignoring case; see GetListPathSRsFromJSONReplyV2.
			for (String sCurrPathSR : lListPathSRs) {
		    	
		    	String[] sTokens = sCurrPathSR.split("\\s");
		    	int iLength = sTokens.length;
		    	
		    	List<String> lTokenPIDs = new ArrayList<String>();
		    	String sFirstPID = null;
		    	String sLastPID = null;

				// As in BuildMapFromListSR, token 0 is skipped and every later 32-character token
				// is collected in order.
				for (int iCntrToken=1; iCntrToken<iLength; iCntrToken++)
				{
					String sCurrTokenValue = sTokens[iCntrToken];
					
					_log.debug("[DELWKIRGNJSONServices::GetScopedPIDsFromJSONResponse] : Token: " + sCurrTokenValue);
					
					// Check if the Token current token is PID and length is equal to 32
			    	if(32 == sCurrTokenValue.length())
			    	{
			    		_log.debug("[DELWKIRGNJSONServices::GetScopedPIDsFromJSONResponse] : Found PID: " + sCurrTokenValue);
			    		
			    		lTokenPIDs.add(sCurrTokenValue);
			    	}
				}
				
				// Example: collected PIDs [S, M, T] add T when iStrSourcePID is S and add S when
				// it is T, but add nothing when it is M, because middle ids are never compared. A
				// single collected PID equal to the source adds that same id.
				if(!lTokenPIDs.isEmpty())
				{
					sFirstPID = lTokenPIDs.get(0);
					sLastPID = lTokenPIDs.get(lTokenPIDs.size()-1);
					
					// The first end is checked before the last, so when both ends equal the source
					// only one entry is added.
					if(sFirstPID.equalsIgnoreCase(iStrSourcePID))
			    	{
			    		_log.debug("[DELWKIRGNJSONServices::GetScopedPIDsFromJSONResponse] : PIDs: "+ sFirstPID + ", "+ sLastPID);
			    		
			    		lPairedPIDs.add(sLastPID);
			    	}
		    		else if(sLastPID.equalsIgnoreCase(iStrSourcePID))
		    		{
		    			_log.debug("[DELWKIRGNJSONServices::GetScopedPIDsFromJSONResponse] : PIDs: "+ sLastPID + ", "+ sFirstPID);
		    			
		    			lPairedPIDs.add(sFirstPID);
		    		}
				}	
			}
		}
		catch(Exception e)
		{
			throw new Exception("DELWKIRGNJSONServices::GetScopedPIDsFromJSONResponse " + e.getMessage());
		}
		
		_log.debug("[DELWKIRGNJSONServices::GetScopedPIDsFromJSONResponse] <-- ");
		return lPairedPIDs;
	}
	
	
	/*
	 * Map the role number of each path SR part to its PID
	 */
	public static Map<Integer, String> GetRoleAndPIDPairsFromPathSR (String iStrPathSRAttributeValue) throws Exception
	{
		// Builds a map from role number to PID, one pair per "Sep"-separated part that has the
		// expected token count.
		_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] --> sPathSRAttributeValue "+iStrPathSRAttributeValue);

		Map<Integer, String>  rRolePIDMap = new HashMap<Integer, String>();
		
		try
		{
			// Split the path SR into its "Sep" separated parts
			String[] sPathSRParts = iStrPathSRAttributeValue.split("\\sSep\\s");
			
			// The separator regex needs whitespace on both sides of "Sep", so a "Sep" at the very
			// start or end of the string does not split it.
			Integer iNumOfPIDs = sPathSRParts.length;
			_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] numOfPIDs "+ iNumOfPIDs);
			for(Integer  intPIDCntr = 0; intPIDCntr < iNumOfPIDs; intPIDCntr++)
			{
				String sCurPIDToken = sPathSRParts[intPIDCntr];
				_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] sCurPIDToken "+sCurPIDToken);
				
				String[] sTokens = sCurPIDToken.split("\\s");
				Integer iNumTokens = sTokens.length;
				_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] numTokens "+iNumTokens);
				
				// Only parts with 7 or 8 tokens carry a role and a PID
				if((iNumTokens == 7) || (iNumTokens == 8))
				{
					// Token 0 holds the role; it is read as an integer from its third character
					// onward.
					String sRoleToken = sTokens[0];
					_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] sRoleToken "+sRoleToken);
					
					// To get PID Value
					String sPIDToken  = sTokens[iNumTokens-2];
					_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] sPIDToken "+sPIDToken);
					
					// Now build a Hashmap (RolePID, PID)
					Integer iRoleVal = Integer.parseInt(sRoleToken.substring(2));
					// Example: a 7-token part maps Integer.parseInt(token0.substring(2)) to token
					// 5, and an 8-token part maps it to token 6; a later part with the same role
					// number overwrites the earlier PID.
					_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] numRole "+iRoleVal);
					rRolePIDMap.put(iRoleVal, sPIDToken);
				}
			}

		}
		catch(Exception e)
		{
			// Any exception, such as a role token shorter than two characters or one not numeric
			// after them, is only logged; the map built so far is returned and the remaining parts
			// are dropped silently.
			_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] Exception " + e.getMessage());
		}

		_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] <-- ");
		return rRolePIDMap;
	}
	
	/*
	 * GetConnectionPathSRs -- Get all the connection path SRs from the input JSON
	 */
	public static List<String> GetConnectionPathSRs(String iStrJSONResponse, String iStrToken)	throws Exception
	{
		// Mirrors GetConnectionID, but collects each element's "pathsr" string instead of its
		// physical id.
		_log.debug("[DELWKIRGNJSONServices::GetConnectionPathSRs] --> ");
		
		List<String> lPathSRs = new ArrayList<String>();
		
		try 
		{
			JsonObject jObject = Json.createReader(new StringReader(iStrJSONResponse)).readObject();
			
			// Check for Index Error result
			DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);
			
			// Reads "result" (singular); if it is absent, the size call throws and the error is
			// rethrown wrapped.
			JsonArray jArray = jObject.getJsonArray("result");
		    for(int i=0; i<jArray.size(); i++)
		    {
		    	_log.debug("[DELWKIRGNJSONServices::GetConnectionPathSRs] result array != null ");
		    	
		    	JsonObject jConnection = null;
		    	JsonObject jOutputObj = jArray.getJsonObject(i).getJsonObject("outputs");
		    	
		    	if(null != jOutputObj)
		    	{
		    		_log.debug("[DELWKIRGNJSONServices::GetConnectionPathSRs] outputs object != null ");
		    		
		    		JsonArray jConnctnTokenArray = jOutputObj.getJsonArray(iStrToken);
		    		
		    		if(null != jConnctnTokenArray)
		    		{
		    			_log.debug("[DELWKIRGNJSONServices::GetConnectionPathSRs] Connection != null ");
		    			
		    			for(int i1=0; i1 < jConnctnTokenArray.size(); i1++)	
					    {
		    				jConnection = jConnctnTokenArray.getJsonObject(i1);
		    				// Get the Value
			    			String sCurrConnectionID = jConnection.getString("pathsr");
			    			// Empty pathsr strings are dropped, but a missing "pathsr" key makes
			    			// getString throw and fails the whole call.
			    			if(!sCurrConnectionID.isEmpty())
			    				lPathSRs.add(sCurrConnectionID);
			    			
			    			_log.debug("[DELWKIRGNJSONServices::GetConnectionPathSRs] connection PID: "+ sCurrConnectionID);
					    } 		
		    		}
		    	}
		    	
		    	
		    	
		    }
			
		}
		catch(Exception e) 
		{
			throw new Exception("[DELWKIRGNJSONServices::GetConnectionPathSRs] exception: "+  e.getMessage());	
		}
		_log.debug("[DELWKIRGNJSONServices::GetConnectionPathSRs] <-- ");
		
		return lPathSRs;
	}
	
	/**
	 * Returns the PID sequence of the first "Sep"-separated part whose role and work package both
	 * match, or an empty list when none does.
	 */
	public static List<String> GetPIDPathFromPathSR(String iStrPathSRAttributeValue, String iStrNodeRole, String iStrWorkPackageID) throws Exception
	{
		_log.debug("[DELWKIRGNJSONServices::GetPIDPathFromPathSR] --> sPathSRAttributeValue "+iStrPathSRAttributeValue);

		List<String> rlstPIDs = new ArrayList<String>();
		
		try
		{
			// Split the path SR into its "Sep" separated parts
			String[] sPathSRParts = iStrPathSRAttributeValue.split("\\sSep\\s");
			
			Integer iNumOfPIDs = sPathSRParts.length;
			_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] numOfPIDs "+ iNumOfPIDs);
			for(Integer  intPIDCntr = 0; intPIDCntr < iNumOfPIDs; intPIDCntr++)
			{
				String sCurPIDToken = sPathSRParts[intPIDCntr];
				
				String[] sTokens = sCurPIDToken.split("\\s");
				Integer iNumTokens = sTokens.length;
				_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] numTokens "+iNumTokens);
				
				// Only parts with at least 8 tokens carry a role and a PID path
				if((iNumTokens >= 8))
				{
					String sRoleToken = sTokens[0];
					_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] sRoleToken "+sRoleToken);
					
					// The role is compared as text after the first two characters, ignoring case,
					// unlike GetRoleAndPIDPairsFromPathSR, which parses it as an integer; so a
					// node role "3" does not match a role token whose suffix is "03".
					if(iStrNodeRole.equalsIgnoreCase(sRoleToken.substring(2)))
					{
						// Token 4 must equal iStrWorkPackageID, ignoring case; a part that matches
						// the role but not the work package is passed over and the search
						// continues.
						if(sTokens[4].equalsIgnoreCase(iStrWorkPackageID))
						{
							// Collects tokens from index 6 through the second-to-last: a 10-token
							// part yields tokens 6, 7 and 8, an 8-token part yields token 6 only,
							// and the last token is never included.
							for(Integer  intPIDCntr1 = 6; intPIDCntr1 <= iNumTokens-2; intPIDCntr1++)
							{
								// To get PID Value
								String sPIDToken  = sTokens[intPIDCntr1];
								_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] sPIDToken "+sPIDToken);
								
								rlstPIDs.add(sPIDToken);
							}
							// Stops at the first matching part, so later matching parts add
							// nothing.
							break;
						}
					}
				}
			}

		}
		catch(Exception e)
		{
			// Exceptions are logged and swallowed, so a failure part-way returns whatever was
			// collected, possibly an empty list.
			_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] Exception " + e.getMessage());
		}

		_log.debug("[DELWKIRGNJSONServices::GetRoleAndPIDPairsFromPathSR] <-- ");
		return rlstPIDs;
	}
	
	
	/*
	 *  Returns the path SRs of the results whose type matches the filter
	 */
	public static List<String> GetListPathSRsFromJSONReplyV2(String iStrJSONResponse, String iStrTypeFilter) throws Exception
	{
		
		// Returns the non-empty "pathsr" values of top-level "results" entries whose type matches
		// iStrTypeFilter, in reply order.
		_log.debug("[DELWKIRGNJSONServices::GetListPathSRsFromJSONReplyV2] --> iStrTypeFilter :: "+  iStrTypeFilter + ", iStrJSONResponse :: "+ iStrJSONResponse);
		
		List<String> lPathSRs = new ArrayList<String>();
		
		try 
		{
			JsonObject jObject = Json.createReader(new StringReader(iStrJSONResponse)).readObject();
			// Get Possible Index Error
			DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);
				
			// Unlike GetConnectionPathSRs, this reads the "results" entries directly rather than
			// nested outputs arrays; an absent "results" makes the size call throw.
			JsonArray jArray = jObject.getJsonArray("results");
			
		    for(int i=0; i<jArray.size(); i++)
		    {
		    	// Get the Value		
		    	JsonObject jConnection = jArray.getJsonObject(i); 
		    	
		    	// getString with a default does not throw for a missing or non-string value; the
		    	// default takes its place.
		    	String sCurrentType = jConnection.getString("type", "");   	
		    	_log.debug("[DELWKIRGNJSONServices::GetListPathSRsFromJSONReply] : Current sType: " + sCurrentType);
		    	
				// The comparison ignores case, so the filter "Foo" matches the type "foo".
				if(sCurrentType.equalsIgnoreCase(iStrTypeFilter))
				{	
					String sCurrPathSR = jConnection.getString("pathsr", "");
					
					// Entries of the right type but without a pathsr are skipped rather than
					// failing the call.
					if(!sCurrPathSR.isEmpty())
			    	{
						_log.debug("[DELWKIRGNJSONServices::GetListPathSRsFromJSONReply] : Found pathSR: " + sCurrPathSR);
						
			    		lPathSRs.add(sCurrPathSR);
			    	}
				}
		    }
			
		}
		catch(Exception e) 
		{
			throw new Exception("DELWKIRGNJSONServices::GetListPathSRsFromJSONReply " + e.getMessage());	
		}
		
		_log.debug("[DELWKIRGNJSONServices::GetListPathSRsFromJSONReplyV2] <--");
		
		return lPathSRs;
	}
	
	
	/*
	 * Map every key of each result (filtered by type) to its values
	 */
	public static List<Map<String, List<String>>> GetListOfAttributeValuesMapFromJSONResponseV2(String iStrJSONResponse, List<String> lstTypeFilter) throws Exception 
	{
		// Turns each kept "results" entry into a map from field name to a list of its values.
		_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeValuesMapFromJSONResponseV2] --> sJSONResponse "+iStrJSONResponse);
	
		List<Map<String, List<String>>> rlistOfAttrValsMap = new ArrayList<Map<String, List<String>>>();
		
		try
		{
			JsonObject jObject = Json.createReader(new StringReader(iStrJSONResponse)).readObject();
			
			DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);
			
			JsonArray jArray = jObject.getJsonArray("results");
			
			// A missing "results" array yields an empty list rather than an exception, unlike most
			// readers here.
			if(null != jArray){
				
				int iResultSize = jArray.size();
				for(int i = 0; i < iResultSize; i++)
				{
					JsonObject jCachedAttrObj = jArray.getJsonObject(i);
					
					
					Map<String, List<String>> attrsNVals = new HashMap<String,List<String>>();
					
					String sCurrType = jCachedAttrObj.getString("type", "");
					
					// An empty lstTypeFilter accepts every entry; otherwise "type" must match an
					// element exactly, with case, unlike the case-insensitive check in
					// GetListPathSRsFromJSONReplyV2. A null filter list throws and fails the call.
					if(lstTypeFilter.isEmpty() || lstTypeFilter.contains(sCurrType))
					{
						// Every key of the entry is read, including "type" itself, so the map
						// holds it too.
						Set<String> setAttrs = jCachedAttrObj.keySet();
						
						Iterator<String> iter = setAttrs.iterator();
						while(iter.hasNext())
						{
							String sCurrAttrName = iter.next();
							// getString throws ClassCastException for any non-string value, such
							// as a number, array or nested object, which aborts the whole call; so
							// every field of a kept entry must be a string.
							String sCurrValue = jCachedAttrObj.getString(sCurrAttrName);
							
							_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeValuesMapFromJSONResponseV2] sCurrAttrName - "+sCurrAttrName);
							_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeValuesMapFromJSONResponseV2] sCurrValue - "+sCurrValue);
							
							// Because attrsNVals is new for each entry and keySet holds no
							// duplicates, each list here ends up with a single value.
							List<String> aCurreAttributeVal = attrsNVals.get(sCurrAttrName);
							if(aCurreAttributeVal != null)
							{
								aCurreAttributeVal.add(sCurrValue);
								attrsNVals.put(sCurrAttrName, aCurreAttributeVal);
							}
							else
							{
								List<String> lstValue = new ArrayList<String>();
								lstValue.add(sCurrValue);
								attrsNVals.put(sCurrAttrName, lstValue);
							}
							
						}
						
						// One map per kept entry, in result order.
						rlistOfAttrValsMap.add(attrsNVals);
					}
				}
				
			}
		}			
		catch(Exception e) 
		{
			throw new Exception("[DELWKIRGNJSONServices::GetListOfAttributeValuesMapFromJSONResponseV2] Exception Message -" + e.getMessage());	
		}
		
		_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeValuesMapFromJSONResponseV2] <--");
		
		return rlistOfAttrValsMap;
	}
	
	
	public static List<String> GetListOFAttributesFromJSONResponse(String iStrJSONResponse, String isAttributeName) throws Exception 
	{
		// Collects the "value" of every attribute named isAttributeName across all results.
		_log.debug("[DELWKIRGNJSONServices::GetListOFAttributesFromJSONResponse] -->  ");
		
		String sInput = "sJSONResponse "+iStrJSONResponse +", isAttributeName "+ isAttributeName;
		_log.debug("[DELWKIRGNJSONServices::GetListOFAttributesFromJSONResponse] sInput "+sInput);
	
		List<String> rlistOfAttrVals = new ArrayList<String>();
		
		try
		{
			JsonObject jObject = Json.createReader(new StringReader(iStrJSONResponse)).readObject();
			
			DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);
			
			JsonArray jArray = jObject.getJsonArray("results");
			
			for(int i = 0; i < jArray.size(); i++)
			{
				JsonArray jCachedAttrKey = null;
				JsonObject jCachedAttrObj = jArray.getJsonObject(i);
				
				// Each result may carry an "attributes" array of {name, value} objects; results
				// without it contribute nothing.
				jCachedAttrKey = jCachedAttrObj.getJsonArray("attributes");
				if(null != jCachedAttrKey)
				{
					for(int iAttrCntr = 0; iAttrCntr < jCachedAttrKey.size(); iAttrCntr++)
					{
						JsonObject jAttrObj = jCachedAttrKey.getJsonObject(iAttrCntr);
						
						if(null != jAttrObj)
						{
							// "name" must be a string; a missing name throws and aborts the call.
							String sCurrAttrName = jAttrObj.getString("name");
							
							_log.debug("[DELWKIRGNJSONServices::GetListOFAttributesFromJSONResponse] sCurrAttrName - "+sCurrAttrName);
							
							// Names match ignoring case, and every match is added, so one result
							// can contribute several values; the list follows result order, then
							// attribute order. "value" is read only on a match and must then be a
							// string.
							if(sCurrAttrName.equalsIgnoreCase(isAttributeName))
							{	
								String sCurrValue = jAttrObj.getString("value");
							
								_log.debug("[DELWKIRGNJSONServices::GetListOFAttributesFromJSONResponse] sCurrValue - "+sCurrValue);
								rlistOfAttrVals.add(sCurrValue);
							}
						}
					}
				}
			}
		}			
		catch(Exception e) 
		{
			throw new Exception("[DELWKIRGNJSONServices::GetListOFAttributesFromJSONResponse] Exception Message -" + e.getMessage());	
		}
		
		_log.debug("[DELWKIRGNJSONServices::GetListOFAttributesFromJSONResponse] <--");
		
		return rlistOfAttrVals;
	}
	
	/**
	 * Reads one string field of one top-level object, returning the literal "ValueNotFound" when
	 * either cannot be found.
	 */
	public static String GetChildAttributeValueFromJSON(String isJSON, String isParentObjName, String isChildAttrName)
			throws Exception {
		_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] -->");
		String sInput = "isJSON "+ isJSON +", isParentObjName "+ isParentObjName +", isChildAttrName "+ isChildAttrName;
		_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] sInput "+sInput);
		// Sentinel returned whenever the parent object or a string child is not found, so callers
		// must compare against this exact literal.
		String sRetVal = "ValueNotFound";
		
		try {
			// Read Entire JSON
			JsonReader jsonReader = Json.createReader(new StringReader(isJSON));
			if (null != jsonReader) {
				_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] jsonReader not null");
				// Get the Main Object
				JsonObject jMainObj = jsonReader.readObject();
				if (null != jMainObj) {
					_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] jMainObj not null");
					// Get the parent Object
					JsonObject jSubObj = jMainObj.getJsonObject(isParentObjName);
					// A missing parent leaves the sentinel; a parent that is not an object throws
					// ClassCastException, which is caught below and also leaves the sentinel.
					if (null != jSubObj) {

						_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] jMainObj not null");
						
						// For any child name other than "Value" (ignoring case), getString is
						// called directly: a missing key throws NullPointerException and a
						// non-string value throws ClassCastException, and both are caught below,
						// so the sentinel is returned.
						if(!isChildAttrName.equalsIgnoreCase("Value"))
						{
							// Get the Attribute Details
							sRetVal = jSubObj.getString(isChildAttrName);
						}
						else
						{
							// For "Value", the key and the STRING type are checked first, so a
							// null, numeric or object value leaves the sentinel without throwing;
							// the lookup uses the caller's casing, so "value" looks up the key
							// "value".
							if(jSubObj.containsKey(isChildAttrName))
							{
								_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] contains key "+ isChildAttrName);
								JsonValue jCurrentAttrsObj = jSubObj.get(isChildAttrName);
								
								if(null != jCurrentAttrsObj)
								{
									JsonValue.ValueType jValueType = jCurrentAttrsObj.getValueType();
									if(JsonValue.ValueType.STRING == jValueType)
									{
										// Get the Attribute Details
										sRetVal = jSubObj.getString(isChildAttrName);
									}
								}
							}
						}
						
						_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] sRetVal - "+sRetVal);
					}
				}
			}
		} 
		catch (ClassCastException e)
		{
			_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] caught ClassCastException - "+ e.getMessage());
		}
		catch (NullPointerException e)
		{
			// A null isJSON also lands here, because the StringReader constructor throws
			// NullPointerException, so it yields the sentinel rather than an error.
			_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] caught NullPointerException - "+ e.getMessage());
		}
		catch (Exception e) {
			// Other failures, such as a parse error from readObject, are rethrown wrapped, so
			// malformed JSON does not return the sentinel.
			_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] caught other ecxeption - "+ e.getMessage());
			throw new Exception("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] Exception Message -" + e.getMessage());
		}

		_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] <--");
		return sRetVal;
	}
	
	
	
	
	
	/**
	 * Will get attribute Name from JSON and return a List<Name, Value>
	 */
	public static List<Map<String, String>> GetAttributesFromJSONResponse(String iStrJSONResponse) throws Exception
	{
		// Builds one name-to-value map per result that has an "attributes" array, leaving out
		// "did".
		List<Map<String, String>> lmAttrsNVals = new ArrayList<Map<String, String>>();
		try {
			JsonObject jObject = Json.createReader(new StringReader(
					iStrJSONResponse)).readObject();

				DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);

				// An absent "results" makes the size call throw, and the error is rethrown
				// wrapped.
				JsonArray jArray = jObject.getJsonArray("results");
			    for(int i=0; i<jArray.size(); i++) 
			    {
					Map<String,String> attrsNVals = new HashMap<String,String>();
					JsonObject jConnection = jArray.getJsonObject(i);
	
				    if(null != jConnection)
				    {
				    	// Results without an "attributes" array add no map, so the returned list
				    	// can be shorter than "results" and its indexes need not line up with
				    	// them.
				    	JsonArray jCachedAttrKey = jConnection.getJsonArray("attributes");
				    	if(null != jCachedAttrKey)
				    	{
				    		for(int iAttrCntr = 0; iAttrCntr < jCachedAttrKey.size(); iAttrCntr++)
				    		{
								JsonObject jAttrObj = jCachedAttrKey.getJsonObject(iAttrCntr);
								// "name" must be present as a string; a missing one aborts the
								// whole call.
								String sCurrAttrName = jAttrObj.getString("name");
								
								// Skip Did Attribute
								if(sCurrAttrName.equalsIgnoreCase("did"))
									continue;
								
								// Entries named "did", matched ignoring case, are skipped before
								// "value" is read, so they may lack a value; every other entry
								// must have a string value.
								String sCurrValue = jAttrObj.getString("value");
								
								if(null != sCurrAttrName && !sCurrAttrName.isEmpty())
								{
									_log.debug("[GetAttributesFromJSONResponse] sCurrAttrName/sCurrValue : " + sCurrAttrName+ " / " +sCurrValue);
									// A repeated name overwrites the earlier value in the same
									// map; empty names are not stored.
									attrsNVals.put(sCurrAttrName, sCurrValue);
								}
				    		}
				    		
							// A result whose attributes array is empty still adds an empty map.
							lmAttrsNVals.add(attrsNVals);
				    	}
				    }
				}
		} catch(Exception e) {
			throw new Exception("[DELWKIRGNJSONServices::GetAttributesFromJSONResponse] " + e.getMessage());	
		}

		return lmAttrsNVals;
	}

	

	
	/**
	 * Returns the "results" array as it is, or null when the key is absent; a non-array "results"
	 * throws ClassCastException, which is rethrown wrapped in the same way as an error reply.
	 */
	public static JsonArray GetJSONResultsArray(String iStrJSONResponse) throws Exception {
		JsonArray rJsonArray = null;
		try {
			JsonObject jObject = Json.createReader(
													new StringReader(iStrJSONResponse)
												).readObject();
			DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);
			rJsonArray = jObject.getJsonArray("results");
		} catch (Exception e) {
			throw new Exception("[DELWKIRGNJSONServices::GetJSONResultsArray] " + e.getMessage());
		}
		return rJsonArray;
	}

	
		
	/**
	 * Checks "status" instead of calling CheckIndexErrorResult, then copies seven fixed string
	 * fields of each "AlternateItemInfo" entry into a map.
	 */
	public static List<Map<String, String>> GetListOfAttributeNameValuesFromJSONResponse(String iStrJSONResponse) throws Exception {
		
		_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeNameValuesFromJSONResponse] --> sJSONResponse "+iStrJSONResponse);
		
		List<Map<String, String>> lmAttrsNVals = new ArrayList<Map<String, String>>();
		try {
			JsonObject jObject = Json.createReader(
													new StringReader(iStrJSONResponse)
												).readObject();
			if( null != jObject)
			{
				// "status" must be present and a string; otherwise getString throws, and the call
				// fails with the "GetAttributesFromJSONResponse" prefix from the catch below.
				String sStatusValue = jObject.getString("status");
				_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeNameValuesFromJSONResponse] sStatusValue "+sStatusValue);
				
				// Only a status of "success", ignoring case, is read further; any other status
				// returns an empty list after logging.
				if(sStatusValue.equalsIgnoreCase("success"))
				{
					JsonArray jAltArray = jObject.getJsonArray("AlternateItemInfo");
					if(null != jAltArray)
					{	
						int sizeAltArray = jAltArray.size();
						_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeNameValuesFromJSONResponse] sizeAltArray "+sizeAltArray);
						for(int i=0; i<sizeAltArray; i++) {
							
							Map<String,String> attrsNVals = new HashMap<String,String>();
							
							// Each entry must carry all seven keys below as strings; one missing
							// key aborts the whole call rather than skipping that entry.
							JsonObject jAlternate = jAltArray.getJsonObject(i);
							String sAlternateQualificationStatus = jAlternate.getString("AlternateQualificationStatus");
							// Map keys repeat the JSON key names unchanged, so callers look values
							// up by those same names.
							attrsNVals.put("AlternateQualificationStatus", sAlternateQualificationStatus);
							
							String sAlternateItemPhysicalId = jAlternate.getString("AlternateItemPhysicalId");
							attrsNVals.put("AlternateItemPhysicalId", sAlternateItemPhysicalId);
							
							String sWorkUnderChangeActionPhyId = jAlternate.getString("WorkUnderChangeActionPhyId");
							attrsNVals.put("WorkUnderChangeActionPhyId", sWorkUnderChangeActionPhyId);
							
							String sParentContextPhysicalid = jAlternate.getString("ParentContextPhysicalid");
							attrsNVals.put("ParentContextPhysicalid", sParentContextPhysicalid);
							
							String sParentContextLogicalid = jAlternate.getString("ParentContextLogicalid");
							attrsNVals.put("ParentContextLogicalid", sParentContextLogicalid);
							
							String sOperation = jAlternate.getString("Operation");
							attrsNVals.put("Operation", sOperation);
							
							String sAlternateReferencePhysicalId = jAlternate.getString("AlternateReferencePhysicalId");
							attrsNVals.put("AlternateReferencePhysicalId", sAlternateReferencePhysicalId);
							
							_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeNameValuesFromJSONResponse] AlternateQualificationStatus : " + sAlternateQualificationStatus + ", AlternateItemPhysicalId : " + sAlternateItemPhysicalId +", WorkUnderChangeActionPhyId : "+sWorkUnderChangeActionPhyId);
							_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeNameValuesFromJSONResponse] ParentContextPhysicalid : " + sParentContextPhysicalid + ", ParentContextLogicalid : " + sParentContextLogicalid +", Operation : "+sOperation + ", AlternateReferencePhysicalId : "+ sAlternateReferencePhysicalId);
							
							// One map per entry, in array order; no entry is skipped.
							lmAttrsNVals.add(attrsNVals);
						}
					}
					else
					{
						_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeNameValuesFromJSONResponse] alternatesArray is null");
					}
				}
				else
				{
					_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeNameValuesFromJSONResponse] response is not success respone");
				}
			}
			else
			{
				_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeNameValuesFromJSONResponse] jObj is null");
			}
		} catch(Exception e) {
			throw new Exception("GetAttributesFromJSONResponse " + e.getMessage());
		}

		return lmAttrsNVals;
	}
	
	
	
	
	
	/*
	 * @param iStrJSONResponse
	 * @param iStrAttribute
	 */
	public static List<String> GetListOfAttributeValsFromJSONResponse(String iStrJSONResponse, String iStrAttribute) throws Exception {
		
		
		// Uses the same matching as GetListOFAttributesFromJSONResponse (case-insensitive name,
		// every match kept in order), but elements of "attributes" are not checked for null before
		// being read.
		List<String> lstAttrVal = new ArrayList<String>();
		try {
			JsonObject jObject = Json.createReader(
													new StringReader(iStrJSONResponse)
												).readObject();

				DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);
				
				JsonArray jArray = jObject.getJsonArray("results");
			    for(int i=0; i<jArray.size(); i++) 
			    {
					
					JsonObject jConnection = jArray.getJsonObject(i);
	
			    	JsonArray jCachedAttrKey = jConnection.getJsonArray("attributes");
			    	if(null != jCachedAttrKey)
			    	{
			    		for(int iAttrCntr = 0; iAttrCntr < jCachedAttrKey.size(); iAttrCntr++)
			    		{
							JsonObject jAttrObj = jCachedAttrKey.getJsonObject(iAttrCntr);
							String sCurrAttrName = jAttrObj.getString("name");
							
							_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeValsFromJSONResponse] - Attribute Name: " + sCurrAttrName);
							
							// Only matching names have their "value" read, so non-matching
							// attributes may lack a value; "name" must be a string on every
							// attribute.
							if(sCurrAttrName.equalsIgnoreCase(iStrAttribute))
							{
								// Get Value
								String sCurrValue = jAttrObj.getString("value");	
								_log.debug("[DELWKIRGNJSONServices::GetListOfAttributeValsFromJSONResponse] - Attribute Value: " + sCurrValue);
							
								if(null != sCurrAttrName && !sCurrAttrName.isEmpty())
								{										
									lstAttrVal.add(sCurrValue);
								}
							}
			    		}
			    	}
				}
		} catch(Exception e) {
			throw new Exception("[DELWKIRGNJSONServices::GetListOfAttributeValsFromJSONResponse] " + e.getMessage());	
		}

		return lstAttrVal;
	}
	
	
	
	/*
	 * BuildEnoviaObjectsFromJSONResponse
	 */
	public static List<EnoviaObject> BuildEnoviaObjectsFromJSONResponseV2(List<String> iLstSystemPIds, String iStrJSONResponse, Context context, IRGNConnector iConnector, ConnectorConfigurationItf iConnectorConfig, String iConfigSpecID) throws Exception {
		// Builds one EnoviaObject per relationship entry in "results", resolving the instance and
		// child reference PLM ids and the configured type for each.
		_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] --> ");
		
		_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] iLstSystemPIds :: " + iLstSystemPIds.toString() + ", sJSONResponse :: " + iStrJSONResponse);
		
		List<EnoviaObject> lObjectsToBeBootstrapped = new ArrayList<EnoviaObject>();
		
		try 
		{
		
			JsonObject jObject = Json.createReader(new StringReader(iStrJSONResponse)).readObject();
			
			DELWKIRGNJSONServices.CheckIndexErrorResult(jObject);
			
			JsonArray jArray = jObject.getJsonArray("results");
			
		    // Objects are built in result order; an absent "results" makes the size call throw,
		    // and the error is rethrown wrapped.
		    for(int i=0; i<jArray.size(); i++)
		    {
		    	_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] --> results object:");
		    	JsonObject jConnection = jArray.getJsonObject(i);
		    	_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] --> " + jConnection.toString());
		    	
		    	// "resourceid": "5A2CC18A060602AB5CFF6F120001DEAD",
		    	String sCurrPhysicalId = jConnection.getString("resourceid", "");
				
				//"from.physicalid": "91EEBC59390100CB5B6894C40001FA23",    		    
				String sFromPID = jConnection.getString("from.physicalid", "");
				
				//"to.physicalid": "8BE5EC6B390100F95F0CC75F0001D915",
				String sToPID = jConnection.getString("to.physicalid", "");
				
				//"type":"relationship_BOMLineItemToBOMLineItem","typekind":"relationship"
				String sType = jConnection.getString("type", "");
				//1.1.1.1
				String sTreeOrder = jConnection.getString("ro.plminstance.v_treeorder", "");
				
				_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] --> sCurrPhysicalId: " + sCurrPhysicalId);
				_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] --> sFromPID: " + sFromPID);
				_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] --> sToPID: " + sToPID);
				_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] --> sType: " + sType);
				
				// Only entries with both "resourceid" and "from.physicalid" non-empty become
				// objects; "to.physicalid" is not checked, so an empty value still reaches
				// getPLMID below.
				if(!sCurrPhysicalId.isEmpty() && !sFromPID.isEmpty())
				{
					_log.debug("[DELWKIRGNJSONServices::BuildEnoviaObjectsFromJSONResponse] --> Build Eno Object");
					
					List<String> lEntPath = new ArrayList<String>(); 
					
					boolean doNotCreate = true;
					
					// The instance PLM id is looked up with the flag true, while the child
					// reference below uses the negated flag, false; what the flag changes is
					// decided inside PLMConnectorServices.
					String sInstPLMID = PLMConnectorServices.getPLMID(context, sCurrPhysicalId, doNotCreate);
					lEntPath.add(sInstPLMID);
					
					_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] instPLMID: " + sInstPLMID);
		
					_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] sType: " + sType);
						
					// The raw index type is passed through getRelationFormattedName first, so
					// getTypeNamed receives the formatted name, not the "type" string from the
					// reply.
					String sRelTypeFormatName = PLMConnectorServices.getRelationFormattedName(sType);
					Type eTypeOrig = iConnectorConfig.getTypeNamed(sRelTypeFormatName,iConnector);
					
					String sInstName = PLMConnectorServices.getNameFromInstPLMID(context, sInstPLMID);

					_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] sInstName: " + sInstName);
					
					EnoviaObject current_enoviaObject = new EnoviaObject( eTypeOrig, sInstPLMID, sInstName, iConnectorConfig,iConnector);
	
					String sChildRefPLMID = PLMConnectorServices.getPLMID(context, sToPID, !doNotCreate);
					current_enoviaObject.setRefPlmID(sChildRefPLMID);
					
					current_enoviaObject.addAllEntitiesPathFirst(lEntPath);
					
					_log.debug("[DELWKIRGNJSONServices::GetChildAttributeValueFromJSON] sChildRefPLMID: " + sChildRefPLMID);
	
					// add the configuration ID attribute on the object
					String attributeName = "ConfigurationID";
					// Every object gets a "ConfigurationID" entry with iConfigSpecID as its value
					// and an empty array of possible values.
					String defaultValue = iConfigSpecID;
					String[] possibleValues = {};
			
					current_enoviaObject.addAdditionalData(attributeName, defaultValue, possibleValues);
					
					// Add tree order
					
					if(null != sTreeOrder && !sTreeOrder.isEmpty())
					{
						// "TreeOrder" is added only when the reply carried a non-empty tree order;
						// the same empty possibleValues array is reused.
						attributeName = "TreeOrder";
						defaultValue = sTreeOrder;
						
						current_enoviaObject.addAdditionalData(attributeName, defaultValue, possibleValues);
					}
					
					lObjectsToBeBootstrapped.add(current_enoviaObject);
				}
		    }
			
		} 
		catch(Exception e) 
		{
			// A failure in any lookup or constructor aborts the whole list, and objects built so
			// far are discarded.
			throw new Exception("BuildEnoviaObjectsFromJSONResponse "+ e.getMessage());
		}
		
		return lObjectsToBeBootstrapped;
	}
	
	// Throws if the index response holds an "error" object
	private static void CheckIndexErrorResult(JsonObject insIndexJSONResponse) throws Exception {
		// Only an "error" value that is an object is detected; if "error" holds another JSON type,
		// getJsonObject throws ClassCastException, which callers also wrap. The thrown message is
		// the error object's JSON text, and each caller prefixes its own name to it.
		JsonObject jErrorObj = null;
		jErrorObj = insIndexJSONResponse.getJsonObject("error");
		if(null != jErrorObj) {
			throw new Exception(jErrorObj.toString());
		}
	}
	
	/*
	* Gets Views Linked To Work Instruction
	*/
	public static Map<String, String> GetViewsLinkedToWI(String instPhyId, String rowPhyId, String iStrJSONResponse) throws Exception {
	// Maps the view UUID to the view name for each WKI relation in the first "Model" element,
	// filtered by instruction and row when those ids are given.
	_log.debug("[GetViewsLinkedToWI]-->");
		
	_log.debug("[GetViewsLinkedToWI] sJSONContent: " + iStrJSONResponse);
	
	// A UUID seen twice keeps the last name read.
	Map<String, String> lmAttrsNVals = new HashMap<String, String>();
	try {
		JsonReader jReaderForJSONObj = Json.createReader(new StringReader(iStrJSONResponse));
	    JsonObject jObject = jReaderForJSONObj.readObject();
	    
		// Get the array of WKI Relations in Model
	    JsonArray jRelationsArray = jObject.getJsonArray("Model");
	    
	    // Only the first element of "Model" is read; an empty "Model" array makes getJsonObject(0)
	    // throw IndexOutOfBoundsException, which is rethrown wrapped.
	    if(null !=jRelationsArray) {
	    	JsonObject jModel = jRelationsArray.getJsonObject(0);
	    	if (null != jModel) {
	    		_log.debug("[GetViewsLinkedToWI] got handle to Model object");
	    		jRelationsArray = jModel.getJsonArray("WKIRelations");
	    		if(null != jRelationsArray) {
	    			_log.debug("[GetViewsLinkedToWI] got handle to WKIRelations");
	    			for(int i=0; i<jRelationsArray.size(); i++) {
	    				JsonObject jRelObj = jRelationsArray.getJsonObject(i);
	    				JsonObject jInstObj = jRelObj.getJsonObject("Instruction");
	    				// A relation with no "Instruction" object bypasses both filters, and its
	    				// view is always taken.
	    				if(null != jInstObj)
	    				{
	    					String sCurrentWIInstPID = jInstObj.getString("InstPhyID");
	    					_log.debug("[GetViewsLinkedToWI] sCurrentWIInstPID : " + sCurrentWIInstPID);
	    					// filter by instPhyId if specified
	    					if(instPhyId.length()>0)
	    					{
	    						// An empty instPhyId disables this filter; otherwise InstPhyID
	    						// must match, ignoring case.
	    						if(!sCurrentWIInstPID.equalsIgnoreCase(instPhyId))
	    							continue;
	    					}
	    					
	    					// filter by rowPhyId if specified
	    					if(rowPhyId.length()>0)
	    					{					
	    						// With rowPhyId set, an instruction without a "Row" object is not
	    						// filtered out; only a Row whose RowPhyID differs causes a skip.
	    						JsonObject jRowObj = jInstObj.getJsonObject("Row");
	    						if(null != jRowObj)
	    						{
	    							if(!rowPhyId.equalsIgnoreCase(jRowObj.getString("RowPhyID")))
	    								continue;
	    						}					
	    					}
	    				}
	    				JsonObject jViewObj = jRelObj.getJsonObject("View");
	    				if(null != jViewObj)
	    				{
	    					// Name and UUID must both be strings; a view lacking either throws and
	    					// fails the whole call, while views with an empty name or UUID are
	    					// skipped.
	    					String sCurrentViewName = jViewObj.getString("Name");
	        				String sCurrentViewUUID = jViewObj.getString("UUID");
	        				_log.debug("[GetViewsLinkedToWI] sViewName : " + sCurrentViewName);
	        				_log.debug("[GetViewsLinkedToWI] sViewUUID : " + sCurrentViewUUID);
	    					if(!sCurrentViewName.isEmpty() && !sCurrentViewUUID.isEmpty())
	    					{
	    						lmAttrsNVals.put(sCurrentViewUUID, sCurrentViewName);
	    					}
	    				}
	    			}
	    		}
	    	}
	    }
	} catch(Exception e) {
		throw new Exception("[DELWKIRGNJSONServices::GetAttributesFromJSONResponse] " + e.getMessage());	
	}

	return lmAttrsNVals;
}

}
