package com.lanvebex.catrgn.connector.plm.context;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.plm.CommonConnector;
import com.lanvebex.catrgn.connector.plm.PLMConnector;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PathObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.utils.ConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The Class Connector3DSpaceContext.
 *
 * Implementation of a Context Class which encapsulates ConnectorCtx for a specific client
 * Gives a user specific context for requesting information
 * 
 */
public class Connector3DSpaceContext implements ConnectorContext {

    /** The request info. */
    private RequestNfo reqInfo;
    
    /** The config. */
    private ConnectorConfigurationItf config;
    
    /** The Matrix Context. */
    private Context context;
    
    /** The plm connector. */
    private PLMConnector plmConnector;

    /**
     * Instantiates a new connector 3 DS space context.
     *
     * @param reqInfo the request info
     * @throws ConnectorException the connector exception
     */
    public Connector3DSpaceContext(RequestNfo reqInfo) throws ConnectorException {	
	// Configuration and context are read from the request once; the constructor fails fast so
	// later methods can use them without null checks.
	this.reqInfo = reqInfo;
        config = reqInfo.getProperty(ConnectorConfigurationItf.class);
        context = reqInfo.getProperty(Context.class);

        if (this.config == null) {
            throw new ConnectorException("Request Info does not contain a connector configuration");
        }
        if (this.context == null) {
            throw new ConnectorException("Request Info does not contain a m1 context");
        }
        // The connector is looked up after the checks, so a missing configuration or context is
        // reported before any connector lookup.
        plmConnector = ConnectorServices.getConnector(reqInfo, PLMConnector.class);
    }
    

    /**
     * Gets the request info.
     *
     * @return the request info
     */
    @Override
    public RequestNfo getRequestNfo() {
	return reqInfo;
    }

    /**
     * Gets the config.
     *
     * @return the config
     * @throws ConnectorException the connector exception
     */
    @Override
    public ConnectorConfigurationItf getConfig() throws ConnectorException {
        return config;
    }

    /**
     * Gets the proxy object.
     *
     * @param type the type
     * @param name the name
     * @param rev the rev
     * @param requestedAttributesNames the requested attributes names
     * @return the proxy object
     * @throws ConnectorException the connector exception
     */
    @Override
    public EnoviaObject getProxyObject(String type, String name, String rev, String[] requestedAttributesNames) throws ConnectorException {
	try {
	    // Only the physical id is fetched; the name passed on is the caller's, not the stored one.
	    String objectId = MQLServices.mqlPrintBusSelect(context, type, name, rev, "physicalid");
	    return UniObjectFactory.makeEnoviaObject(reqInfo, type, objectId, name, plmConnector, requestedAttributesNames);
	} catch (MatrixException e) {
	    throw new ConnectorException(e.toString(), e);
        }
    }
  
    
    /**
     * Gets the proxy object.
     *
     * @param objectId the object id
     * @param requestedAttributesNames the requested attributes names
     * @return the proxy object
     * @throws ConnectorException the connector exception
     */
    @Override
    public EnoviaObject getProxyObject(String objectId, String[] requestedAttributesNames) throws ConnectorException {
	try {
	    // Expects type then name at positions 0 and 1, matching the order of the select list.
	    TclArray result = MQLServices.tclPrintSelect(context, "bus", objectId, new String [] {"type","name"});    
	    String type=result.getString(0);
	    String name=result.getString(1);
	    return UniObjectFactory.makeEnoviaObject(reqInfo, type, objectId, name, plmConnector, requestedAttributesNames);
	} catch (MatrixException e) {
	    throw new ConnectorException(e.toString(), e);
	}catch (Exception e) {
	    throw new ConnectorException(e.getMessage(), e);
	}
    }
       
    /**
     * Gets the proxy connection.
     *
     * @param type the type
     * @param from the from
     * @param to the to
     * @param requestedAttributesNames the requested attributes names
     * @return the proxy connection
     * @throws ConnectorException the connector exception
     */
    @Override
    public EnoviaObject getProxyConnection(String type, String from, String to, String[] requestedAttributesNames) throws ConnectorException {
	try {
	    TclArray infoNfo = MQLServices.tclQueryConnectionSelect(context, type, from, to, new String[] { "physicalid", "name" });
	    // No matching connection gives null rather than an exception; callers must check for it.
	    if (infoNfo.size() == 0)
		return null;
	    // With several matches only the first row is used.
	    String objectId = infoNfo.getArray(0).searchGroupNamed("physicalid").collectGroupValues().get(0);
	    String name = infoNfo.getArray(0).searchGroupNamed("name").collectGroupValues().get(0);
	    return UniObjectFactory.makeRelationshipObject(reqInfo, type, objectId, name, plmConnector, requestedAttributesNames);
	} catch (MatrixException e) {
	    throw new ConnectorException(e.toString(), e);
	} catch (IOException e) {
	    throw new ConnectorException(e.getMessage(), e);
	}
    }    
    
    /**
     * Gets the proxy connection.
     *
     * @param connectId the connect id
     * @param requestedAttributesNames the requested attributes names
     * @return the proxy connection
     * @throws ConnectorException the connector exception
     */
    @Override
    public EnoviaObject getProxyConnection(String connectId, String[] requestedAttributesNames) throws ConnectorException {
	try {
	    TclArray res = MQLServices.tclPrintAdmin(context, "connection",  connectId, new String[] { "name", "type" });
	    // Only the first entry of the admin result is read.
	    TclArray infoNfo = res.getArray(0);
	    String name = infoNfo.searchGroupNamed("name").collectGroupValues().get(0);
	    String type = infoNfo.searchGroupNamed("type").collectGroupValues().get(0);
	    return UniObjectFactory.makeRelationshipObject(reqInfo, type, connectId, name, plmConnector, requestedAttributesNames);
	} catch (MatrixException e) {
	    throw new ConnectorException(e.toString(), e);
	} catch (IOException e) {
	    throw new ConnectorException(e.getMessage(), e);
	}
    }   

    
    /**
     * Gets the paths.
     *
     * @param typeName the type name
     * @param opts the options
     * @param requestedAttributesNames the requested attributes names
     * @return the paths
     * @throws ConnectorException the connector exception
     */
    @Override
    public List<PathObject> getPaths(String typeName, Map<String, String> opts, String[] requestedAttributesNames)
	    throws ConnectorException {
	try {
	    // The shared empty list is returned when nothing matches. It is immutable, so it is
	    // replaced by an ArrayList before the first add.
	    List<PathObject> paths = Collections.emptyList();
	    TclArray results = MQLServices.tclQueryPathWithOptions(context, typeName, opts, null,
		    new String[] { "id", "type.owner", "type.name", "owner.physicalid", "owner.type",
				   "element.physicalid", "element.type", "element.kind" });

	    // Dots in the type name become slashes before the path type is looked up.
	    Type pathType = DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getPathFormattedName(typeName.replace('.', '/')));
	    // This local lookup shadows the field of the same name.
	    PLMConnector plmConnector = ConnectorServices.getConnector(reqInfo, PLMConnector.class);

	    for (Iterator<?> r = results.iterator(); r.hasNext();) {
		TclObject resultArray = (TclObject) r.next();
		// Entries that are not arrays are skipped and yield no path.
		if (resultArray.isArray()) {
		    if (paths.isEmpty())
			paths = new ArrayList<PathObject>();
		    TclArray result = (TclArray) resultArray;

		    String id = result.searchGroupNamed("id").collectGroupValues().get(0);
		    String typeOwner = result.searchGroupNamed("type.owner").collectGroupValues().get(0);
		    String typeName1 = result.searchGroupNamed("type.name").collectGroupValues().get(0);
		    String ownerId = result.searchGroupNamed("owner.physicalid").collectGroupValues().get(0);
		    String objectType = result.searchGroupNamed("owner.type").collectGroupValues().get(0);
		    // The element ids and kinds are collected in parallel; the factory receives both lists
		    // together. The element type is selected but never read.
		    List<String> preLayerIds = result.searchGroupNamed("element.physicalid").collectGroupValues();
		    List<String> layerList = result.searchGroupNamed("element.kind").collectGroupValues();

		    PathObject pathObject = UniObjectFactory.makePathObject(reqInfo, id, pathType, typeOwner, typeName1, ownerId, objectType, preLayerIds, layerList, plmConnector, requestedAttributesNames);
		    paths.add(pathObject);
		}
	    }
	    return paths;
	} catch (FrameworkException e) {
	    throw new ConnectorException(e.toString(), e);
	} catch (IOException e) {
	    throw new ConnectorException(e.getMessage(), e);
	}
    }

    
    /**
     * Gets the I18N ctx.
     *
     * @return the I18N ctx
     */
    @Override
    public I18nServerContext getI18nCtx() {
        return I18nServerContext.getInstance(reqInfo);
    }


    /**
     * Gets the language.
     *
     * @return the language
     */
    @Override
    public String getLanguage() {
	return reqInfo.getLanguage();
    }


	/**
	 * Gets all the files for Documents.
	 *
	 * @param documentId the document id
	 * @param fileNameRegex filter regex on the file name
	 * @param formatRegex filter regex on the file format
	 * @param requestedAttributesNames the requested attributes names
	 * @return the files
	 * @throws ConnectorException the connector exception
	 */
	@Override
	public List<EnoviaObject> getFiles(String documentId, String fileNameRegex, String formatRegex,
			String[] requestedAttributesNames) throws ConnectorException {
		try {
			ArrayList<EnoviaObject> objects = new ArrayList<>();
			CommonConnector plmConnector = ConnectorServices.getConnector(reqInfo, CommonConnector.class);
			Type fileType = DataModelServices.getTypeNamed(reqInfo, "RGNFile", CommonConnector.class.getCanonicalName());
			Context context = reqInfo.getProperty(Context.class);
			// Each map in the list describes one format: its "format" key names it and every other
			// string entry maps a key to a file name.
			MapList fMapList =  DomainObject.newInstance(context, documentId).getAllFiles(context);
			if (fMapList != null) {
				Iterator<?> itr = null;
				for (int i = 0; i < fMapList.size(); i++) {
					Map<?, ?> fMap = (Map<?, ?>) fMapList.get(i);
					String _format = (String)fMap.get("format");
					fMap.forEach((key,value)->{
						// Non-string entries and the format key itself are not files and are
						// skipped.
						if(key instanceof String && value instanceof String && !((String)key).equals("format")) {
							String filename = (String)value;
							// A null or empty regex matches everything. Both regexes must match
							// the whole value, since String.matches anchors at both ends.
							if ((formatRegex == null || formatRegex.isEmpty() || _format.matches(formatRegex)) && (fileNameRegex==null || fileNameRegex.isEmpty() || filename.matches(fileNameRegex))) {
								try {
							    // The id joins document id, format and key with "#", e.g.
							    // "D1#generic#f0", so it is unique per file within the document.
							    EnoviaObject foremetObj = UniObjectFactory.makeEnoviaObject(reqInfo, fileType, documentId+"#"+_format+"#"+key, filename, plmConnector, requestedAttributesNames);
							    foremetObj.addAdditionalData("format", _format);
							    foremetObj.addAdditionalData("documentId", documentId);
							    objects.add(foremetObj);
								} catch (ConnectorException e) {
									// A file that cannot be wrapped is logged and skipped, so the
									// rest of the list is still returned.
									Logger.error(e.getMessage(), e);
								}
							}
						}
					});
				}
			}
	
			return objects;
		} catch (MatrixException e) {
			throw new ConnectorException(e.toString(), e);
		}
	}
}
