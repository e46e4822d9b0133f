/*
 * Resolves the icon path for a preview node from its type's IconName property, querying the
 * database only for types not yet cached. The paths live in a map obtained from PLMTYPE_ICON_MAP
 * for the request, which is created empty and filled by getIcon.
 */
package com.lanvebex.catrgn.connector.plm.previewimpl;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.plm.services.MqlBuilder;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.system_cockpit.fl.preview.PreviewIResourceAccess;
import com.lanvebex.system_cockpit.fl.preview.model.Node;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class RgnPreviewResourceAccess implements PreviewIResourceAccess {
	private static final String FL_ICONS_PATH = "/snresources/images/icons/small/";
	protected RequestNfo reqInfo;
	/**
	 * Each computed entry is an empty HashMap; icon paths are added later by getIcon, not by
	 * compute.
	 */
	static Cache<Map<String, String>> PLMTYPE_ICON_MAP = new Cache<Map<String,String>>() {
		@Override
		protected Map<String, String> compute(String key, RequestNfo nfo) throws Cache.CacheException {
			return new HashMap<String, String>();
		}
	};
	
	static {
		// Runs once when the class loads, adding this cache to the shared registered list.
		ConnectorConfigurationItf.REGISTERED_CACHES.add(PLMTYPE_ICON_MAP);
	}
	@Override
	public String getIcon(Node node) {
		try {
			final Map<String, String> plmType2IconPathMap = PLMTYPE_ICON_MAP.get(reqInfo);
			// A type already cached returns at once without a query.
			if (plmType2IconPathMap.containsKey(node.getType())) {
				return plmType2IconPathMap.get(node.getType());
			} else {
    			MqlBuilder propCmdBuilder = new MqlBuilder("print type")
    					.argument(node.getType())
    					.clause("select")
    					.arguments("property[IPML.IconName].value")
    					.clause("tcl");

    	    	// Run the MQL command
    	    	String propI = MqlUtil.mqlCommand(reqInfo.getProperty(Context.class), propCmdBuilder.getCommand(), propCmdBuilder.getArguments());

    	        // Parse the TCL structure
    	    	TclParser propITclParser = new TclParser(propI);
    	    	TclArray propIArray = propITclParser.read_array_elements();

    	    	String iconPath = null;
    	    	if(propIArray != null) {
    	    		// The index chain picks the IconName value out of the print type result; a
    	    		// value such as I_Func becomes /snresources/images/icons/small/I_Func.png,
    	    		// which the image resolver in FLConnectorServices reads from disk.
    	    		iconPath = FL_ICONS_PATH + propIArray.getArray(0).getArray(2).getArray(1).getString(1).toString() + ".png";
    	    	}
    	    	// A null path is not cached, so that type is queried again on the next call.
    	    	if(iconPath != null) {
    	    		plmType2IconPathMap.put(node.getType(), iconPath);
    	    	}
    	    	return iconPath;
			}
		} catch (FrameworkException | IOException | Cache.CacheException e) {
			// Checked failures are rethrown unchecked, keeping the original as the cause.
			throw new RuntimeException(e.toString(), e);
		}
	}

	public void setRequestInfo(RequestNfo reqInfo) {
		this.reqInfo = reqInfo;
		
	}

}
