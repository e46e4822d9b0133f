package com.lanvebex.catrgn.api.impl;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.api.services.TemplateInformation;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.api.template.TemplateManagement;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

@Deprecated

public class TemplateManagementImpl implements TemplateManagement {
	private Context context;
	public TemplateManagementImpl(RequestNfo rn) throws ApiException {
		// The context is read once here; every later call on this instance runs under it.
		context = (Context) rn.getProperty(Context.class);
        if(context == null) {
			throw new ApiException("RequestNfo does not contain the matrix context");
		}
	}
	
	/**
	 * Load Template using the object id
	 * 
	 * @param objectId
	 * @return template
	 * @throws ApiException
	 */
	@Override
	public Template getTemplate(String objectId) throws ApiException {
		return load(objectId);
	}
	
	/**
	 * Load Template using the type, name and revision
	 * 
	 * @param type
	 * @param name
	 * @param revision
	 * @return template
	 * @throws ApiException
	 */
	@Override
	public Template getTemplate(String type, String name, String revision) throws ApiException {
		return load(type, name, revision);
	}

	
	/**
	 * Create a new Template for the given type name and revision. If no name is given, one is generated.
	 * The state can be specified in the map using the key 'current', the owner using the key 'owner'.
	 * Other attributes can be put in the map using keys of the form "attribute[AttrName]"; the value will be the attribute value.
	 * Input types can be given with the key 'TemplateInputTypes' as a comma separated list.
	 * 
	 * @param type
	 * @param name
	 * @param revision
	 * @param policy
	 * @param attributes
	 * @return template
	 * @throws ApiException
	 */
	@Override
	public Template createTemplate(String type, String name, String revision, String policy, Map<String, String> attributes) throws ApiException {
		try {
			// Everything below runs in one transaction, so a failure aborts the autoname object as
			// well as any later create or update.
			ContextUtil.startTransaction(context, true);
			Template t;

			if( name == null ){                //Autoname
				String admType = FrameworkUtil.getAliasForAdmin(context, "type", type, true);
				String admPolicy = FrameworkUtil.getAliasForAdmin(context, "policy", policy, true);
				String objId = FrameworkUtil.autoName(context, admType, admPolicy);

				// When the policy has no admin alias, the autonamed object is deleted and only its
				// name is kept, so the object is created again under the requested policy.
				if( admPolicy == null ){
					String objName = MQLServices.mqlPrintBusSelect(context, objId, "name");    //Get the object name
					MQLCommand.exec(context, "del bus $1", new String[]{objId});               //Delete it
					// This writes into the caller's map, so it must be mutable and will still hold
					// "policy" after the call.
					attributes.put("policy", policy);                                          //Create it again as requested
					t = basicCreate(Arrays.asList(type, objName, revision), attributes);
				}
				else{
					// With a known policy alias, the autonamed object is kept and only updated
					// with the attributes.
					t = basicUpdate(Collections.singletonList(objId), attributes);
				}
			}
			else {
				attributes.put("policy", policy);
				t=basicCreate(Arrays.asList(type, name, revision), attributes);
			}

			ContextUtil.commitTransaction(context);			
			return t;
			
		} catch (MatrixException e) {
			// MatrixException is wrapped after the abort, so callers only ever see ApiException.
			ContextUtil.abortTransaction(context);
			throw new ApiException(e.toString(), e);
		}
		catch( ApiException ae )
		{
			ContextUtil.abortTransaction(context);
			throw ae;
		}
		catch( RuntimeException re )
		{
			ContextUtil.abortTransaction(context);
			throw re;
		}
	}

	/**
	 * Update attributes and owner of the given tnr.
	 * 
	 * @param type
	 * @param name
	 * @param revision
	 * @param attributes
	 * @return template
	 * @throws ApiException
	 */
	@Override
	public Template updateTemplate(String type, String name, String revision, Map<String, String> attributes) throws ApiException {
		return basicUpdate(Arrays.asList(type, name, revision), attributes);
	}
	
	/**
	 * Update attributes and owner of the given objectId.
	 * 
	 * @param objectId
	 * @param attributes
	 * @return template
	 * @throws ApiException
	 */
	@Override
	public Template updateTemplate(String objectId, Map<String, String> attributes) throws ApiException {
		return basicUpdate(Arrays.asList(objectId), attributes);
	}

	/**
	 * Revise the last revision of the template with the given type and name. The given attributes are set on the new revision.
	 * 
	 * @param type
	 * @param name
	 * @param revision revision used to find the last revision
	 * @param attributes 
	 * @return template
	 * @throws ApiException
	 */
	@Override
	public Template reviseTemplate(String type, String name, String revision, Map<String, String> attributes) throws ApiException {
		return basicRevise(type, name, revision, attributes);
	}
	
	/**
	 * Check if TNR is available
	 * 
	 * @param type
	 * @param name
	 * @param revision
	 * @throws ApiException
	 */
	@Override
	public void checkTNR(String type, String name, String revision) throws ApiException {
		try
		{
			String physicalid = MQLServices.mqlPrintBusSelect(context, type, name, revision, "physicalid");
			// A non-empty physicalid means an object with this TNR exists; a MatrixException from
			// the lookup is read as the object not existing, so the method returns normally.
			if( !StringUtil.nullOrEmpty(physicalid) )
				throw new ApiException( ApiException.ErrorCode.TNRConflict );
		}
		catch( MatrixException me )
		{
			//the object doesn't exist
		}
	}


	/**
	 * These selectables must include every key newTemplate reads, or the Template gets null
	 * fields.
	 */
	private final static String[] ATTRIBUTES = new String[] { 
			"physicalid", "type", "name", "revision",
			"attribute[Title]",
			"attribute[Report Model Data]",
			"attribute[Input Types]",
			"current",
			"description",
			"owner",
			"policy"
	};
	private Template load(List<String> objIdList ) throws ApiException {
		Template res = null;
		// A list of size 1 is an object id and a list of size 3 is type, name and revision; any
		// other size is rejected.
		switch(objIdList.size()) {
			case 1 :
				res = load(objIdList.get(0));
				break;
			case 3 :
				res = load( objIdList.get(0), objIdList.get(1), objIdList.get(2) );
				break;
			default :
				throw new ApiException( "Cannot load Template with the following objectId: " + objIdList.stream().collect( Collectors.joining( ", ") ) );
		}
	
		return res;
	}
	
	private Template load(String objectId) throws ApiException {
		try {
			BusinessObjectWithSelect bows = MatrixUtils.boSelect(context, objectId, ATTRIBUTES);
			return newTemplate(bows);
		} catch (LicenseException | MatrixException e) {
			throw new ApiException(e);
		}
	}

	@Deprecated
	private Template load(String type, String name, String revision) throws ApiException {
		try {
			BusinessObjectWithSelect bows = MatrixUtils.boSelectFromTNR(context, type, name, revision, ATTRIBUTES);
			return newTemplate(bows);
		} catch (LicenseException | MatrixException e) {
			throw new ApiException(e);
		}
	}
	
	private Template newTemplate(BusinessObjectWithSelect bows) throws MatrixException, LicenseException {
		// The license check runs before any data is read, so a template is never built without it.
		LicenseServices.rgdCheck(context);		
		String name = bows.getSelectData("name");
		TemplateInformation ti = ReportServices.getTemplateInformation(name, bows.getSelectData("attribute[Report Model Data]"));		
		return new Template(bows.getSelectData("physicalid"),
							bows.getSelectData("type"),
							name, 
							bows.getSelectData("revision"), 
							bows.getSelectData("attribute[Title]"), 
							bows.getSelectData("owner"), 
							bows.getSelectData("current"), 
							bows.getSelectData("description"), 
							bows.getSelectData("policy"), 
							ti.getReportModelData(), 
							ti.getInputTypes(),
							Template.COMPRESSION_NONE);
	}
	
	private Template basicCreate(List<String> tnr, Map<String, String> attributes) throws ApiException{
		try {
			runCommand("add bus", tnr, attributes);
			return load(tnr);
		} catch (MatrixException e) {
			throw new ApiException(e.toString(), e);
		}
	}
	
	private Template basicUpdate(List<String> objectId, Map<String, String> attributes) throws ApiException{
		try {
			runCommand("modify bus", objectId, attributes);
			return load(objectId);
		} catch (MatrixException e) {
			throw new ApiException(e.toString(), e);
		}
	}
	
	private Template basicRevise(String type, String name, String revision, Map<String, String> attributes) throws ApiException{
		try {
				// The given revision only locates the object; the revise always starts from its
				// last revision.
				String lastRevision = getLastRevision(type, name, revision);	//Is last revision
				
				String objectId = MQLCommand.exec(context, "revise bus $1 $2 $3 select $4 dump", new String[]{type, name, lastRevision, "physicalid"});
				// With no attributes, basicUpdate is skipped, so an empty modify command is never
				// issued.
				if( !attributes.isEmpty() )
				{
					basicUpdate(Collections.singletonList(objectId), attributes);
				}
				return load(objectId);
				
		}catch( MatrixException e)
		{
			throw new ApiException(e.toString(), e);
		}
	}
	
	private String getLastRevision(String type, String name, String revision) throws MatrixException{
		String lastRevision = MQLServices.mqlPrintBusSelect(context, type, name, revision, "last");
		return lastRevision;
	}
	
	
	
	private void runCommand(String cmd, List<String> objectId, Map<String, String> attributes) throws MatrixException, ApiException{
		// The map is copied so the removals below leave the caller's map unchanged.
		Map<String, String> att = new HashMap<String, String>(attributes);
		// This key is removed, so it is not passed through as a plain key/value pair in the loop
		// below.
		String sInputTypes = att.remove("TemplateInputTypes");
		String owner = att.remove("owner");
		String current = att.remove("current");
		
		StringBuilder sbCmd = new StringBuilder();
		List<String> args = new ArrayList<String>();
		
		// Every value goes in as a numbered $n placeholder, so the counter has to match the order
		// of args exactly. For example, an object id plus a policy gives $1 for the id, $2 for
		// "policy" and $3 for its value.
		int i=0;
		sbCmd.append(cmd);
		
		// Push object Id
		for(String id: objectId) {
			sbCmd.append(" $").append(++i);
			args.add(id);
		}
		
		//Add policy if present
		if( att.containsKey("policy") ){
			String policy = att.remove("policy");
			// An empty policy is dropped, so the object keeps its default policy.
			if( !StringUtil.nullOrEmpty(policy) ){
				sbCmd.append(" $").append(++i);         //policy
				args.add("policy");
				sbCmd.append(" $").append(++i);
				args.add(policy);
			}
		}
		
		// Push the other attributes
		for (String key: att.keySet()) {
			String value = att.get(key);
			// Keys with null or empty values are skipped, so this path cannot clear an attribute.
			if( !StringUtil.nullOrEmpty(value) ){
				sbCmd.append(" $").append(++i);         //Key
				args.add(key);
				sbCmd.append(" $").append(++i);        //Value
				args.add(value);
			}
		}
		
		// Push report model input types
		if( sInputTypes != null && !sInputTypes.isEmpty() )
		{
			String inputTypes[] = sInputTypes.split(",");
			
			sbCmd.append(" $").append(++i);         //Key
			args.add("Report Model Input Type");
			
			for( int ii = 0; ii < inputTypes.length; ii++ )
			{
				// Values after the first are separated by a comma, giving "$5, $6" for two input
				// types.
				if (ii > 0) sbCmd.append(',');   //Only if necessary
				sbCmd.append(" $").append(++i);
				args.add(inputTypes[ii]);
			}
		}

		//Return the physicalid of the object
		sbCmd.append(" select ");
		sbCmd.append(" $").append(++i);
		args.add("physicalid");
		sbCmd.append(" dump");
		
		// The command dumps only the physicalid, so the state and owner changes below act on the
		// object that was just created or modified.
		String lastPhysicalId = MqlUtil.mqlCommand(context, sbCmd.toString(), args);
				
		// State and owner are changed after the add or modify, and are not part of that command.
		if( current != null )
			MQLServices.promoteDemoteToState(context, lastPhysicalId, current);            //Update current

		if( owner != null )
			MqlUtil.mqlCommand(context, "mod bus $1 owner $2", new String[]{lastPhysicalId, owner});         //Update owner
	}
	
}
