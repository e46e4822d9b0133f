/*
 * Static helpers that navigate database links by physical id through the Matrix API. Each one
 * builds a list of select expressions, fetches them for one object with
 * BusinessObject.getSelectBusinessObjectData or a PathQuery, and returns either the first value or
 * the whole list of values. Owner links follow VPLMrel/PLMConnection/V_Owner in either direction,
 * instance links follow PLMCoreInstance, and role lookups read RoleSemantics on paths. The methods
 * share no state and can be called in any order. On a MatrixException each prints the stack trace
 * and returns null or whatever list it has gathered.
 */
package com.lanvebex.catrgn.connector.plm;

import java.util.ArrayList;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.util.List;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class NavigConnectionServices {
    
    /**
     * Starts at refobjId on the from side of V_Owner and returns the physical id at the to end, or
     * null when the select yields no list.
     */
    public static String returnConnexionFromOwnerReference(Context context, String refobjId) {
    	String result = null;
    	BusinessObjectWithSelectList bustateList = null;
    	String SELECT_CONNEXION = "from[VPLMrel/PLMConnection/V_Owner].to.physicalid";
    	String objId[] = { refobjId };
    	StringList busSelects = new StringList();
    	busSelects.add(SELECT_CONNEXION);
    	busSelects.add("physicalid");
        try {
        	bustateList =	BusinessObject.getSelectBusinessObjectData(context, objId, busSelects);
        } catch (MatrixException e) {
            e.printStackTrace();
            return result;
        }
        // Only one id was requested, so the first element holds its data, and get(0) keeps just
        // the first of possibly several linked ids.
        StringList connexionids = bustateList.firstElement().getSelectDataList(SELECT_CONNEXION);
        if (connexionids!=null){
        	result =connexionids.get(0);
        }		
        return result;
    }
    
    /**
     * Returns the physical ids of every PLMCoreInstance relationship pointing to refobjId, or null
     * when the select has none.
     */
    @SuppressWarnings("unchecked")
	public static List<String> returnListOfInstanceReference(Context context, String refobjId) {
    	// An empty id returns null before any query is made, but a null id still goes on to the
    	// query.
    	if ("".equals(refobjId)) return null;
    	List<String> result = null;
    	BusinessObjectWithSelectList bustateList = null;
    	String SELECT_INSTANCE = "to[PLMCoreInstance].physicalid";
    	String SELECT_INSTANCE_CONFIG = "to[PLMCoreInstance].attribute[PLMInstance.V_hasConfigEffectivity]";
    	String objId[] = { refobjId };
    	StringList busSelects = new StringList();
    	busSelects.add(SELECT_INSTANCE);
    	busSelects.add(SELECT_INSTANCE_CONFIG);
    	busSelects.add("physicalid");
        try {
        	bustateList =	BusinessObject.getSelectBusinessObjectData(context, objId, busSelects,false);
        } catch (MatrixException e) {
            e.printStackTrace();
            return result;
        }
        // The raw select list is cast and handed to the caller unchanged, so its order is the
        // order the database returned.
        result = (List<String>) bustateList.firstElement().getSelectDataList(SELECT_INSTANCE);
        return result;
    }

    /**
     * Walks V_Owner backwards from refobjId and returns the physical id at the from end; its
     * select matches the one in returnOwnerReferenceOfAConnexion, so both give the same result for
     * the same id.
     */
    @SuppressWarnings("unchecked")
	public static String returnOwnerReferenceOfAnInstance(Context context, String refobjId) {
    	String result = null;
    	BusinessObjectWithSelectList bustateList = null;
    	String SELECT_REL = "to[VPLMrel/PLMConnection/V_Owner].from.physicalid";
    	String objId[] = { refobjId };
    	StringList busSelects = new StringList();
    	busSelects.add(SELECT_REL);
    	busSelects.add("physicalid");
        try {
        	bustateList =	BusinessObject.getSelectBusinessObjectData(context, objId, busSelects);
        } catch (MatrixException e) {
            e.printStackTrace();
            return result;
        }
    	StringList ownerid = bustateList.firstElement().getSelectDataList(SELECT_REL);
        if (ownerid!=null){
        	result = ownerid.get(0);
        }
        return result;
    }
    
    /**
     * Returns the first owner found on the from side of V_Owner for refobjId, or null when the
     * select yields no list.
     */
    @SuppressWarnings("unchecked")
	public static String returnOwnerReferenceOfAConnexion(Context context, String refobjId) {
    	String result = null;
    	BusinessObjectWithSelectList bustateList = null;
    	String SELECT_CONNEXION_OWNER = "to[VPLMrel/PLMConnection/V_Owner].from.physicalid";
    	String objId[] = { refobjId };
    	StringList busSelects = new StringList();
    	busSelects.add(SELECT_CONNEXION_OWNER);
    	busSelects.add("physicalid");
        try {
        	bustateList =	BusinessObject.getSelectBusinessObjectData(context, objId, busSelects);
        } catch (MatrixException e) {
            e.printStackTrace();
            return result;
        }
        StringList connexionownerids = bustateList.firstElement().getSelectDataList(SELECT_CONNEXION_OWNER);
        if (connexionownerids!=null){
        	result = connexionownerids.get(0);
        }
        return result;
    }
    
    /**
     * Collects ids from the object's paths whose RoleSemantics entry equals role exactly, matching
     * case by case through compareTo.
     */
    @SuppressWarnings("unchecked")
	public static List<String> returnPointedInstanceOfAConnectionBySemanticRole(Context context, String refobjId,String role) {
    	
    	List<String> result = new List<String>();
    	
		BusinessObjectWithSelectList busSelectList = null;
		BusinessObjectWithSelect busSelect    = null;
		
		StringList  elementList = null;
		StringList serialRolesList = null;
		StringList serialRoleAndLastElementList = null;
		
		// The three path selects come back as parallel lists, and index y in each refers to the
		// same path.
		StringList selectList = new StringList();
		selectList.addElement("physicalid");
		selectList.addElement("paths.path.attribute[RoleSemantics]");
		selectList.addElement("paths.path.element.physicalid");
		selectList.addElement("paths.path.attribute[LastPIDAndRole]");
		
		String pidValue;
		
		try {
			String []objectIds = {refobjId};
			busSelectList = BusinessObject.getSelectBusinessObjectData(context, objectIds,selectList,false);

			for (int z=0;z<busSelectList.size();z++) {

				busSelect    = busSelectList.elementAt(z);
				serialRolesList = busSelect.getSelectDataList("paths.path.attribute[RoleSemantics]");
				// An object with no RoleSemantics values adds nothing to the result.
				if (serialRolesList == null) continue;
				elementList =  busSelect.getSelectDataList("paths.path.element.physicalid");
				serialRoleAndLastElementList = busSelect.getSelectDataList("paths.path.attribute[LastPIDAndRole]");
				for (int y=0;y<serialRolesList.size();y++) {

					// When the element ids line up one-to-one with the roles, the id is taken
					// directly by index; otherwise the LastPIDAndRole list is used if its size
					// also matches, and if neither size matches that entry is skipped.
					if(elementList.size()==serialRolesList.size()) {
						
						if (serialRolesList.get(y).compareTo(role) == 0) {
							result.add(elementList.get(y));
						}
					}
					else if(serialRoleAndLastElementList.size()==serialRolesList.size()) {
						// keep the part before the first '|'
						pidValue = serialRoleAndLastElementList.get(y).split("\\|")[0];

						// For example, the entry "P1|X" with a matching role adds "P1".
						if ( serialRolesList.get(y).compareTo(role) == 0) {
							result.add(pidValue);
						}
					}

				}
		
			}
		} catch (MatrixException e) {
			e.printStackTrace();
		}
		
		return result;
    }


    /**
     * Finds SemanticRelation paths that end at instanceId and returns the physical id of each path
     * owner, keeping only paths that pass both the role filter and the owner-type filter.
     */
    @SuppressWarnings("unchecked")
	public static List<String> returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(Context context,String instanceId, String connexionType, String role) {
    	List<String> result = new List<String>();
    	StringList selectStmts = new StringList();
    	String SELECT_OWNER = "owner.physicalid";
    	String SELECT_OWNER_TYPE = "owner.type";
    	String SEL_REL_ATTRIBUTE_ROLESEMANTICS = "attribute[RoleSemantics]";
    	selectStmts.addElement(SELECT_OWNER);
    	selectStmts.addElement(SELECT_OWNER_TYPE);
    	selectStmts.addElement(SEL_REL_ATTRIBUTE_ROLESEMANTICS);
    	ArrayList<String> items = new ArrayList<String>(1);
    	items.add(instanceId);
    	PathQuery pq = new PathQuery();
    	pq.setPathType("SemanticRelation");
    	// ENDS_WITH_ANY with the single instance id selects the paths whose last element is that
    	// instance.
    	pq.setCriterion(PathQuery.ENDS_WITH_ANY, items);
    	// For role "In" and type "T", this builds attribute[RoleSemantics]== 'In' &&
    	// owner.type=='T'.
    	String expr = SEL_REL_ATTRIBUTE_ROLESEMANTICS+"== '"+role+"' && "+SELECT_OWNER_TYPE+"=='"+connexionType+"'";
    	pq.setWhereExpression(expr);
    	PathQueryIterator iterator=null;
    	try {
			iterator = pq.getIterator (context, selectStmts, (short) 60, null, false);
		} catch (MatrixException e1) {
			e1.printStackTrace();
			return result;
		}

		while (iterator.hasNext()) {
			PathWithSelect pathSelects = null;
			try {
				// A failure on one path is printed and the loop moves on to the next path, so the
				// result can still hold the other owners.
				pathSelects = iterator.next();
				@SuppressWarnings("rawtypes")
				StringList pat = pathSelects.getSelectDataList (SELECT_OWNER);
				if(pat!=null) {
					result.add(pat.get(0));
				}
			} catch (MatrixException e) {
				e.printStackTrace();
			}
    	}
        // The iterator is closed only after a successful getIterator, because the earlier failure
        // case has already returned.
        iterator.close();
    	
    	return result;
    	
    }
}
