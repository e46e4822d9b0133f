package com.lanvebex.catrgn.report.modeller.datamodel;

import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReportDataModel extends DataModel {

    private static final long serialVersionUID = -2949621370439292214L;

    /**
     * List of all Types used by DocumentParameters of the report
     */
    public List<Type> documentParameterTypes = new ArrayList<>();

    /**
     * List of all names of Variables declared into the report
     */
    public List<String> rootVariableNames = new ArrayList<>();

    /**
     * List of all Types of Variables declared into the report
     */
    public List<Type> rootVariableTypes = new ArrayList<>();

    /**
     * List of all Types used into the report
     */
    public Set<String> usedTypes = new HashSet<>();

    /**
     * Replaces each parameter and root variable Type by the one registered in the data model, registering it if
     * absent.
     */
    public void registerTypes() {
        // Parameter types are replaced in place by the registered instances, so equal types end up
        // shared with the data model.
        documentParameterTypes.replaceAll(this::registerTypeIfAbsent);
        rootVariableTypes.replaceAll(this::registerTypeIfAbsent);
    }
}
