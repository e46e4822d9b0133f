package com.lanvebex.catrgn.connector.plm.services;

import java.util.ArrayList;
import java.util.List;

/// <summary>
/// All the object types present in entitypath file of 3DEXPERIENCE model
/// </summary>
public class DELWKIRGNJSONReplyObj {

    /**
     * Fields are public and mutable with no accessors; the child list starts empty rather than
     * null.
     */
    public String sPhysicalID = null;
    public String sType = null;
    public List<String> listOfChildren = new ArrayList<>();
};
