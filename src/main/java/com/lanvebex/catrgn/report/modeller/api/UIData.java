/*
 * Serializable bean giving the UI a search action string and a list of external scripts to load.
 */
package com.lanvebex.catrgn.report.modeller.api;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Java bean storing UI data
 */
public class UIData implements Serializable {

    private static final long serialVersionUID = -6752038481366937531L;

    /**
     * Defaults to an unmodifiable empty list, so a default-constructed instance returns an empty
     * list instead of null.
     */
    protected List<String> scripts = Collections.emptyList();
    protected String searchAction;

    public UIData() {
    }

    public UIData(String searchAction, List<String> scripts) {
        this.searchAction = searchAction;
        this.scripts = scripts;
    }

    /**
     *
     * @return scripts
     */
    public List<String> getExternalScripts() {
        return this.scripts;
    }

    public String getSearchAction() {
        return searchAction;
    }

}
